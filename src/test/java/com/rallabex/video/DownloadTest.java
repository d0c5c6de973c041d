/*
 * Drives downloads end to end. Setup serves two seeded random byte arrays from a local HTTP server
 * in 6000-byte chunks 50 ms apart and points video.server at it. Tests then call the module
 * through the host, which hands each service start to one DownloadService. They check progress and
 * finish callbacks, the queue moving on to the next waiting task, pause and resume by repeated
 * download calls, stopping and starting all downloads, errors with and without a network, size
 * reporting, and file removal.
 */
package com.rallabex.video;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.bokecc.sdk.mobile.demo.util.MediaUtil;
import com.bokecc.sdk.mobile.exception.ErrorCode;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	/**
	 * TASK ends just before the videoId value; addTask appends the quoted id and the closing
	 * brace.
	 */
	private static final String TASK = "{\"userId\":\"u1\",\"courseId\":\"c1\",\"apiKey\":\"K1\","
			+ "\"UserId\":\"U1\",\"isEncryption\":\"0\",\"expirationTime\":\"0\",\"path\":\"p\","
			+ "\"isbuy\":\"1\",\"islock\":\"0\",\"activestate\":\"1\",\"videoNum\":\"1\",\"videoId\":";
	/**
	 * v1 is 300000 bytes, which is 50 chunks at 50 ms each, about 2.5 s. That is long enough to
	 * pause mid-transfer; v2 is 4 chunks.
	 */
	private final byte[] v1 = new byte[300000];
	private final byte[] v2 = new byte[20000];
	private HttpServer server;
	private ExampleHost.Host host;

	/** Serves v1 (in about 2.5 s) and v2 in chunks; any other video is 404. */
	@Before
	public void setUp() throws IOException {
		// Fixed seeds make the contents repeatable, so assertArrayEquals can compare each
		// downloaded file byte for byte.
		new Random(1).nextBytes(v1);
		new Random(2).nextBytes(v2);
		// Port 0 lets the system pick a free port, which is read back below for the property.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = path.equals("/v1") ? v1 : path.equals("/v2") ? v2 : null;
			if (body == null) {
				// Length -1 sends no body. The Downloader treats any code of 400 or more as
				// INVALID_REQUEST.
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				for (int i = 0; i < body.length; i += 6000) {
					out.write(body, i, Math.min(6000, body.length - i));
					out.flush();
					Thread.sleep(50);
				}
			} catch (IOException | InterruptedException e) {
				// the client paused or went away
			}
		});
		// A cached pool lets a new request be served while an earlier response is still being
		// written, as happens after a pause and resume.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		// Set before the host is built, so every Downloader in the test fetches from this server.
		System.setProperty("video.server", "http://127.0.0.1:" + server.getAddress().getPort());
		host = new ExampleHost.Host();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private void addTask(String videoId) throws Exception {
		host.call("insertDowndCourseState", TASK + "\"" + videoId + "\"}");
	}

	private String state(String videoId) throws Exception {
		host.call("getPlayVideoState", "{\"userId\":\"u1\",\"videoId\":\"" + videoId + "\"}");
		return host.last("getPlayVideoState").getString("currentPlayVideoState");
	}

	private void download(String videoId) throws Exception {
		host.call("download", "{\"videoId\":\"" + videoId + "\",\"UserId\":\"U1\",\"apiKey\":\"K1\",\"isEncryption\":0}");
	}

	/** The next service start the module asked for, past bindService's intents. */
	private Intent nextStart() {
		Intent intent;
		do {
			// Skips bindService intents, which carry no extras, and returns null once the queue is
			// empty.
			intent = shadowOf(host.activity.getApplication()).getNextStartedService();
		} while (intent != null && intent.getExtras() == null);
		return intent;
	}

	private byte[] file(String name) throws IOException {
		// The suffix is empty because callers pass the full name with its extension.
		return Files.readAllBytes(MediaUtil.createFile(name, "").toPath());
	}

	@Test
	public void downloadReportsProgressFinishesAndStartsTheNextWaitingTask() throws Exception {
		addTask("v1");
		// isDownding reads false for the first task and true once a second task is added.
		assertEquals("false", host.last("insertDowndCourseState").getString("isDownding"));
		addTask("v2");
		assertEquals("true", host.last("insertDowndCourseState").getString("isDownding"));
		host.call("initDownload", "{\"userId\":\"u1\"}");
		download("v1");
		// Finish NO with status 1 is a progress callback from the running transfer.
		assertTrue(host.waitFor("\"finish\":\"NO\",\"status\":1"));
		assertTrue(host.waitFor("\"finish\":\"YES\",\"videoId\":\"v1\""));
		assertArrayEquals(v1, file("v1.mp4"));
		assertEquals("4", state("v1"));
		// Once v1 finishes, v2 is in state 1 and then runs to completion without another download
		// call.
		assertEquals("1", state("v2"));
		assertTrue(host.waitFor("\"finish\":\"YES\",\"videoId\":\"v2\""));
		assertArrayEquals(v2, file("v2.mp4"));
	}

	@Test
	public void initDownloadPausesInterruptedTasksAndBindsTheServiceOnce() throws Exception {
		addTask("v1");
		host.call("initDownload", "{\"userId\":\"u1\"}");
		// After initDownload, the added task reads state 2.
		assertEquals("2", state("v1"));
		host.call("initDownload", "{\"userId\":\"u1\"}");
		download("v1");
		download("v1");
		// Two initDownload calls and two downloads still leave exactly one binding.
		assertEquals(1, shadowOf(host.activity.getApplication()).getBoundServiceConnections().size());
	}

	@Test
	public void downloadAgainPausesThenResumes() throws Exception {
		addTask("v1");
		host.call("initDownload", "{\"userId\":\"u1\"}");
		// isEncryption 1 makes the file v1.pcm. This call carries no UserId or apiKey.
		String pcm = "{\"videoId\":\"v1\",\"isEncryption\":1}";
		host.call("download", pcm);
		host.waitMs(300);
		// A second download call on the running video pauses it, which the Downloader reports as
		// status 300.
		host.call("download", pcm);
		assertTrue(host.waitFor("\"status\":300"));
		long paused = file("v1.pcm").length;
		host.waitMs(300);
		// The file length is unchanged 300 ms later, showing the worker stopped writing.
		assertEquals(paused, file("v1.pcm").length);
		// Resuming sends a Range from the file length. This server ignores Range and answers 200,
		// so the Downloader truncates and rewrites from byte 0, and the whole file still matches.
		host.call("download", pcm);
		assertTrue(host.waitFor("\"finish\":\"YES\""));
		assertArrayEquals(v1, file("v1.pcm"));
	}

	@Test
	public void downloadStopAndDownloadStart() throws Exception {
		// With no task at all, stop and start both still answer status 1.
		host.call("downloadStop", "{\"userId\":\"u1\"}");
		host.call("downloadStart", "{}");
		assertEquals(1, host.last("downloadStart").getInt("status"));
		addTask("v1");
		host.call("initDownload", "{\"userId\":\"u1\"}");
		download("v1");
		host.waitMs(300);
		host.call("downloadStop", "{\"userId\":\"u1\"}");
		assertEquals(1, host.last("downloadStop").getInt("status"));
		// Stopping leaves the running task in state 2.
		assertEquals("2", state("v1"));
		host.call("downloadStart", "{}");
		assertEquals(1, host.last("downloadStart").getInt("status"));
		assertTrue(host.waitFor("\"finish\":\"YES\""));
		assertArrayEquals(v1, file("v1.mp4"));
	}

	/** Runs the main looper, and no service, until the download callback reports an error. */
	private JSONObject error() throws Exception {
		// Allows up to 200 rounds of 20 ms, about 4 s. Unlike waitMs, it runs no started services,
		// so a restart the module asks for stays queued for nextStart to inspect.
		for (int i = 0; i < 200 && !host.callbacks.toString().contains("errorCode"); i++) {
			Thread.sleep(20);
			shadowOf(getMainLooper()).idle();
		}
		return host.last("download");
	}

	@Test
	public void errorWithANetworkStartsTheTaskAgain() throws Exception {
		// The server does not serve v9, so it answers 404, which becomes INVALID_REQUEST.
		addTask("v9");
		host.call("initDownload", "{\"userId\":\"u1\"}");
		download("v9");
		JSONObject ret = error();
		assertEquals(ErrorCode.INVALID_REQUEST.Value(), ret.getInt("errorCode"));
		// The error callback carries the video id, finish NO and status 0.
		assertEquals("v9 NO 0", ret.getString("videoId") + " " + ret.getString("finish") + " " + ret.getInt("status"));
		// With a network present, the module asks for a new service start with the same video and
		// account.
		Intent again = nextStart();
		assertEquals("v9", again.getStringExtra("title"));
		assertEquals("U1", again.getStringExtra("userId"));
	}

	@Test
	public void errorWithoutANetworkLeavesTheTaskPaused() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network and the server stopped, the connection fails with NETWORK_ERROR.
		shadowOf(cm).setActiveNetworkInfo(null);
		server.stop(0);
		addTask("v1");
		host.call("initDownload", "{\"userId\":\"u1\"}");
		download("v1");
		assertEquals(ErrorCode.NETWORK_ERROR.Value(), error().getInt("errorCode"));
		// No restart is requested, and the task stays paused in state 2.
		assertNull(nextStart());
		assertEquals("2", state("v1"));
	}

	@Test
	public void currentDownloadVideoSizeIsTheFileOnDisk() throws Exception {
		host.call("getCurrentDownloadVideoSize", "{\"userId\":\"u1\"}");
		// With no task, the size reads -1.
		assertEquals(-1, host.last("getCurrentDownloadVideoSize").getLong("data"));
		addTask("v1");
		Files.write(MediaUtil.createFile("v1", ".mp4").toPath(), new byte[1234]);
		host.call("getCurrentDownloadVideoSize", "{\"userId\":\"u1\"}");
		// The size is the length of v1.mp4 on disk, 1234, reported with the current video id.
		assertEquals("{\"currentVideoId\":\"v1\",\"data\":1234}", host.last("getCurrentDownloadVideoSize").toString());
	}

	@Test
	public void rmVideoRemovesRowsAndFilesButNoFileOutsideTheFolder() throws Exception {
		addTask("v1");
		// sub/v1 names a file in a subfolder. Removing that id must leave the nested file in
		// place, while removing v1 deletes both its .mp4 and .pcm files.
		addTask("sub/v1");
		File mp4 = MediaUtil.createFile("v1", ".mp4");
		File pcm = MediaUtil.createFile("v1", ".pcm");
		File nested = MediaUtil.createFile("sub/v1", ".mp4");
		nested.getParentFile().mkdirs();
		for (File f : new File[] { mp4, pcm, nested }) {
			Files.write(f.toPath(), new byte[10]);
		}
		host.call("rmVideo", "{\"userId\":\"u1\",\"videoId\":\"v1\"}");
		host.call("rmVideo", "{\"userId\":\"u1\",\"videoId\":\"sub/v1\"}");
		assertFalse(mp4.exists() || pcm.exists());
		assertTrue(nested.exists());
		// Both rows are gone, so each state reads 5, as for an unknown video.
		assertEquals("5", state("v1"));
		assertEquals("5", state("sub/v1"));
	}
}
