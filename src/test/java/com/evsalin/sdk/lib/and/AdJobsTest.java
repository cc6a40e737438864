package com.evsalin.sdk.lib.and;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import host.Host;
import host.TestAdServer;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.project.SuperKing.SuperKing;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** One test for each ad job, through EvsalinAdStart and EvsalinView as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest extends AdCase {

	@Test
	public void startAdRequestsShowsAndClosingStartsTheGame() throws Exception {
		launch("image");
		assertTrue(shows("[image " + address("/banner.png") + "]"));
		// The first recorded request carries the start ad's query parameters.
		Map<String, String> request = server.requests.get(0);
		assertEquals("YOUR_EVSALIN_APP_ID", request.get("admaid"));
		assertEquals("ADMAND1000", request.get("sdk"));
		assertEquals("2", request.get("adtype"));
		assertEquals("800", request.get("sw"));
		assertEquals("landscape", request.get("device_orientation"));
		assertEquals("Super King", request.get("an"));
		// The close button sits at 740,0, so the tap at 770,30 falls inside it and leads on to
		// SuperKing.
		assertTrue(host.screen().contains("image button (close) at 740,0"));
		host.tap(770, 30);
		assertTrue(host.front() instanceof SuperKing);
	}

	@Test
	public void eachRenderTypeShowsItsView() throws Exception {
		String[][] cases = { { "markup", "web page: Summer Sale Tap for deals" }, { "mraid", "web page: Rich Media Ad Close" },
				{ "vastvideo", "video surface" } };
		for (String[] c : cases) {
			// Each kind gets its own launch and close; after the loop the server is switched to
			// "text" for the hand-built view.
			launch(c[0]);
			assertTrue(c[0], shows(c[1]));
			host.close();
		}

		// Ad type 0 selects the text banner for the EvsalinView built below.
		EvsalinView.setAdType(0);
		try {
			server.setType("text");
			host = new Host();
			// ClientGame is started directly instead of from the launcher, and the ad view is
			// added to its content by hand.
			host.start(new Intent(host.app, ClientGame.class));
			((ViewGroup) host.front().findViewById(android.R.id.content)).addView(new EvsalinView(host.front()));
			assertTrue(shows("text: Play more games today!"));
		} finally {
			EvsalinView.setAdType(2);
		}
	}

	@Test
	public void loadingPageGetsCloseButtonWhenNoAdComesInTime() throws Exception {
		// With a delay of 30 and the app clock alone advancing, the loading page shows at 0.1 s,
		// has no close button at 19.1 s and has one by 20.6 s.
		EvsalinView.setAdDelay(30);
		try {
			launch("image");
			host.run(0.1, false);
			assertTrue(host.screen().contains("web page: Loading..."));
			host.run(19, false);
			assertFalse(host.screen().contains("image button"));
			host.run(1.5, false);
			assertTrue(host.screen().contains("image button (close)"));
		} finally {
			EvsalinView.setAdDelay(0);
		}
	}

	@Test
	public void tapOpensActionAddressAndTrackingReachesServer() throws Exception {
		launch("image");
		// Waiting for the impression first, then draining earlier outside intents, leaves the
		// tap's intent as the only one.
		assertTrue(host.await(() -> server.hits.contains("impression"), 5));
		host.takeOutside();
		host.tap(400, 240);
		List<Intent> opened = host.takeOutside();
		assertEquals(1, opened.size());
		assertEquals(Intent.ACTION_VIEW, opened.get(0).getAction());
		assertEquals(address("/landing"), opened.get(0).getDataString());
		assertTrue(host.await(() -> server.hits.contains("click"), 5));
		// The click is also logged under the EvsalinAdStart tag.
		assertTrue(ShadowLog.getLogsForTag("EvsalinAdStart").stream().anyMatch(l -> l.msg.equals("Ad clicked")));
	}

	@Test
	public void videoSendsImpressionStartQuartilesPauseResumeComplete() throws Exception {
		launch("vastvideo");
		assertTrue(shows("button: PAUSE"));
		// Three seconds pass a quarter of the 10 s video before the pause, which is why
		// firstquartile precedes pause in the expected hits.
		host.run(3, true);
		// 400,460 hits the control button, turning PAUSE into PLAY.
		host.tap(400, 460);
		assertTrue(host.screen().contains("button: PLAY"));
		host.run(0.5, true);
		SurfaceView surface = (SurfaceView) host.views().stream().filter(v -> v instanceof SurfaceView).findFirst().get();
		// The surface is destroyed and created again while paused; the expected hits show this
		// adds no second start.
		for (SurfaceHolder.Callback back : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			back.surfaceDestroyed(surface.getHolder());
			back.surfaceCreated(surface.getHolder());
		}
		host.tap(400, 460);
		host.takeOutside();
		host.tap(400, 240);
		assertEquals(1, host.takeOutside().size());
		assertTrue(host.await(() -> server.hits.contains("complete"), 15));
		host.run(0.5, true);
		// The exact order of tracking hits, with no duplicates.
		assertEquals(List.of("impression", "start", "firstquartile", "pause", "resume", "midpoint", "thirdquartile", "complete"),
				List.copyOf(server.hits));
		// The player is read from the surface's parent so its state can be checked after close.
		MediaPlayer player = ReflectionHelpers.getField(surface.getParent(), "mMediaPlayer");
		host.close();
		// Closing the host must leave the player released.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void gameLeavingThroughVRetFEShowsEndAdThenFinishes() throws Exception {
		// With "500" served, the test only needs the app to reach SuperKing within 5 s.
		launch("500");
		assertTrue(host.await(() -> host.front() instanceof SuperKing, 5));
		server.setType("image");
		// vRetFE is called from outside; settle carries out the intent it sends, bringing
		// EvsalinAdStart to the front, and closing that ad ends the app.
		EvsalinAdStart.vRetFE(0);
		host.settle();
		assertTrue(host.front() instanceof EvsalinAdStart);
		assertTrue(shows("[image " + address("/banner.png") + "]"));
		host.tap(770, 30);
		assertTrue(host.ended());
	}

	@Test
	public void clientGameShowsGameStarted() throws Exception {
		server = TestAdServer.serving("image");
		host = new Host();
		host.start(new Intent(host.app, ClientGame.class));
		// The text is checked at once, without awaiting, right after the start.
		assertTrue(host.screen().contains("text: Game Started"));
	}
}
