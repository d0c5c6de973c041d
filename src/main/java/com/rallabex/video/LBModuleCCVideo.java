/*
 * Bridges a web view's JavaScript to native video playback and offline downloading, with one
 * method per call. Playback runs through one lazily created SpeedMediaPlayView: open builds and
 * places it and registers a receiver that forwards button broadcasts to the open call's context,
 * and the start, seek, progress, stop and close calls need a prior open. Downloading is driven by
 * DownloadService: initDownload schedules a one-second timer, registers a status receiver and
 * binds the service. The timer posts the tracked title to a handler that reports progress, while
 * the receiver handles pause, finish and errors and starts the next queued task. Those paths share
 * binder, currentDownloadTitle, tempUserId and the last download callback, and every call rebuilds
 * and opens a fresh SQLDemoOpenHelper before using it.
 */
package com.rallabex.video;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bokecc.sdk.mobile.demo.util.MediaUtil;
import com.bokecc.sdk.mobile.download.Downloader;
import com.bokecc.sdk.mobile.exception.ErrorCode;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.Vitamio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LBModuleCCVideo extends UZModule {

	public static final String KEY_RESULT = "key_result";
	public static final String BROADCAST_CALLBACK = "brocast_callback";
	/**
	 * Created on the first open that passes the library check, and set back to null by close or by
	 * a btnType 1 broadcast; start, seek, stop and getStudyProgress dereference it without a
	 * check.
	 */
	SpeedMediaPlayView mInnerGroup;
	/**
	 * Context of the latest open call, reused for every button event sent by mBroadcastReceiver;
	 * cleared together with mInnerGroup.
	 */
	private UZModuleContext mJsCallback;
	/**
	 * Context of the latest download call; progress, pause, finish and error reports all go to it,
	 * and each report is skipped while it is null.
	 */
	private UZModuleContext mJsCallbackDownload;
	/**
	 * The only action mBroadcastReceiver is registered for.
	 */
	private final String ACTION_NAME = "btn_click";
	static final int ACTIVITY_REQUEST_CODE_A = 100; 
	/**
	 * Replaced by a newly constructed and opened helper in nearly every method rather than kept
	 * open across calls.
	 */
	SQLDemoOpenHelper mOpenHelper;
	/**
	 * Filled only by onServiceConnected, which runs after bindService returns, so it can still be
	 * null right after bindServer.
	 */
	private DownloadService.DownloadBinder binder;
	/**
	 * Video id of the task being tracked; set when this class starts a service, from a broadcast
	 * "title" extra, or from binder.getTitle in the timer task.
	 */
	private String currentDownloadTitle;
	private ServiceConnection serviceConnection;
	private Intent service;
	private long tempSize;
	/**
	 * Scratch holder for the size reported by getCurrentDownloadVideoSize: the size of the last
	 * existing file, or -1 when no task has state "1".
	 */
	private long tempDownloadSize;
	/**
	 * Set only by insertDowndCourseState; every database write made by the receiver, the handler
	 * and jsmethod_download uses it, so it is null until that method has run.
	 */
	private String tempUserId;
	private String tempVideoId;
	private boolean isBind;
	/**
	 * Makes the timer schedule and the receiver registration happen once, because a TimerTask can
	 * be scheduled only one time; onClean also reads it to decide whether to unregister.
	 */
	private boolean isInitDownload;
	private String UserId;
	private String apiKey;
	/**
	 * Scratch reference reused by rmVideo for each file it deletes.
	 */
	private File file;
	
	protected static final Object courseData = null;
	/**
	 * Starts with the UserId and apiKey from the "lbbVideo" feature config; open later replaces
	 * both with its own call parameters.
	 */
	public LBModuleCCVideo(UZWebView webView) {
		super(webView);
		UserId=super.getFeatureValue("lbbVideo", "UserId");
		apiKey=super.getFeatureValue("lbbVideo", "apiKey");
		isBind=true;
	}

	@UzJavascriptMethod
	public void jsmethod_init(UZModuleContext moduleContext){
		JSONObject ret = new JSONObject();
		try {
			if (!LibsChecker.checkVitamioLibs(getContext())) {
				Vitamio.initialize(getContext(), UZResourcesIDFinder.getResRawID("libarm"));
				ret.put("code", "loading");
			} else {
				ret.put("code", "noloading");
			}
			moduleContext.success(ret, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@UzJavascriptMethod
	public void jsmethod_open(UZModuleContext moduleContext) {
		// When the library check fails, open does nothing and sends no reply.
		if (LibsChecker.checkVitamioLibs(getContext())) {
			// Registers the button receiver again on every open that passes the check, even when
			// the view already exists.
			registerBroadcastReceiver();
			mJsCallback = moduleContext;
			if (mInnerGroup == null) {
				mInnerGroup = new SpeedMediaPlayView(mContext, moduleContext);
			}
			// Layout, insertion and initialize run only while the view is detached; a repeat open
			// on an attached view just loads new play info.
			if (mInnerGroup.getParent() == null) {
				int x = moduleContext.optInt("x");
				int y = moduleContext.optInt("y");
				int w = moduleContext.optInt("w");
				int h = moduleContext.optInt("h");
				// A width or height of 0 becomes MATCH_PARENT, so {x:0, y:50} gives a view that
				// fills its parent and is offset 50 from the top.
				if (w == 0) {
					w = ViewGroup.LayoutParams.MATCH_PARENT;
				}
				if (h == 0) {
					h = ViewGroup.LayoutParams.MATCH_PARENT;
				}
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						w, h);
				lp.leftMargin = x;
				lp.topMargin = y;
				String fixedOn = moduleContext.optString("fixedOn");
				boolean fixed = moduleContext.optBoolean("fixed", true);
				// A non-empty fixedOn inserts into that named frame, with fixed defaulting to
				// true; otherwise the view goes into the current window.
				if (!"".equals(fixedOn)) {
					insertViewToCurWindow(mInnerGroup, lp, fixedOn, fixed, true);
				} else {
					insertViewToCurWindow(mInnerGroup, lp);
				}

				// These overwrite the config values read in the constructor before they are passed
				// to initialize.
				UserId = moduleContext.optString("UserId");
				apiKey = moduleContext.optString("apiKey");
				mInnerGroup.initialize(this.UserId, this.apiKey);
			}

			String videoId = moduleContext.optString("videoId");
			if (videoId != null) {
				// Loads the play info and resumes on each open, whether or not the view was just
				// created.
				mInnerGroup.initPlayInfo(moduleContext);
				mInnerGroup.onResume();
			}
		}
	}
	
	@UzJavascriptMethod
	public void jsmethod_start(UZModuleContext moduleContext){
			mInnerGroup.startVideo();
			JSONObject ret = new JSONObject();
			try {
				ret.put("btnType", "start");
				moduleContext.success(ret,true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Replies cTime with whatever the view's getStudyProgress returns.
	 */
	public void jsmethod_getStudyProgress(UZModuleContext moduleContext){
		JSONObject ret = new JSONObject();
		try {
			ret.put("cTime", mInnerGroup.getStudyProgress());
			moduleContext.success(ret,true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@UzJavascriptMethod
	public void jsmethod_seekTo(UZModuleContext moduleContext){
			// Passes the integer "totime" to the view and always replies status 1.
			mInnerGroup.seekTo(moduleContext.optInt("totime"));
			JSONObject ret = new JSONObject();
			try {
				ret.put("status", 1);
				moduleContext.success(ret,true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
	
	@SuppressLint("NewApi")
	@UzJavascriptMethod
	public void jsmethod_stop(UZModuleContext moduleContext){
			// stopVideo returns the position, which is sent back as ctime along with btnType
			// "stop".
			int CurrentPosition=mInnerGroup.stopVideo();
			JSONObject ret = new JSONObject();
			try {
				ret.put("btnType", "stop");
				ret.put("ctime", CurrentPosition);
				moduleContext.success(ret,true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
	
	@UzJavascriptMethod
	public void jsmethod_close(UZModuleContext moduleContext){
		// The null check turns a second close into a no-op; the button receiver is unregistered
		// only here and in the btnType 1 path.
		if(mInnerGroup!=null){
			mInnerGroup.onDestroy();
			this.removeViewFromCurWindow(mInnerGroup);
			mInnerGroup=null;
			mJsCallback=null;
			mContext.unregisterReceiver(mBroadcastReceiver);
		}
	}
	
	/**
	 * Binds with BIND_AUTO_CREATE and clears isBind at once, so a second call made before the
	 * connection completes does not bind again; onServiceDisconnected leaves binder unchanged.
	 */
	private void bindServer() {
		service = new Intent(mContext, DownloadService.class);
		serviceConnection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				binder = (DownloadService.DownloadBinder) service;
			}
		};
		mContext.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
		isBind = false;
	}
	
	/**
	 * Forwards each button event as {btnType, ctime}, both defaulting to 0, to the open callback;
	 * btnType 1 then does the same teardown as close, unregistering this receiver from inside its
	 * own onReceive.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			JSONObject ret = new JSONObject();
			if (action.equals(ACTION_NAME)) {
				try {
					int btnType=intent.getIntExtra("btnType", 0);
					int ctime=intent.getIntExtra("ctime", 0);
					ret.put("btnType",btnType);
					ret.put("ctime",ctime);
					if(mJsCallback!=null){
						mJsCallback.success(ret,false);
					}
					if(btnType==1){
						
						if (mInnerGroup!= null) {
							mInnerGroup.onDestroy();
							removeViewFromCurWindow(mInnerGroup);
							mInnerGroup=null;
							mJsCallback=null;
							getContext().unregisterReceiver(mBroadcastReceiver);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	public void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_NAME);
		this.getContext().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	
	@UzJavascriptMethod
	public void jsmethod_initDownload(final UZModuleContext moduleContext){
		// 更改被迫挂起的下载任务
				String userId = moduleContext.optString("userId");
				mOpenHelper = new SQLDemoOpenHelper(mContext);
				mOpenHelper.open();
				ArrayList<String> tempArr = mOpenHelper.getAllCourseVideoId(userId);
				int tempStatus = -1;
				String tempState = null;
				for (int i = 0; i < tempArr.size(); i++) {
					String videoId = tempArr.get(i);
					tempState = mOpenHelper.getTaskState(userId, videoId);
					tempStatus = Integer.parseInt(tempState);
					if (tempStatus == 1) {
						mOpenHelper.updateDownloadState(userId, videoId, "2",
								System.currentTimeMillis() + "");
					}
				}
		
				// 定时器
				if (!isInitDownload) {
					isInitDownload = true;
					// The first tick runs at once, and later ticks run every 1000 ms on the
					// Timer's own thread.
					timer.schedule(timerTask, 0L, 1000L);
		
					// 注册下载完成广播
					IntentFilter myIntentFilter = new IntentFilter();
					myIntentFilter.addAction("demo.service.downloaded");
					myIntentFilter.addAction("demo.service.downloading");
					mContext.registerReceiver(mDownloadBroadcastReceiver, myIntentFilter);
				}
				
				if (isBind) {
					bindServer();
				}
	};
	
	/**
	 * The "downloaded" action is ignored. For "downloading", DOWNLOAD and WAIT return without a
	 * reply, because progress comes from the handler; PAUSE forwards status and progress; FINISH
	 * records completion and starts the next waiting task; any other status counts as an error.
	 */
	private BroadcastReceiver mDownloadBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			try {
				JSONObject ret = new JSONObject();
				if (action.equals("demo.service.downloaded")) {

				} else if (action.equals("demo.service.downloading")) {
					// isBind stays true only until the service is first bound.
					if (isBind) {
						bindServer();
					}
					if (intent.getStringExtra("title") != null) {
						currentDownloadTitle = intent.getStringExtra("title");
					}
					// A missing status extra reads as -1, which falls through to the error branch.
					int downloadStatus = intent.getIntExtra("status", -1);
					ret.put("status", downloadStatus);
					ret.put("progress", binder.getProgress());
					if (downloadStatus == Downloader.DOWNLOAD) {
						return;
					}
					if (downloadStatus == Downloader.WAIT) {
						return;
					}
					if (downloadStatus == Downloader.PAUSE) {
						if (mJsCallbackDownload != null) {
							mJsCallbackDownload.success(ret, false);
						}
					} else {
						// Writes state "4" and progress "100" for the finished title; the reply's
						// videoId is set before currentDownloadTitle moves on to the next task, so
						// it names the finished video.
						if (downloadStatus == Downloader.FINISH) {
							// 关闭当前下载线程
							binder.cancel();
							mOpenHelper = new SQLDemoOpenHelper(mContext);
							mOpenHelper.open();
							mOpenHelper.updateProgressAndState(tempUserId,
									currentDownloadTitle, "4", "100",
									System.currentTimeMillis() + "");
							ret.put("finish", "YES");
							ret.put("status",1);
							ret.put("videoId", currentDownloadTitle);
							AlertDialog.Builder builder = new AlertDialog.Builder(
									mContext);
							DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							};
							// The next task is chosen only while a JS download callback exists:
							// the first entry of getWaitTask starts the service and gets state
							// "1".
							if (mJsCallbackDownload != null) {
								// 关闭当前下载线程
								binder.cancel();
								mOpenHelper = new SQLDemoOpenHelper(mContext);
								mOpenHelper.open();
								ArrayList<Course> taskArray = mOpenHelper
										.getWaitTask(tempUserId);
								if (taskArray.size() > 0 && taskArray != null) {
									// 启动服务，开始下载教程
									Course course = taskArray.get(0);
									Intent service = new Intent(mContext,
											DownloadService.class);
									// Course fields map onto service extras as videoId to title,
									// pathName to userId, courseName to apiKey, and taskIndex
									// (parsed as an int) to isEncryption.
									service.putExtra("title", course.videoId);
									service.putExtra("userId", course.pathName);
									service.putExtra("apiKey", course.courseName);
									service.putExtra("isEncryption",
											Integer.parseInt(course.taskIndex));
									mContext.startService(service);
									currentDownloadTitle = course.videoId;
									mOpenHelper = new SQLDemoOpenHelper(mContext);
									mOpenHelper.open();
									mOpenHelper.updateDownloadState(tempUserId,
											currentDownloadTitle, "1",
											System.currentTimeMillis() + "");
								}
							}
							if (mJsCallbackDownload != null) {
								mJsCallbackDownload.success(ret, false);
							}
						} else {
							// A missing errorCode reads as -1. The three codes handled below
							// behave the same way: cancel, set state "2", restart the same task
							// through getErrorTaskToDownloadAgain if the network is up, and
							// overwrite status with 0.
							int errorCode = intent.getIntExtra("errorCode", -1);
							ret.put("errorCode", errorCode);
							ret.put("videoId", currentDownloadTitle);
							ret.put("finish", "NO");
							if (errorCode == ErrorCode.NETWORK_ERROR.Value()) {
								// 关闭当前下载线程
								binder.cancel();
								mOpenHelper = new SQLDemoOpenHelper(mContext);
								mOpenHelper.open();
								mOpenHelper.updateDownloadState(tempUserId,
										currentDownloadTitle, "2",
										System.currentTimeMillis() + "");
								// With no network, only the state change and the reply happen, so
								// the task waits for a later trigger.
								if (isNetAvailable(mContext)) {
									// 启动服务，开始下载教程
									Course course = mOpenHelper
											.getErrorTaskToDownloadAgain(tempUserId,
													currentDownloadTitle);
									Intent service = new Intent(mContext,
											DownloadService.class);
									service.putExtra("title", course.videoId);
									service.putExtra("userId", course.pathName);
									service.putExtra("apiKey", course.courseName);
									service.putExtra("isEncryption",
											Integer.parseInt(course.taskIndex));
									mContext.startService(service);
									currentDownloadTitle = course.videoId;
								}
								ret.put("status", 0);
							} else if (errorCode == ErrorCode.PROCESS_FAIL
									.Value()) {
								binder.cancel();
								mOpenHelper = new SQLDemoOpenHelper(mContext);
								mOpenHelper.open();
								mOpenHelper.updateDownloadState(tempUserId,
										currentDownloadTitle, "2",
										System.currentTimeMillis() + "");
								if (isNetAvailable(mContext)) {
									// 启动服务，开始下载教程
									Course course = mOpenHelper
											.getErrorTaskToDownloadAgain(
													tempUserId,
													currentDownloadTitle);
									Intent service = new Intent(mContext,
											DownloadService.class);
									service.putExtra("title", course.videoId);
									service.putExtra("userId", course.pathName);
									service.putExtra("apiKey", course.courseName);
									service.putExtra("isEncryption",
											Integer.parseInt(course.taskIndex));
									mContext.startService(service);
									currentDownloadTitle = course.videoId;
								}
								ret.put("status", 0);
							} else if (errorCode == ErrorCode.INVALID_REQUEST
									.Value()) {
								binder.cancel();
								mOpenHelper = new SQLDemoOpenHelper(mContext);
								mOpenHelper.open();
								mOpenHelper.updateDownloadState(tempUserId,
										currentDownloadTitle, "2",
										System.currentTimeMillis() + "");
								if (isNetAvailable(mContext)) {
									// 启动服务，开始下载教程
									Course course = mOpenHelper
											.getErrorTaskToDownloadAgain(
													tempUserId,
													currentDownloadTitle);
									Intent service = new Intent(mContext,
											DownloadService.class);
									service.putExtra("title", course.videoId);
									service.putExtra("userId", course.pathName);
									service.putExtra("apiKey", course.courseName);
									service.putExtra("isEncryption",
											Integer.parseInt(course.taskIndex));
									mContext.startService(service);
									currentDownloadTitle = course.videoId;
								}
								ret.put("status", 0);
							}
							// For an error code outside the three, status stays the raw download
							// status set earlier, sent along with errorCode and finish "NO".
							if (mJsCallbackDownload != null) {
								mJsCallbackDownload.success(ret, false);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};
	
	/**
	 * One Timer thread serves the whole module; onClean cancels it, and a cancelled Timer accepts
	 * no new tasks.
	 */
	private Timer timer = new Timer();
	/**
	 * Last progress value sent, used to drop repeated ticks.
	 */
	private int currentProgress = 0;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("SimpleDateFormat")
		public void handleMessage(Message msg) {
			final String title = (String) msg.obj;
			if (title != null) {
				int progress = binder.getProgress();
				// Example: with currentProgress 37, a tick reading 37 is dropped; one reading 38
				// while downloading writes state "1" with progress "38" and replies. A progress of
				// 0 or a FINISH status sends nothing.
				if (progress > 0) {
					if (currentProgress == progress) {
						return;
					}
					if (binder.getDownloadStatus() == Downloader.FINISH) {
						return;
					}
					currentProgress = progress;
					if (mJsCallbackDownload != null) {
						JSONObject ret = new JSONObject();
						try {
							ret.put("videoId", currentDownloadTitle);
							ret.put("progress", progress);
							ret.put("finish", "NO");
							ret.put("status", 1);
							// In WAIT or PAUSE the new progress is still recorded in
							// currentProgress, so the same value is not sent later once
							// downloading resumes.
							int status = binder.getDownloadStatus();
							if (status == Downloader.DOWNLOAD) {
								mOpenHelper = new SQLDemoOpenHelper(mContext);
								mOpenHelper.open();
								mOpenHelper.updateProgressAndState(tempUserId,
										currentDownloadTitle, "1",
										Integer.toString(progress),
										System.currentTimeMillis() + "");
								mJsCallbackDownload.success(ret, false);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				super.handleMessage(msg);
			}
		}
	};
	/**
	 * Posts a message only while a bound binder is not stopped, filling a null
	 * currentDownloadTitle from binder.getTitle first.
	 */
	private TimerTask timerTask = new TimerTask() {
		public void run() {
			if (binder != null && !binder.isStop()) {
				if (currentDownloadTitle == null) {
					currentDownloadTitle = binder.getTitle();
				}
				if (currentDownloadTitle != null) {
					// 发送消息
					Message msg = new Message();
					msg.obj = currentDownloadTitle;
					handler.sendMessage(msg);
				}
			}
		}
	};
	
	@UzJavascriptMethod
	public void jsmethod_download(final UZModuleContext moduleContext){
		
		mOpenHelper = new SQLDemoOpenHelper(mContext);
		String videoId = moduleContext.optString("videoId");
		String userId = moduleContext.optString("UserId");
		String apiKey = moduleContext.optString("apiKey");
		// Defaults to 0 when absent and is passed straight through as the service's isEncryption
		// extra.
		int isEncryption = moduleContext.optInt("isEncryption", 0);
			
			// The service is bound once, by the first call that finds it unbound.
			if (isBind) {
				bindServer();
			}
			if (binder != null && !binder.isStop()) {
				if (videoId.equals(currentDownloadTitle)) {
					int status = binder.getDownloadStatus();
					switch (status) {
					case Downloader.WAIT:
						mOpenHelper = new SQLDemoOpenHelper(mContext);
						mOpenHelper.open();
						mOpenHelper.updateDownloadState(tempUserId,
								currentDownloadTitle, "1",
								System.currentTimeMillis() + "");
						binder.download();
						break;
					case Downloader.DOWNLOAD:
						binder.pause();
						break;
					case Downloader.PAUSE:
						mOpenHelper = new SQLDemoOpenHelper(mContext);
						mOpenHelper.open();
						mOpenHelper.updateDownloadState(tempUserId,
								currentDownloadTitle, "1",
								System.currentTimeMillis() + "");
						binder.download();
						break;
					default:
						break;
					}
				} else {
					// 关闭当前下载线程
					binder.cancel();
					// 启动服务，开始下载教程
					Intent service = new Intent(mContext, DownloadService.class);
					service.putExtra("title", videoId);
					service.putExtra("userId", userId);
					service.putExtra("apiKey", apiKey);
					service.putExtra("isEncryption", isEncryption);
					mContext.startService(service);
					currentDownloadTitle = videoId;
					mOpenHelper = new SQLDemoOpenHelper(mContext);
					mOpenHelper.open();
					mOpenHelper.updateDownloadState(tempUserId,
							currentDownloadTitle, "1",
							System.currentTimeMillis() + "");
				}
			} else {
				// 启动服务，开始下载教程
				Intent service = new Intent(getContext(), DownloadService.class);
				service.putExtra("title", videoId);
				service.putExtra("userId", userId);
				service.putExtra("apiKey", apiKey);
				service.putExtra("isEncryption", isEncryption);
				getContext().startService(service);
				currentDownloadTitle = videoId;
			}
			// Set on every path, so later download reports go to the most recent caller.
			mJsCallbackDownload = moduleContext;
		}

		/**
		 * False when there is no active network or when it is any type other than TYPE_MOBILE.
		 */
		public static boolean isMobileNetwork(Context cx) {
			ConnectivityManager cm = (ConnectivityManager) cx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null
					&& networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				return true;
			}
			return false;
		}

		/**
		 * True only when an active network exists and reports itself available.
		 */
		public static boolean isNetAvailable(Context cx) {
			ConnectivityManager manager = (ConnectivityManager) cx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				return true;
			}
			return false;
		}
		
		/**
		 * 暂停下载
		 */
		public void jsmethod_downloadStop(final UZModuleContext moduleContext) {
			String userId = moduleContext.optString("userId");
			JSONObject ret = new JSONObject();
			try {
				// Pauses only while running with a known title, but writes state "2" for any known
				// currentDownloadTitle using the caller's userId, after the response is sent.
				if (binder != null && !binder.isStop() && currentDownloadTitle != null) {
					binder.pause();
				}
				ret.put("status", 1);
				moduleContext.success(ret, true);
				mOpenHelper = new SQLDemoOpenHelper(mContext);
				mOpenHelper.open();
				if (currentDownloadTitle != null) {
					mOpenHelper.updateDownloadState(userId, currentDownloadTitle, "2",
							System.currentTimeMillis() + "");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * 开始下载
		 */
		public void jsmethod_downloadStart(UZModuleContext moduleContext) {
			JSONObject ret = new JSONObject();
			try {
				if (binder != null && binder.isStop() && currentDownloadTitle != null) {
					binder.download();
				}
				ret.put("status", 1);
				moduleContext.success(ret, true);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Writes the "state" and "progress" parameters into the argument slots that
		 * insertDowndCourseState fills with "1" or "5" and with "0", then replies with all of the
		 * user's video ids.
		 */
		public void jsmethod_insertLastDownloadCourseState(
				UZModuleContext moduleContext) {
			String userId = moduleContext.optString("userId");
			String courseId = moduleContext.optString("courseId");
			String apiKey = moduleContext.optString("apiKey");
			String videoId = moduleContext.optString("videoId");
			String expirationTime = "0";
			String path = moduleContext.optString("path");
			String pathName = moduleContext.optString("UserId");
			String isbuy = "0";
			String islock = moduleContext.optString("state");
			String activestate = moduleContext.optString("progress");
			String videoNum = "-1";
			String isEncryption = "0";
			mOpenHelper = new SQLDemoOpenHelper(mContext);
			mOpenHelper.open();
			mOpenHelper.insertCourseData(userId, courseId, apiKey, videoId, islock,
					activestate, videoNum, expirationTime, path, pathName,
					System.currentTimeMillis() + "", isbuy, "0", "0", "0",
					System.currentTimeMillis() + "", "0", isEncryption);

			JSONObject ret = new JSONObject();
			ArrayList<String> tempArr = mOpenHelper.getAllCourseVideoId(userId);
			try {
				ret.put("data", tempArr);
				moduleContext.success(ret, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Saves userId and videoId for the download paths, then inserts the task with state "5"
		 * when a task with state "1" already exists for the user, otherwise with "1". The reply
		 * (isDownding) is sent before the insert, and no download is started here.
		 */
		public void jsmethod_insertDowndCourseState(UZModuleContext moduleContext) {
			String userId = moduleContext.optString("userId");
			String courseId = moduleContext.optString("courseId");
			String apiKey = moduleContext.optString("apiKey");
			String videoId = moduleContext.optString("videoId");
			String expirationTime = moduleContext.optString("expirationTime");
			String path = moduleContext.optString("path");
			String pathName = moduleContext.optString("UserId");
			String isbuy = moduleContext.optString("isbuy");
			String islock = moduleContext.optString("islock");
			String activestate = moduleContext.optString("activestate");
			String videoNum = moduleContext.optString("videoNum");
			String isEncryption = moduleContext.optString("isEncryption");
			tempUserId = userId;
			tempVideoId = videoId;
			mOpenHelper = new SQLDemoOpenHelper(mContext);
			mOpenHelper.open();
			JSONObject ret = new JSONObject();
			if (mOpenHelper.isExistDownloadingCourse("1", userId)) {
				// 已经存在一个正在下载的课程,则新插入该数据，状态为等待下载
				try {
					ret.put("isDownding", "true");
					moduleContext.success(ret, false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mOpenHelper.insertCourseData(userId, courseId, apiKey, videoId, "5",
						"0", "-1", expirationTime, path, pathName,
						System.currentTimeMillis() + "", isbuy, islock,
						activestate, videoNum, System.currentTimeMillis() + "", "0",
						isEncryption);
			} else {
				// 不存在待下载的课程，将当前课程设置为待下载
				try {
					ret.put("isDownding", "false");
					moduleContext.success(ret, false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mOpenHelper.insertCourseData(userId, courseId, apiKey, videoId, "1",
						"0", "-1", expirationTime, path, pathName,
						System.currentTimeMillis() + "", isbuy, islock,
						activestate, videoNum, System.currentTimeMillis() + "", "0",
						isEncryption);
			}
		}
		
		/**
		 * Stores the raw courseJson text under userId and courseId and sends no reply.
		 */
		public void jsmethod_inserCourseDetailJson(UZModuleContext moduleContext) {
			mOpenHelper = new SQLDemoOpenHelper(mContext);
			mOpenHelper.open();
			String userId = moduleContext.optString("userId");
			String courseId = moduleContext.optString("courseId");
			String jsonStr = moduleContext.optString("courseJson");
			mOpenHelper.insertCourseDetail(userId, courseId, jsonStr);
		}

		public void jsmethod_getCourseJsonWithCourseId(UZModuleContext moduleContext) {
			mOpenHelper = new SQLDemoOpenHelper(mContext);
			mOpenHelper.open();
			JSONObject ret = new JSONObject();
			String userId = moduleContext.optString("userId");
			String courseId = moduleContext.optString("courseId");

			// A non-empty courseId returns that course's JSON; an empty one returns every course
			// JSON of the user.
			if (courseId != null && !courseId.equals("") && courseId.length() > 0) {
				try {
					ret.put("data",
							mOpenHelper.getCourseJsonWithCourseId(userId, courseId));
					moduleContext.success(ret, false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				try {
					ret.put("data", mOpenHelper.getAllCourseJson(userId));
					moduleContext.success(ret, false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		public void jsmethod_getPlayVideoState(UZModuleContext moduleContext) {
			mOpenHelper = new SQLDemoOpenHelper(mContext);
			mOpenHelper.open();
			JSONObject ret = new JSONObject();
			String tempUserId = moduleContext.optString("userId");
			String tempVideoId = moduleContext.optString("videoId");
			String tempState = mOpenHelper.getTaskState(tempUserId, tempVideoId);
			// A task with no stored state is reported as "5".
			if (tempState == null) {
				try {
					ret.put("currentPlayVideoState", "5");
					moduleContext.success(ret, false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				try {
					ret.put("currentPlayVideoState", tempState);
					moduleContext.success(ret, false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

		/**
		 * Before reading, any task with state 4 whose files are all missing is rewritten to state
		 * "3" with progress "0". readTime goes through Long.parseLong, whose NumberFormatException
		 * is not caught here, so an empty readTime ends the call without a reply.
		 */
		public void jsmethod_getTaskData(UZModuleContext moduleContext) {
			mOpenHelper = new SQLDemoOpenHelper(mContext);
			mOpenHelper.open();
			JSONObject ret = new JSONObject();
			String userId = moduleContext.optString("userId");
			String readTime = moduleContext.optString("readTime");
			// 提前更改一次已经被删除的文件的状态
			ArrayList<String> tempArr = mOpenHelper.getAllCourseVideoId(userId);
			int tempStatus = -1;
			String tempState = null;
			for (int i = 0; i < tempArr.size(); i++) {
				String videoId = tempArr.get(i);
				// The concat chain binds to "/" first and the storage directory is then prepended,
				// which gives <storage>/cn/videouser/<videoId>.mp4; path3 is the same as path1.
				String path1 = Environment.getExternalStorageDirectory() + "/"
						.concat("cn/videouser").concat("/").concat(videoId).concat(".mp4");
				String path2 = Environment.getExternalStorageDirectory() + "/"
						.concat("cn/videouser").concat("/").concat(videoId).concat(".pcm");
				String path3 = Environment.getExternalStorageDirectory() + "/"
						.concat("cn/videouser").concat("/").concat(videoId).concat(".mp4");
				tempState = mOpenHelper.getTaskState(userId, videoId);
				if (!(new File(path1).exists())
						&& !(new File(path2).exists())
						&& !(new File(path3).exists())) {
					// The state is parsed only when no file exists, so an unparsable state throws
					// only in that case.
					tempStatus = Integer.parseInt(tempState);
					if (tempStatus == 4) {
						mOpenHelper.updateProgressAndState(userId, videoId, "3", "0",
								"1");
					}
				}
			}

			try {
				ret.put("data",
						mOpenHelper.getTaskData(userId, Long.parseLong(readTime)));
				moduleContext.success(ret, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// 获取当前下载的视频已经下载多少
		public void jsmethod_getCurrentDownloadVideoSize(
				UZModuleContext moduleContext) {
			mOpenHelper = new SQLDemoOpenHelper(mContext);
			mOpenHelper.open();
			String userId = moduleContext.optString("userId");
			JSONObject ret = new JSONObject();
			Course course = mOpenHelper.getCurrentDownloadingVideoId(
					userId, "1");
			tempDownloadSize = 0L;
			if (course.videoId != null) {
				String path1 = Environment.getExternalStorageDirectory() + "/"
						.concat("cn/videouser").concat("/").concat(course.videoId)
						.concat(".mp4");
				String path2 = Environment.getExternalStorageDirectory() + "/"
						.concat("cn/videouser").concat("/").concat(course.videoId)
						.concat(".pcm");
				String path3 = Environment.getExternalStorageDirectory() + "/"
						.concat("cn/videouser").concat("/").concat(course.videoId)
						.concat(".mp4");
				if (new File(path1).exists()) {
					// 计算视频文件大小
					tempDownloadSize = getFileSize(path1);
				}
				if (new File(path2).exists()) {
					// 计算音频文件大小
					tempDownloadSize = getFileSize(path2);
				}
				if (new File(path3).exists()) {
					// 计算打包文件大小
					tempDownloadSize = getFileSize(path3);
				}
			}else{
				tempDownloadSize=-1L;
			}
			try {
				ret.put("currentVideoId", course.videoId);
				ret.put("data", tempDownloadSize);
				moduleContext.success(ret, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// 取得文件大小
		public static long getFileSize(String path) {
			FileInputStream fis = null;
			long size = 0;
			try {
				fis = new FileInputStream(path);
				size = fis.available();
				fis.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return size;
		}
		
		/**
		 * Stores playTime as given and sends no reply.
		 */
		public void jsmethod_updatePlayTime(UZModuleContext moduleContext) {
			mOpenHelper = new SQLDemoOpenHelper(mContext);
			mOpenHelper.open();
			String userId = moduleContext.optString("userId");
			String videoId = moduleContext.optString("videoId");
			String playTime = moduleContext.optString("playTime");
			mOpenHelper.updatePlayTime(userId, videoId, playTime);
		}

		// 删除某个任务
		public void jsmethod_deleteCourseTask(final UZModuleContext moduleContext) {
			mOpenHelper = new SQLDemoOpenHelper(mContext);
			mOpenHelper.open();
			String userId = moduleContext.optString("userId");
			String videoId = moduleContext.optString("videoId");
			
			mOpenHelper.deleteCourseTask(userId, videoId);
		}

		public void jsmethod_deleteCourseJson(final UZModuleContext moduleContext) {
			mOpenHelper = new SQLDemoOpenHelper(mContext);
			mOpenHelper.open();
			String userId = moduleContext.optString("userId");
			String courseId = moduleContext.optString("courseId");
			mOpenHelper.deleteCourseJson(userId, courseId);
		}
		
		/**
		 * Always removes the database row first; the .pcm and .mp4 files are deleted only when
		 * videoId passes isPlainFileName, and the call ends with interrupt rather than success.
		 */
		public void jsmethod_rmVideo(final UZModuleContext moduleContext){
			String userId = moduleContext.optString("userId");
			String videoId = moduleContext.optString("videoId");
			// 删除课程数据库相关数据
			mOpenHelper = new SQLDemoOpenHelper(mContext);
			mOpenHelper.open();
			mOpenHelper.deleteCourseTask(userId, videoId);
			if (isPlainFileName(videoId)) {
				// 删除音频文件
				file = MediaUtil.createFile(videoId,".pcm");
				if (file != null && file.exists()) {
					file.delete();
				}
				// 删除打包文件
				file = MediaUtil.createFile(videoId,".mp4");
				if (file != null && file.exists()) {
					file.delete();
				}
			}
			moduleContext.interrupt();
		}

		/**
		 * File.getName returns the last path component, so a name equals it only when it has no
		 * directory part. "abc" passes, while "a/b" (name "b"), "", null, "." and ".." fail.
		 */
		private static boolean isPlainFileName(String name) {
			return name != null && name.length() > 0
					&& new File(name).getName().equals(name)
					&& !".".equals(name) && !"..".equals(name);
		}
		
		@Override
		protected void onClean() {
			timer.cancel();
			if (isInitDownload) {
				mContext.unregisterReceiver(mDownloadBroadcastReceiver);
			}
			if (serviceConnection != null) {
				mContext.unbindService(serviceConnection);
			}
		}
	}
