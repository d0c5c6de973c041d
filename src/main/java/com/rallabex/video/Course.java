package com.rallabex.video;

/**
 * One row of the course table, as SQLDemoOpenHelper reads it.
 */
public class Course {
	public String videoId;
	public String courseName;
	public String pathName;
	public String state;
	public String progress;
	public String videoSize;
	public String path;
	public String activestate;
	public String downloadTime;
	public String modifyTime;
	public String playTime;
	public String taskIndex;
}
