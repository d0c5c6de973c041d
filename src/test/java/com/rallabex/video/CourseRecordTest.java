/*
 * Checks the module's course-record calls against a fresh database. Each test builds a host and
 * opens SQLDemoOpenHelper directly, then mixes jsmethod calls with direct helper calls. The tests
 * cover deduplicated video lists, replacing and deleting course JSON, the unknown-video state 5,
 * task listings filtered by read time with file sizes, the order of waiting tasks, and guards on
 * state updates and duplicate inserts.
 */
package com.rallabex.video;

import static org.junit.Assert.assertEquals;

import com.bokecc.sdk.mobile.demo.util.MediaUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CourseRecordTest {

	private ExampleHost.Host host;
	private SQLDemoOpenHelper db;

	@Before
	public void setUp() {
		host = new ExampleHost.Host();
		db = new SQLDemoOpenHelper(host.activity);
		db.open();
	}

	/**
	 * Adds a task in state 4 with progress 100 through the module call. Callers may repeat a
	 * videoId to test deduplication.
	 */
	private void addFinished(String videoId) throws Exception {
		host.call("insertLastDownloadCourseState", "{\"userId\":\"u1\",\"courseId\":\"c1\",\"apiKey\":\"K1\",\"videoId\":\""
				+ videoId + "\",\"path\":\"p\",\"UserId\":\"U1\",\"state\":\"4\",\"progress\":\"100\"}");
	}

	/**
	 * The callback's data field is itself a JSON string whose data member holds the task array,
	 * hence the double parse.
	 */
	private JSONArray tasks(String readTime) throws Exception {
		host.call("getTaskData", "{\"userId\":\"u1\",\"readTime\":\"" + readTime + "\"}");
		return new JSONObject(host.last("getTaskData").getString("data")).getJSONArray("data");
	}

	/**
	 * Passes time in two argument positions, so each row carries a single timestamp for the
	 * ordering and read-time checks.
	 */
	private void addRow(String videoId, String state, String time) {
		db.insertCourseData("u1", "c1", "K1", videoId, state, "0", "-1", "0", "p", "U1", time, "0", "0",
				"0", "-1", time, "0", "0");
	}

	@Test
	public void insertLastDownloadCourseStateListsTheVideosOnce() throws Exception {
		addFinished("v3");
		addFinished("v4");
		addFinished("v3");
		// The third add repeats v3, yet the list keeps two ids in first-insert order.
		assertEquals("[v3, v4]", host.last("insertLastDownloadCourseState").getString("data"));
	}

	@Test
	public void courseJsonIsStoredReplacedListedAndDeleted() throws Exception {
		host.call("inserCourseDetailJson", "{\"userId\":\"u1\",\"courseId\":\"c1\",\"courseJson\":\"{\\\"a\\\":1}\"}");
		host.call("inserCourseDetailJson", "{\"userId\":\"u1\",\"courseId\":\"c1\",\"courseJson\":\"{\\\"a\\\":2}\"}");
		host.call("inserCourseDetailJson", "{\"userId\":\"u1\",\"courseId\":\"c2\",\"courseJson\":\"{\\\"b\\\":1}\"}");
		host.call("getCourseJsonWithCourseId", "{\"userId\":\"u1\",\"courseId\":\"c1\"}");
		// The second insert for c1 replaced the first, so only the object with a=2 remains.
		assertEquals("[{\"courseJson\":\"{\\\"a\\\":2}\"}]", host.last("getCourseJsonWithCourseId").getString("data"));
		host.call("deleteCourseJson", "{\"userId\":\"u1\",\"courseId\":\"c1\"}");
		// An empty courseId lists every remaining course for the user. After c1 is deleted, only
		// c2's JSON is left.
		host.call("getCourseJsonWithCourseId", "{\"userId\":\"u1\",\"courseId\":\"\"}");
		assertEquals("[{\"courseJson\":\"{\\\"b\\\":1}\"}]", host.last("getCourseJsonWithCourseId").getString("data"));
	}

	@Test
	public void playVideoStateIsTheRowsOrFiveWhenUnknown() throws Exception {
		addFinished("v3");
		host.call("getPlayVideoState", "{\"userId\":\"u1\",\"videoId\":\"v3\"}");
		assertEquals("4", host.last("getPlayVideoState").getString("currentPlayVideoState"));
		host.call("deleteCourseTask", "{\"userId\":\"u1\",\"videoId\":\"v3\"}");
		host.call("getPlayVideoState", "{\"userId\":\"u1\",\"videoId\":\"v3\"}");
		// After deleteCourseTask no row exists, and the module answers 5.
		assertEquals("5", host.last("getPlayVideoState").getString("currentPlayVideoState"));
	}

	@Test
	public void taskDataShowsPlayTimeAndDownloadSizeAndMarksMissingFiles() throws Exception {
		addFinished("v3");
		addFinished("v4");
		Files.write(MediaUtil.createFile("v4", ".mp4").toPath(), new byte[321]);
		host.call("updatePlayTime", "{\"userId\":\"u1\",\"videoId\":\"v4\",\"playTime\":\"42\"}");
		JSONArray tasks = tasks("0");
		JSONObject v3 = tasks.getJSONObject(0);
		JSONObject v4 = tasks.getJSONObject(1);
		// v3 has no file, so it reads state 3 and size 0. v4 keeps state 4 and reports the 321
		// bytes written to its file.
		assertEquals("v3 3 0", v3.getString("videoId") + " " + v3.getInt("state") + " " + v3.getInt("downloadSize"));
		assertEquals("v4 4 321 42", v4.getString("videoId") + " " + v4.getInt("state") + " "
				+ v4.getInt("downloadSize") + " " + v4.getInt("playTime"));
		String v4File = MediaUtil.createFile("v4", ".mp4").getCanonicalPath();
		// Repeated getTaskData calls must leave no descriptor open on v4's file. The count scans
		// /proc/self/fd, so this check needs a system that provides it.
		for (int i = 0; i < 20; i++) {
			db.getTaskData("u1", 0);
		}
		int open = 0;
		for (File fd : new File("/proc/self/fd").listFiles()) {
			open += v4File.equals(fd.getCanonicalPath()) ? 1 : 0;
		}
		assertEquals(0, open);
	}

	@Test
	public void taskDataHoldsOnlyRowsChangedStrictlyAfterReadTime() throws Exception {
		addRow("v1", "2", "1000");
		addRow("v2", "2", "1001");
		// Read time 1000 excludes v1, stamped exactly 1000, and keeps v2 at 1001.
		JSONArray tasks = tasks("1000");
		assertEquals(1, tasks.length());
		assertEquals("v2", tasks.getJSONObject(0).getString("videoId"));
	}

	@Test
	public void waitTasksAreStatesFiveAndTwoOldestFirst() {
		addRow("v1", "5", "1003");
		addRow("v2", "1", "1000");
		addRow("v3", "2", "1002");
		addRow("v4", "4", "1001");
		addRow("v5", "5", "1001");
		StringBuilder ids = new StringBuilder();
		for (Course course : db.getWaitTask("u1")) {
			ids.append(course.videoId).append(' ');
		}
		// Only states 5 and 2 qualify, oldest first: v5 (1001), v3 (1002), v1 (1003). v2 in state
		// 1 and v4 in state 4 are left out.
		assertEquals("v5 v3 v1 ", ids.toString());
	}

	@Test
	public void updateDownloadStateLeavesAFinishedTaskAlone() {
		addRow("v1", "4", "1000");
		addRow("v2", "5", "1000");
		db.updateDownloadState("u1", "v1", "2", "2000");
		db.updateDownloadState("u1", "v2", "1", "2000");
		// v1 stays at 4 despite the update to 2, while v2 moves from 5 to 1.
		assertEquals("4 1", db.getTaskState("u1", "v1") + " " + db.getTaskState("u1", "v2"));
	}

	@Test
	public void insertCourseDataAddsNoSecondRowForTheSameVideoAndUser() {
		addRow("v1", "5", "1000");
		addRow("v1", "1", "1001");
		db.insertCourseData("u2", "c1", "K1", "v1", "2", "0", "-1", "0", "p", "U1", "1", "0", "0", "0", "-1",
				"1", "0", "0");
		ArrayList<String> ids = db.getAllCourseVideoId("u1");
		// The second insert for u1/v1 is ignored, so state stays 5. The same video under u2 gets
		// its own row, in state 2.
		assertEquals("[v1] 5 2", ids + " " + db.getTaskState("u1", "v1") + " " + db.getTaskState("u2", "v1"));
	}
}
