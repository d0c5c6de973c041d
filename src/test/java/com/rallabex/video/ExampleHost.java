package com.rallabex.video;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import dalvik.system.CloseGuard;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: under Robolectric, plays the app engine's and Android's part for LBModuleCCVideo.
 * Reads calls from a file (system property "calls", default example/calls.txt), one a line:
 * "<name> <json params>" calls jsmethod_<name>; "wait <ms>" runs the main looper that long.
 * Prints each callback as "<name> -> <json>".
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

	/** A page (with one frame, "frame") holding the module, and the service Android would run. */
	static class Host {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final UZWebView page = new UZWebView(activity);
		final DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		final LBModuleCCVideo module;
		final List<String> callbacks = new ArrayList<String>();
		boolean print;
		private int startId;

		Host() {
			CloseGuard.setEnabled(false);
			page.openFrame("frame");
			shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
					new ComponentName(activity, DownloadService.class), service.onBind(null));
			module = new LBModuleCCVideo(page);
		}

		/** Calls jsmethod_<name>, then runs what it left for the main thread. */
		void call(final String name, String params) throws Exception {
			UZModuleContext context = new UZModuleContext(new JSONObject(params), ret -> {
				callbacks.add(name + " -> " + ret);
				if (print) {
					System.out.println(name + " -> " + ret);
				}
			});
			try {
				LBModuleCCVideo.class.getMethod("jsmethod_" + name, UZModuleContext.class)
						.invoke(module, context);
			} catch (InvocationTargetException e) {
				throw (Exception) e.getCause();
			}
			idle();
		}

		/** Runs the main looper for ms, its clock in step with the real one. */
		void waitMs(long ms) throws InterruptedException {
			for (long t = 0; t < ms; t += 20) {
				Thread.sleep(20);
				shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
				idle();
			}
		}

		/**
		 * Idles the main looper and runs each service start the module asked for. Robolectric lists
		 * bindService's intents among them too; those carry no extras.
		 */
		void idle() {
			shadowOf(getMainLooper()).idle();
			Intent intent;
			while ((intent = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
				if (intent.getExtras() != null) {
					service.onStartCommand(intent, 0, ++startId);
				}
				shadowOf(getMainLooper()).idle();
			}
		}

		/** Runs the main looper until a callback holds text, for 10 s at most. */
		boolean waitFor(String text) throws InterruptedException {
			for (int i = 0; i < 500; i++) {
				for (String callback : new ArrayList<String>(callbacks)) {
					if (callback.contains(text)) {
						return true;
					}
				}
				waitMs(20);
			}
			return false;
		}

		/** The newest callback of a call to name. */
		JSONObject last(String name) throws Exception {
			for (int i = callbacks.size() - 1; i >= 0; i--) {
				if (callbacks.get(i).startsWith(name + " -> ")) {
					return new JSONObject(callbacks.get(i).substring(name.length() + 4));
				}
			}
			return null;
		}
	}

	@Test
	public void run() throws Exception {
		Host host = new Host();
		host.print = true;
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
			String[] call = line.trim().split("\\s+", 2);
			if (call[0].isEmpty() || call[0].startsWith("#")) {
				continue;
			}
			try {
				if (call[0].equals("wait")) {
					host.waitMs(Long.parseLong(call[1]));
				} else {
					host.call(call[0], call.length > 1 ? call[1] : "{}");
				}
			} catch (Exception e) {
				System.out.println(call[0] + " failed: " + e);
			}
		}
	}
}
