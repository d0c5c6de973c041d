/*
 * Wraps a VideoPlayer in an inflated layout that has a back button and a speed button, and relays
 * a back press as a "btn_click" broadcast carrying the playback position. initialize must come
 * before initPlayInfo, because initPlayInfo reads userId and apiKey from the fields. onResume then
 * prepares the player asynchronously, and the prepared listener starts playback; onDestroy
 * releases the player.
 */
package com.rallabex.video;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bokecc.sdk.mobile.play.VideoPlayer;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * The player view that LBModuleCCVideo puts over the page: layout media_play with the video
 * surface, a back button and a speed button. Times are in milliseconds.
 */
public class SpeedMediaPlayView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Each click steps to the next rate, wrapping from 2.0 back to 1.0. The button shows the float
	 * as text, for example 1.3x.
	 */
	private static final float[] SPEEDS = { 1.0f, 1.3f, 1.6f, 2.0f };
	final VideoPlayer player = new VideoPlayer();
	private final Button speedBtn;
	private int speedIndex;
	private String userId;
	private String apiKey;

	public SpeedMediaPlayView(Context context, UZModuleContext moduleContext) {
		super(context);
		LayoutInflater.from(context).inflate(UZResourcesIDFinder.getResLayoutID("media_play"), this);
		findViewById(UZResourcesIDFinder.getResIdID("backPlayList")).setOnClickListener(this);
		speedBtn = findViewById(UZResourcesIDFinder.getResIdID("speedBtn"));
		speedBtn.setOnClickListener(this);
		speedBtn.setText(SPEEDS[0] + "x");
		// Because playback starts on prepare, onResume alone is enough to begin playing.
		player.setOnPreparedListener(new VideoPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(VideoPlayer mp) {
				mp.start();
			}
		});
	}

	/** The video account that plays. */
	public void initialize(String userId, String apiKey) {
		this.userId = userId;
		this.apiKey = apiKey;
	}

	public void initPlayInfo(UZModuleContext moduleContext) {
		player.setVideoPlayInfo(moduleContext.optString("videoId"), userId, apiKey);
	}

	/** Prepares the video; it plays once prepared. */
	public void onResume() {
		player.prepareAsync();
	}

	public void startVideo() {
		player.start();
	}

	/** Pauses and returns the position. */
	public int stopVideo() {
		// The position is read after pausing, so it matches where playback halted.
		player.pause();
		return player.getCurrentPosition();
	}

	public void seekTo(int msec) {
		player.seekTo(msec);
	}

	public int getStudyProgress() {
		return player.getCurrentPosition();
	}

	public void onDestroy() {
		player.release();
	}

	@Override
	public void onClick(View v) {
		if (v == speedBtn) {
			// The modulo keeps the index in 0..3. From index 3, (3+1)%4 gives 0, which is 1.0x.
			speedIndex = (speedIndex + 1) % SPEEDS.length;
			player.setSpeed(SPEEDS[speedIndex]);
			speedBtn.setText(SPEEDS[speedIndex] + "x");
		} else {
			// Only the back button and the speed button register this listener, so this branch is
			// the back press. btnType 1 and the position in ms go out so the receiver learns where
			// playback stopped.
			Intent intent = new Intent("btn_click");
			intent.putExtra("btnType", 1);
			intent.putExtra("ctime", player.getCurrentPosition());
			getContext().sendBroadcast(intent);
		}
	}
}
