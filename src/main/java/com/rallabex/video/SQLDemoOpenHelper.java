/*
 * Stores per-user video download tasks in a SQLite table named course, and per-user course JSON
 * text in a table named detail, keyed by userId plus videoId or courseId. Callers build the
 * helper, call open() to get the writable database held in mSqLiteDatabase, and then use the
 * insert, update, query and delete methods, which all run on that shared handle. Task state is a
 * numeric string parsed with Integer.parseInt: the queries treat 4 as finished and 2 or 5 as
 * waiting. Two methods build JSON text by hand, and getTaskData also reads file sizes from
 * external storage to report download progress.
 */
package com.rallabex.video;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SQLDemoOpenHelper extends SQLiteOpenHelper {

	/**
	 * Passes only the name and version to SQLiteOpenHelper; no database is opened until open()
	 * calls getWritableDatabase.
	 */
	public SQLDemoOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	private static final int DB_VERSION = 1;
	private static final String DB_TABLE = "course";
	private static final String DETAILDB_TABLE = "detail";
	private static final String DB_NAME = "sql_course.db";
	/**
	 * Every column is declared text, so numeric values such as state, progress and modifyTime are
	 * stored and compared as strings and parsed on the Java side.
	 */
	private static final String CREATE_DB = "CREATE TABLE IF NOT EXISTS " + " course(userId text,"
			+ "courseId text," + "courseName text," + "videoId text,"
			+ "state text," + "progress text,"
			+ "videoSize text," + "expirationTime text,"
			+"path text," + "pathName text,"
			+"downloadTime text," +  "isbuy text,"
			+ "islock text," +"activestate text,"+"videoNum text,"
			+"modifyTime text," +"playTime text,"+"taskIndex text) ";
	private static final String CREATE_DETAILDB = "CREATE TABLE IF NOT EXISTS " + " detail(userId text,"
			+ "courseId text,"
			+ "courseDeatil text) ";

	/**
	 * Shared handle for every method below; it stays null until open() runs.
	 */
	private SQLiteDatabase mSqLiteDatabase;

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets onUpgrade call this again without failing on a table that still
		// exists.
		db.execSQL(CREATE_DB);
		db.execSQL(CREATE_DETAILDB);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS notes");
		onCreate(db);

	}

	/**
	 * Must be called before any other instance method; otherwise mSqLiteDatabase is null and each
	 * query throws NullPointerException.
	 */
	public void open() {
		mSqLiteDatabase = getWritableDatabase();
	}

	public void insertCourseData(String userId, String courseId, String courseName, String videoId, String state,
			String progress, String videoSize, String expirationTime,String path,String pathName, String downloadTime,String isbuy,String islock
			,String activestate,String videoNum, String modifyTime,String playTime,String taskIndex) {
		
		// Inserts only when isExistCourse is false, so a single existing row for this videoId and
		// userId is kept as it is, not overwritten.
		if (!isExistCourse(videoId, userId)) {
			mSqLiteDatabase
					.execSQL(
							"insert into course (userId,courseId,courseName,videoId,state,progress,videoSize,expirationTime,path,pathName,downloadTime,isbuy,islock,activestate,videoNum,modifyTime,playTime,taskIndex)"
									+ " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { userId, courseId, courseName, videoId, state, progress, videoSize,
									expirationTime,path,pathName,downloadTime,isbuy,islock,activestate,videoNum,modifyTime,playTime,taskIndex });
		}
	}
	/**
	 * Acts as an upsert on detail: it updates the JSON when exactly one row matches the pair, and
	 * inserts a new row otherwise.
	 */
	public void insertCourseDetail(String userId,String courseId,String courseDetail){
		if(isExistCourseDetail(courseId, userId)){
			updateCourseJson(userId, courseId, courseDetail);
		}else{
			mSqLiteDatabase.execSQL("insert into detail (userId,courseId,courseDeatil)" + " values (?,?,?)", new Object[] { userId, courseId, courseDetail });
		}
	}
	public void updateCourseJson(String userId, String courseId, String courseJson){
		mSqLiteDatabase.execSQL("update detail set courseDeatil=? where userId = ? and courseId = ?", new String[] { courseJson, userId, courseId });
	}
	public boolean isExistCourse(String id, String userId) {
		Cursor cursor = mSqLiteDatabase.query("course", new String[] { "videoId", "userId" }, "videoId=? and userId=?",
				new String[] { id, userId }, null, null, null, null);

		int count = cursor.getCount();
		cursor.close();
		// True only for exactly one match: zero rows, or two duplicate rows, both give false.
		return count == 1;
	}

	public boolean isExistCourseDetail(String id,String userId){
		Cursor cursor = mSqLiteDatabase.query("detail", new String[] { "courseId", "userId" }, "courseId=? and userId=?",
				new String[] { id, userId }, null, null, null, null);

		int count = cursor.getCount();
		cursor.close();
		return count == 1;
	}
	
	/**
	 * Because of the count == 1 test, two of the user's tasks in state "2" make this return false,
	 * just as none would.
	 */
	public boolean isExistDownloadingCourse(String state, String userId) {
		Cursor cursor = mSqLiteDatabase.query("course", new String[] { "state", "userId" }, "state=? and userId=?",
				new String[] { state, userId }, null, null, null, null);

		int count = cursor.getCount();
		cursor.close();
		return count == 1;
	}

	public void updateProgressAndState(String userId, String videoId, String state, String progress, String modifyTime) {
		mSqLiteDatabase.execSQL("update course set state=?, progress=?, modifyTime=? where userId = ? and videoId = ?",
				new String[] { state, progress, modifyTime, userId, videoId });

	}

	public void updateDownloadState(String userId, String videoId, String state, String modifyTime) {
		Cursor cursor = mSqLiteDatabase.rawQuery("select * from course where userId=? and videoId=?",
				new String[] { userId, videoId });
		try {
			// Integer.parseInt throws NumberFormatException when a matching row has a null or
			// non-numeric state. Each non-finished row read here runs an update that rewrites
			// every matching row at once.
			while (cursor.moveToNext()) {
				// state 4 marks a finished task and is left untouched
				if (Integer.parseInt(cursor.getString(cursor.getColumnIndex("state"))) == 4) {
					break;
				}
				mSqLiteDatabase.execSQL("update course set state=?, modifyTime=? where userId = ? and videoId = ?",
						new String[] { state, modifyTime, userId, videoId });

			}
		} finally {
			cursor.close();
		}
	}

	public void updatePlayTime(String userId, String videoId, String playTime) {
		mSqLiteDatabase.execSQL("update course set playTime=? where userId = ? and videoId = ?",
				new String[] { playTime, userId, videoId });
	}

	public void deleteCourseTask(String userId, String videoId) {
		mSqLiteDatabase.execSQL("delete from course where userId=? and videoId=?", new Object[] { userId, videoId });
	}
	public void deleteCourseJson(String userId, String courseId) {
		mSqLiteDatabase.execSQL("delete from detail where userId=? and courseId=?", new Object[] { userId, courseId });
	}

	public boolean getPlayVideoState(String userId, String videoId) {
		boolean isFinished = false;
		Cursor cursor = mSqLiteDatabase.rawQuery("select * from course  where userId=? and videoId=?",
				new String[] { userId, videoId });

		try {
			// Only the last matching row decides the result; no matching row leaves it false.
			while (cursor.moveToNext()) {
				Course course = new Course();
				course.state = cursor.getString(cursor.getColumnIndex("state"));
				if (Integer.parseInt(course.state) == 4) {
					isFinished= true;
				} else
					isFinished= false;
			}
		} finally {
			cursor.close();
		}

		return isFinished;
	}

	/**
	 * Returns the state of the last matching row, or null when none matches.
	 */
	public String getTaskState(String userId, String videoId) {
		Cursor cursor = mSqLiteDatabase.rawQuery("select * from course  where userId=? and videoId=?",
				new String[] { userId, videoId });
		String tempState = null;
		while (cursor.moveToNext()) {
			tempState = cursor.getString(cursor.getColumnIndex("state"));
		}
		cursor.close();
		return tempState;
	}
	/**
	 * Returns an empty list, not null, when the user has no tasks.
	 */
	public ArrayList<String> getAllCourseVideoId(String userId) {
		ArrayList<String> courseArray = new ArrayList<String>();
		Cursor cursor = mSqLiteDatabase.rawQuery("select * from course  where userId=?",
				new String[] { userId });

		while (cursor.moveToNext()) {
			Course course = new Course();
			course.videoId = cursor.getString(cursor.getColumnIndex("videoId"));
			
			courseArray.add(course.videoId);
		}
		cursor.close();
		return courseArray;
	}
	/**
	 * The stored text is placed under the key courseJson as a plain string value and is not
	 * parsed, so the caller gets a JSONObject wrapping the raw text.
	 */
	public ArrayList<Object> getAllCourseJson(String userId) {
		ArrayList<Object> courseArray = new ArrayList<Object>();
		Cursor cursor = mSqLiteDatabase.rawQuery("select * from detail where userId=?",
				new String[] { userId });
		while (cursor.moveToNext()) {
			JSONObject ret = new JSONObject();
			String jsonStr=cursor.getString(cursor.getColumnIndex("courseDeatil"));
			try {
				ret.put("courseJson", jsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			courseArray.add(ret);
		}
		cursor.close();
		return courseArray;
	}
	public ArrayList<Object> getCourseJsonWithCourseId(String userId,String courseId) {
		ArrayList<Object> courseArray = new ArrayList<Object>();
		Cursor cursor = mSqLiteDatabase.rawQuery("select * from detail where userId=? and courseId=?",
				new String[] { userId ,courseId});
		while (cursor.moveToNext()) {
			JSONObject ret = new JSONObject();
			String courseStr=cursor.getString(cursor.getColumnIndex("courseDeatil"));
			try {
				ret.put("courseJson", courseStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			courseArray.add(ret);
		}
		cursor.close();
		return courseArray;
	}
	/**
	 * Always returns a Course; when no row matches, its fields are simply left unset. With several
	 * matches, the last row's values win.
	 */
	public Course getErrorTaskToDownloadAgain(String userId, String videoId) {
		Cursor cursor = mSqLiteDatabase.rawQuery("select * from course where userId=? and videoId=?",
				new String[] { userId, videoId });

		Course course = new Course();
		while (cursor.moveToNext()) {

			course.state = cursor.getString(cursor.getColumnIndex("state"));
			course.videoId = cursor.getString(cursor.getColumnIndex("videoId"));
			course.progress = cursor.getString(cursor.getColumnIndex("progress"));
			course.courseName = cursor.getString(cursor.getColumnIndex("courseName"));
			course.pathName = cursor.getString(cursor.getColumnIndex("pathName"));
			course.taskIndex = cursor.getString(cursor.getColumnIndex("taskIndex"));

		}
		cursor.close();
		return course;
	}

	/**
	 * Keeps the videoId of the last row in the given state, or leaves it unset when none matches.
	 */
	public Course getCurrentDownloadingVideoId(String userId, String state) {
		Cursor cursor = mSqLiteDatabase.rawQuery("select * from course where userId=? and state=?",
				new String[] { userId, state });
		Course course = new Course();
		while (cursor.moveToNext()) {
			course.videoId = cursor.getString(cursor.getColumnIndex("videoId"));
		}
		cursor.close();
		return course;
	}

	public ArrayList<Course> getWaitTask(String userId) {
		ArrayList<Course> courseArray = new ArrayList<Course>();
		// downloadTime is a text column, so rows sort as strings: "10" comes before "9" unless all
		// values have the same number of digits.
		Cursor cursor = mSqLiteDatabase.rawQuery("select * from course where userId=? order by downloadTime",
				new String[] { userId });
		try {
			while (cursor.moveToNext()) {
				Course course = new Course();
				course.state = cursor.getString(cursor.getColumnIndex("state"));
				course.videoId = cursor.getString(cursor.getColumnIndex("videoId"));
				course.progress = cursor.getString(cursor.getColumnIndex("progress"));
				course.courseName = cursor.getString(cursor.getColumnIndex("courseName"));
				course.pathName = cursor.getString(cursor.getColumnIndex("pathName"));
				course.taskIndex = cursor.getString(cursor.getColumnIndex("taskIndex"));
				// Only waiting tasks, in state 5 or 2, are returned, still in downloadTime order.
				if (Integer.parseInt(course.state) == 5 || Integer.parseInt(course.state) == 2) {
					courseArray.add(course);
				}

			}
		} finally {
			cursor.close();
		}
		return courseArray;

	}

	public String getWaitTaskWithUserId(String userId) {
		Cursor cursor = mSqLiteDatabase.rawQuery("select * from course where userId=? order by downloadTime",
				new String[] { userId });
		// With no waiting tasks the result is just "[]".
		String courseStr = "[";
		int count = 1;
		try {
			while (cursor.moveToNext()) {
				Course course = new Course();
				course.state = cursor.getString(cursor.getColumnIndex("state"));
				course.videoId = cursor.getString(cursor.getColumnIndex("videoId"));
				course.progress = cursor.getString(cursor.getColumnIndex("progress"));
				if (Integer.parseInt(course.state) == 5 || Integer.parseInt(course.state) == 2) {
					// count only decides whether a comma goes before the object. Two waiting tasks
					// give
					// [{"videoId":"a","state":2,"progress":10},{"videoId":"b","state":5,"progress":0}].
					if (count == 1)
						courseStr += "{";
					else
						courseStr += ",{";
					count++;
					courseStr += "\"videoId\":\"" + course.videoId + "\",";
					// state and progress are written unquoted, so the text is valid JSON only
					// while both hold numbers.
					courseStr += "\"state\":" + course.state + ",";
					courseStr += "\"progress\":" + course.progress;
					courseStr += "}";
				}
			}
		} finally {
			cursor.close();
		}

		return courseStr += "]";
	}

	public String getTaskData(String userId, long lastReadTime) {
		// Taken before the query and returned as readTime. If modifyTime uses the same millisecond
		// clock, passing this back as lastReadTime limits the next call to rows changed after this
		// read.
		long readTime = System.currentTimeMillis();
		Cursor cursor = mSqLiteDatabase.rawQuery("select * from course where userId=?", new String[] { userId });
		// The object is closed by the final "]}" on return, so even with no rows the result is
		// {"readTime":<ms>,"data":[]}.
		String courseStr = "{\"readTime\":" + readTime + ",\"data\":[";
		int count = 1;
		try {
			while (cursor.moveToNext()) {
				Course course = new Course();
				course.state = cursor.getString(cursor.getColumnIndex("state"));
				course.videoId = cursor.getString(cursor.getColumnIndex("videoId"));
				course.progress = cursor.getString(cursor.getColumnIndex("progress"));
				course.path = cursor.getString(cursor.getColumnIndex("path"));
			
				course.modifyTime = cursor.getString(cursor.getColumnIndex("modifyTime"));
				course.downloadTime = cursor.getString(cursor.getColumnIndex("downloadTime"));
				course.playTime = cursor.getString(cursor.getColumnIndex("playTime"));
				course.videoSize = cursor.getString(cursor.getColumnIndex("videoSize"));
			
				// size of the partly downloaded file on external storage, "0" when none exists
				String path1 = Environment.getExternalStorageDirectory() + "/".concat("cn/videouser").concat("/")
						.concat(course.videoId).concat(".mp4");
				String path2 = Environment.getExternalStorageDirectory() + "/".concat("cn/videouser").concat("/")
						.concat(course.videoId).concat(".pcm");
				String path3 = Environment.getExternalStorageDirectory() + "/".concat("cn/videouser").concat("/")
						.concat(course.videoId).concat(".mp4");
				if ((new File(path1)).exists() == false && (new File(path2)).exists() == false
						&& (new File(path3)).exists()== false) {
					 course.activestate = "0";
				}
				// The checks run in order and each one overwrites activestate, so when both the
				// .pcm and .mp4 files exist, the .mp4 size is reported.
				if ((new File(path1)).exists()) {
					course.activestate = String.valueOf(getFileSize(path1));
				} 
				if ((new File(path2)).exists()) {
					course.activestate = String.valueOf(getFileSize(path2));
				}
				if ((new File(path3)).exists()) {
					course.activestate = String.valueOf(getFileSize(path3));
				}
				// Only rows whose modifyTime parses to a long strictly greater than lastReadTime are
				// written out. With lastReadTime 1000, a row at 1000 is skipped and a row at 1001 is
				// included. A null or non-numeric modifyTime throws NumberFormatException.
				if(Long.parseLong(course.modifyTime)>lastReadTime){
					if (count == 1)
						courseStr += "{";
					else
						courseStr += ",{";
					count++;
					courseStr += "\"time\":" + course.modifyTime + ",";
					courseStr += "\"state\":" + course.state + ",";
					courseStr += "\"videoId\":\"" + course.videoId + "\",";
					courseStr += "\"progress\":" + course.progress + ",";
					// activestate here carries the on-disk size computed above, not the value
					// stored in the column.
					courseStr += "\"downloadSize\":"+course.activestate+",";
					courseStr += "\"totalSize\":"+course.videoSize+",";
					courseStr += "\"creatTime\":"+course.downloadTime+",";
					courseStr += "\"playTime\":"+course.playTime+",";
					// path is quoted but not escaped, so a quote or backslash inside it passes
					// into the text unchanged.
					courseStr += "\"path\":\""+course.path+"\"";
					courseStr += "}";
				}
			}
		} finally {
			cursor.close();
		}

		return courseStr += "]}";
	}
	
	/**
	 * Returns what available() reports on a newly opened stream for the file. When the file cannot
	 * be opened or read, the exception is printed and 0 is returned, which getTaskData reports as
	 * the download size.
	 */
	public static long getFileSize(String path){    
	    long size = 0;

	    FileInputStream fis = null;
	    try {
	        fis = new FileInputStream(path);
	        size = fis.available();
	        fis.close();
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
		return size;  
	}  
}
