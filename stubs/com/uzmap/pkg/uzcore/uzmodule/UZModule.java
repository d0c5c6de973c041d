/*
 * Stand-in for the app engine's module base class (stubs/, not the engine itself): the page's
 * Activity as mContext, its configuration, and native views put into the page's window or into
 * one of its named frames.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;

public abstract class UZModule {

	protected final Context mContext;
	private final UZWebView mWebView;

	public UZModule(UZWebView webView) {
		mWebView = webView;
		mContext = webView.getContext();
	}

	public Context getContext() {
		return mContext;
	}

	public String getFeatureValue(String feature, String key) {
		return mWebView.getFeatureValue(feature, key);
	}

	public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params) {
		mWebView.getWindow().addView(view, params);
	}

	/** The page does not scroll here, so the two flags change nothing. */
	public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params, String fixedOn,
			boolean fixed, boolean front) {
		mWebView.getFrame(fixedOn).addView(view, params);
	}

	public void removeViewFromCurWindow(View view) {
		((ViewGroup) view.getParent()).removeView(view);
	}

	/** Called when the page closes. */
	protected void onClean() {
	}
}
