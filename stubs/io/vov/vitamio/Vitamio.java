/*
 * Stand-in for Vitamio's library installer (stubs/, not Vitamio): the native decoders are not
 * served, so initialize only unpacks the packed raw resource into the app's files. Nothing native
 * is loaded.
 */
package io.vov.vitamio;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Vitamio {

	static File getLibraryFile(Context context) {
		return new File(context.getFilesDir(), "libarm");
	}

	public static boolean initialize(Context context, int rawId) {
		try (InputStream in = context.getResources().openRawResource(rawId);
				OutputStream out = new FileOutputStream(getLibraryFile(context))) {
			in.transferTo(out);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
