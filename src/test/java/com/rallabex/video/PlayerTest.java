/*
 * Exercises the module's player calls through the host: init, open at a position and size or into
 * a named frame, stop, start, seekTo, progress, the speed button, the back button and close. Time
 * advances only through play, which moves the main looper clock, and the tests expect positions to
 * be exact millisecond sums of that time.
 */
package com.rallabex.video;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ixvotor.cn.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	/**
	 * The tests check y as the top margin and w and h as the view's size in the page window.
	 */
	private static final String OPEN_V1 =
			"{\"x\":0,\"y\":60,\"w\":320,\"h\":180,\"videoId\":\"v1\",\"UserId\":\"U1\",\"apiKey\":\"K1\"}";
	private ExampleHost.Host host;

	@Before
	public void setUp() {
		host = new ExampleHost.Host();
	}

	/**
	 * Only moves the looper clock; unlike waitMs, it runs no started services.
	 */
	private void play(long ms) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private int progress() throws Exception {
		host.call("getStudyProgress", "{}");
		// The position comes back in the cTime field.
		return host.last("getStudyProgress").getInt("cTime");
	}

	@Test
	public void initInstallsTheLibrariesOnce() throws Exception {
		host.call("init", "{}");
		// The first init answers loading, and any later one answers noloading.
		assertEquals("loading", host.last("init").getString("code"));
		host.call("init", "{}");
		assertEquals("noloading", host.last("init").getString("code"));
	}

	@Test
	public void openShowsThePlayerInTheWindowAndPlays() throws Exception {
		host.call("init", "{}");
		host.call("open", OPEN_V1);
		SpeedMediaPlayView view = host.module.mInnerGroup;
		assertSame(host.page.getWindow(), view.getParent());
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
		assertEquals(60, lp.topMargin);
		assertEquals(320, lp.width);
		assertEquals(180, lp.height);
		assertEquals("v1 U1 K1", view.player.getVideoId() + " " + view.player.getUserId() + " "
				+ view.player.getApiKey());
		play(1500);
		// Playback starts on prepare, so 1500 ms of looper time gives position 1500.
		assertEquals(1500, progress());
	}

	@Test
	public void openBeforeInitDoesNothing() throws Exception {
		host.call("open", OPEN_V1);
		assertNull(host.module.mInnerGroup);
		// Without init, the window keeps its single existing child and no callback arrives.
		assertEquals(1, host.page.getWindow().getChildCount());
		assertTrue(host.callbacks.isEmpty());
	}

	@Test
	public void secondOpenLoadsTheNewVideoIntoTheSameViewInTheFrame() throws Exception {
		host.call("init", "{}");
		host.call("open", "{\"videoId\":\"v1\",\"UserId\":\"U1\",\"apiKey\":\"K1\",\"fixedOn\":\"frame\"}");
		SpeedMediaPlayView view = host.module.mInnerGroup;
		assertSame(host.page.getFrame("frame"), view.getParent());
		// When placed in a frame, the view fills the frame's width.
		assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, view.getLayoutParams().width);
		play(1000);
		host.call("open", "{\"videoId\":\"v2\",\"UserId\":\"U2\",\"apiKey\":\"K2\"}");
		// The second open reuses the same view and swaps the video. The test expects the user to
		// stay U1 even though U2 was passed.
		assertSame(view, host.module.mInnerGroup);
		assertEquals(1, host.page.getFrame("frame").getChildCount());
		assertEquals("v2 U1", view.player.getVideoId() + " " + view.player.getUserId());
		play(500);
		// Position counts from the start of the new video: 500 after 500 ms.
		assertEquals(500, progress());
	}

	@Test
	public void stopStartSeekToAndProgress() throws Exception {
		host.call("init", "{}");
		host.call("open", OPEN_V1);
		play(2000);
		host.call("stop", "{}");
		// stop reports the paused position of 2000, and another second of looper time leaves it
		// there.
		assertEquals("{\"btnType\":\"stop\",\"ctime\":2000}", host.last("stop").toString());
		play(1000);
		assertEquals(2000, progress());
		host.call("start", "{}");
		assertEquals("start", host.last("start").getString("btnType"));
		host.call("seekTo", "{\"totime\":30000}");
		assertEquals(1, host.last("seekTo").getInt("status"));
		play(250);
		// Seeking to 30000 and then playing 250 ms gives 30250.
		assertEquals(30250, progress());
	}

	@Test
	public void speedButtonStepsAndRoundsTheRate() throws Exception {
		host.call("init", "{}");
		host.call("open", OPEN_V1);
		Button speed = host.module.mInnerGroup.findViewById(R.id.speedBtn);
		assertEquals("1.0x", speed.getText().toString());
		speed.performClick();
		assertEquals("1.3x", speed.getText().toString());
		int before = progress();
		play(1000);
		// At 1.3x, one second advances the position by 1300.
		assertEquals(before + 1300, progress());
		speed.performClick();
		speed.performClick();
		assertEquals("2.0x", speed.getText().toString());
		// The fourth click wraps the rate back to 1.0x.
		speed.performClick();
		assertEquals("1.0x", speed.getText().toString());
	}

	@Test
	public void backButtonSendsTheTimeAndTearsThePlayerDown() throws Exception {
		host.call("init", "{}");
		host.call("open", OPEN_V1);
		SpeedMediaPlayView view = host.module.mInnerGroup;
		play(1200);
		view.findViewById(R.id.backPlayList).performClick();
		// idle delivers the btn_click broadcast to the module's receiver.
		host.idle();
		// The back press reports through the open call's callback, with btnType 1 and the position
		// of 1200 ms.
		assertEquals("{\"btnType\":1,\"ctime\":1200}", host.last("open").toString());
		assertNull(view.getParent());
		assertNull(host.module.mInnerGroup);
		// The receiver is gone, and the released player keeps its position at 1200 while time
		// moves on.
		assertFalse(shadowOf(host.activity.getApplication()).hasReceiverForIntent(new Intent("btn_click")));
		play(1000);
		assertEquals(1200, view.player.getCurrentPosition());
		// Calling close after back must not throw.
		host.call("close", "{}");
	}

	@Test
	public void closeRemovesThePlayerOnce() throws Exception {
		host.call("init", "{}");
		host.call("open", OPEN_V1);
		SpeedMediaPlayView view = host.module.mInnerGroup;
		host.call("close", "{}");
		assertNull(view.getParent());
		assertFalse(shadowOf(host.activity.getApplication()).hasReceiverForIntent(new Intent("btn_click")));
		host.call("close", "{}");
		// The only callback is init's; open and both closes add none.
		assertEquals(1, host.callbacks.size());
	}
}
