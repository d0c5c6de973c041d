/*
 * Runs one video transfer at a time. onStartCommand cancels any earlier Downloader, builds a new
 * one from the intent's title, account and file kind, and starts it through the same binder that
 * bound clients use. The Downloader's own thread writes progress and the stop flag, which is why
 * both are volatile. Every status change or error is broadcast so the binding side can react.
 * Binder methods that touch downloader need a start command to have run first.
 */
package com.rallabex.video;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.bokecc.sdk.mobile.demo.util.MediaUtil;
import com.bokecc.sdk.mobile.download.Downloader;
import com.bokecc.sdk.mobile.exception.ErrorCode;

/**
 * Downloads one video at a time through the SDK's Downloader. Each status change is broadcast as
 * "demo.service.downloading" with "title" and "status"; an error with "title" and "errorCode".
 */
public class DownloadService extends Service {

	private final DownloadBinder binder = new DownloadBinder();
	private Downloader downloader;
	private String title;
	private volatile int progress;
	/**
	 * Starts true so isStop reports idle before any start command. The listener sets it on FINISH
	 * or on an error, and pause and cancel set it directly.
	 */
	private volatile boolean stop = true;

	public class DownloadBinder extends Binder {

		/** Starts or resumes the current video. */
		public void download() {
			stop = false;
			downloader.start();
		}

		public void pause() {
			stop = true;
			downloader.pause();
		}

		public void cancel() {
			stop = true;
			downloader.cancel();
		}

		/** True while nothing runs. */
		public boolean isStop() {
			return stop;
		}

		public String getTitle() {
			return title;
		}

		/** 0 to 100. */
		public int getProgress() {
			return progress;
		}

		public int getDownloadStatus() {
			return downloader.getStatus();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// cancel clears the old Downloader's worker, so its read loop ends at the next chunk and
		// it sends no further status or error broadcasts.
		if (downloader != null) {
			downloader.cancel();
		}
		title = intent.getStringExtra("title");
		// isEncryption 1 picks .pcm; any other value, including an absent extra (default 0), picks
		// .mp4. For title v1 the file is <external storage>/cn/videouser/v1.pcm or v1.mp4.
		String suffix = intent.getIntExtra("isEncryption", 0) == 1 ? ".pcm" : ".mp4";
		progress = 0;
		downloader = new Downloader(MediaUtil.createFile(title, suffix), title,
				intent.getStringExtra("userId"), intent.getStringExtra("apiKey"));
		downloader.setDownloadListener(new Downloader.DownloadListener() {
			@Override
			public void handleProcess(long done, long total, String videoId) {
				// Multiplying in long before dividing keeps small fractions from rounding to 0.
				// For example, 60000 of 300000 bytes gives 20.
				progress = (int) (done * 100 / total);
			}

			@Override
			public void handleStatus(String videoId, int status) {
				// Only FINISH marks the service idle here. DOWNLOAD and PAUSE are just relayed,
				// because pause has already set stop itself.
				if (status == Downloader.FINISH) {
					stop = true;
				}
				sendBroadcast(new Intent("demo.service.downloading").putExtra("title", videoId)
						.putExtra("status", status));
			}

			@Override
			public void handleException(String videoId, ErrorCode error) {
				stop = true;
				sendBroadcast(new Intent("demo.service.downloading").putExtra("title", videoId)
						.putExtra("errorCode", error.Value()));
			}
		});
		// Going through the binder sets stop to false before the worker thread can report FINISH,
		// so the flag ends true once the transfer completes.
		binder.download();
		return START_NOT_STICKY;
	}
}
