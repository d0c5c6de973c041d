/*
 * Stand-in for the app engine's page (stubs/, not the engine itself): the Activity it runs in,
 * its window (a RelativeLayout that is the Activity's content), its named frames and its
 * configuration, read from system properties named "<feature>.<key>".
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

public class UZWebView {

	private final Activity mActivity;
	private final RelativeLayout mWindow;
	private final Map<String, RelativeLayout> mFrames = new HashMap<String, RelativeLayout>();

	public UZWebView(Activity activity) {
		mActivity = activity;
		mWindow = new RelativeLayout(activity);
		activity.setContentView(mWindow);
		UZResourcesIDFinder.init(activity);
	}

	public Activity getContext() {
		return mActivity;
	}

	public RelativeLayout getWindow() {
		return mWindow;
	}

	/** Opens a frame of the page, filling the window, under the given name. */
	public RelativeLayout openFrame(String name) {
		RelativeLayout frame = new RelativeLayout(mActivity);
		mWindow.addView(frame, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		mFrames.put(name, frame);
		return frame;
	}

	public RelativeLayout getFrame(String name) {
		return mFrames.get(name);
	}

	public String getFeatureValue(String feature, String key) {
		return System.getProperty(feature + "." + key);
	}
}
