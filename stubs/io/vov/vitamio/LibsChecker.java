/*
 * Stand-in for Vitamio's library check (stubs/, not Vitamio): true once Vitamio.initialize has
 * unpacked the libraries into the app's files.
 */
package io.vov.vitamio;

import android.content.Context;

public class LibsChecker {

	public static boolean checkVitamioLibs(Context context) {
		return Vitamio.getLibraryFile(context).exists();
	}
}
