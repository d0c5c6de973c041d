/*
 * Stand-in for the video SDK's player (stubs/, not the SDK): nothing is fetched, decoded or
 * drawn. It holds the play info (videoId and account) and its state, and a position in ms that
 * moves with the clock times the playback speed while playing.
 */
package com.bokecc.sdk.mobile.play;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class VideoPlayer {

	public interface OnPreparedListener {
		void onPrepared(VideoPlayer player);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnPreparedListener mOnPreparedListener;
	private String mVideoId;
	private String mUserId;
	private String mApiKey;
	private boolean mPlaying;
	private float mSpeed = 1.0f;
	private long mPosition;
	private long mSince;

	public void setVideoPlayInfo(String videoId, String userId, String apiKey) {
		mHandler.removeCallbacksAndMessages(null);
		mPlaying = false;
		mPosition = 0;
		mVideoId = videoId;
		mUserId = userId;
		mApiKey = apiKey;
	}

	public String getVideoId() {
		return mVideoId;
	}

	public String getUserId() {
		return mUserId;
	}

	public String getApiKey() {
		return mApiKey;
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	/** Reports prepared from the main thread's queue. */
	public void prepareAsync() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(VideoPlayer.this);
				}
			}
		});
	}

	public void start() {
		if (!mPlaying) {
			mSince = SystemClock.uptimeMillis();
			mPlaying = true;
		}
	}

	public void pause() {
		mPosition = getCurrentPosition();
		mPlaying = false;
	}

	public void seekTo(int msec) {
		mPosition = msec;
		mSince = SystemClock.uptimeMillis();
	}

	public void setSpeed(float speed) {
		seekTo(getCurrentPosition());
		mSpeed = speed;
	}

	public int getCurrentPosition() {
		if (!mPlaying) {
			return (int) mPosition;
		}
		return (int) (mPosition + (SystemClock.uptimeMillis() - mSince) * mSpeed);
	}

	public void release() {
		pause();
		mHandler.removeCallbacksAndMessages(null);
		mOnPreparedListener = null;
	}
}
