/*
 * Stand-in for the app engine's resource lookup (stubs/, not the engine itself): ids by name from
 * the app's resources.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;

public class UZResourcesIDFinder {

	private static Context sContext;

	static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	public static int getResRawID(String name) {
		return getId(name, "raw");
	}

	public static int getResLayoutID(String name) {
		return getId(name, "layout");
	}

	public static int getResIdID(String name) {
		return getId(name, "id");
	}

	private static int getId(String name, String type) {
		return sContext.getResources().getIdentifier(name, type, sContext.getPackageName());
	}
}
