/*
 * Stand-in for the app engine's call context (stubs/, not the engine itself): the JSON params of
 * one JavaScript call and its callback. success(ret, true) delivers ret and drops the callback;
 * interrupt() drops it without a result.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

public class UZModuleContext {

	/** The page's callback function. */
	public interface Callback {
		void onResult(JSONObject ret);
	}

	private final JSONObject mParams;
	private Callback mCallback;

	public UZModuleContext(JSONObject params, Callback callback) {
		mParams = params;
		mCallback = callback;
	}

	public String optString(String name) {
		return mParams.optString(name);
	}

	public int optInt(String name) {
		return mParams.optInt(name);
	}

	public int optInt(String name, int fallback) {
		return mParams.optInt(name, fallback);
	}

	public boolean optBoolean(String name, boolean fallback) {
		return mParams.optBoolean(name, fallback);
	}

	public void success(JSONObject ret, boolean delete) {
		Callback callback = mCallback;
		if (delete) {
			mCallback = null;
		}
		if (callback != null) {
			callback.onResult(ret);
		}
	}

	public void interrupt() {
		mCallback = null;
	}
}
