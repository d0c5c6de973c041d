/*
 * Stand-in for the video SDK's downloader (stubs/, not the SDK or its cloud): it fetches
 * <server>/<videoId> over HTTP into the file, resuming from the file's length where the server
 * answers a range. The system property "video.server" names the server (default
 * http://127.0.0.1:8000, a plain file server on this machine such as python3 -m http.server).
 */
package com.bokecc.sdk.mobile.download;

import com.bokecc.sdk.mobile.exception.ErrorCode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader {

	public static final int WAIT = 100;
	public static final int DOWNLOAD = 200;
	public static final int PAUSE = 300;
	public static final int FINISH = 400;

	/** Called from the download's own thread. */
	public interface DownloadListener {
		void handleProcess(long done, long total, String videoId);

		void handleStatus(String videoId, int status);

		void handleException(String videoId, ErrorCode error);
	}

	private final File mFile;
	private final String mVideoId;
	private final String mUserId;
	private final String mApiKey;
	private DownloadListener mListener;
	private volatile int mStatus = WAIT;
	private volatile Thread mWorker;

	public Downloader(File file, String videoId, String userId, String apiKey) {
		mFile = file;
		mVideoId = videoId;
		mUserId = userId;
		mApiKey = apiKey;
	}

	public void setDownloadListener(DownloadListener listener) {
		mListener = listener;
	}

	public int getStatus() {
		return mStatus;
	}

	/** Starts, or resumes after a pause. */
	public synchronized void start() {
		if (mStatus == DOWNLOAD) {
			return;
		}
		mWorker = new Thread(this::fetch, "download " + mVideoId);
		setStatus(DOWNLOAD);
		mWorker.start();
	}

	public synchronized void pause() {
		if (mStatus == DOWNLOAD) {
			mWorker = null;
			setStatus(PAUSE);
		}
	}

	/** Ends the transfer and tells no one. */
	public synchronized void cancel() {
		mWorker = null;
	}

	private void setStatus(int status) {
		mStatus = status;
		mListener.handleStatus(mVideoId, status);
	}

	private void fetch() {
		Thread self = Thread.currentThread();
		ErrorCode error = ErrorCode.PROCESS_FAIL;
		try (RandomAccessFile out = new RandomAccessFile(mFile, "rw")) {
			error = ErrorCode.NETWORK_ERROR;
			long done = out.length();
			HttpURLConnection conn = (HttpURLConnection) new URL(
					System.getProperty("video.server", "http://127.0.0.1:8000") + "/" + mVideoId)
					.openConnection();
			conn.setRequestProperty("Range", "bytes=" + done + "-");
			conn.setRequestProperty("X-User-Id", mUserId);
			conn.setRequestProperty("X-Api-Key", mApiKey);
			int code = conn.getResponseCode();
			if (code >= 400) {
				error = ErrorCode.INVALID_REQUEST;
				throw new IOException("HTTP " + code);
			}
			if (code != HttpURLConnection.HTTP_PARTIAL) {
				done = 0;
			}
			out.setLength(done);
			out.seek(done);
			long total = done + conn.getContentLengthLong();
			byte[] buffer = new byte[8192];
			try (InputStream in = conn.getInputStream()) {
				int n;
				while ((n = in.read(buffer)) > 0 && mWorker == self) {
					out.write(buffer, 0, n);
					done += n;
					mListener.handleProcess(done, total, mVideoId);
				}
			}
			synchronized (this) {
				if (mWorker == self) {
					mWorker = null;
					setStatus(FINISH);
				}
			}
		} catch (IOException e) {
			if (mWorker == self) {
				mWorker = null;
				mStatus = WAIT;
				mListener.handleException(mVideoId, error);
			}
		}
	}
}
