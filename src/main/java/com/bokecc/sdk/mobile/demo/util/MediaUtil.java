package com.bokecc.sdk.mobile.demo.util;

import android.os.Environment;

import java.io.File;

public class MediaUtil {

	/** The file <external storage>/cn/videouser/<title><suffix>; its folder is created. */
	public static File createFile(String title, String suffix) {
		File dir = new File(Environment.getExternalStorageDirectory(), "cn/videouser");
		dir.mkdirs();
		return new File(dir, title + suffix);
	}
}
