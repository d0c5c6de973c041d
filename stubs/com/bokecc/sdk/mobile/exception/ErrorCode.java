/*
 * Stand-in for the video SDK's error codes (stubs/, not the SDK): the failures of its downloader.
 */
package com.bokecc.sdk.mobile.exception;

public enum ErrorCode {
	/** No connection to the video server. */
	NETWORK_ERROR(1),
	/** The video file can't be written. */
	PROCESS_FAIL(2),
	/** The server refused the request (an HTTP error status). */
	INVALID_REQUEST(3);

	private final int mValue;

	ErrorCode(int value) {
		mValue = value;
	}

	public int Value() {
		return mValue;
	}
}
