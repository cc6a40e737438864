/*
 * Checks the ad SDK's rules under Robolectric: how ad JSON becomes an EvsalinAd, when the game
 * starts without showing an ad, how an attached banner refreshes, how a page script closes a
 * rich-media ad, and how an interstitial banner is sized. Parse failures reach the test through
 * the recorder callback, which the parsing test counts. Tests that need an ad set the shared local
 * ad server to one response type, launch the app through the host and move time forward with it.
 */
package com.evsalin.sdk.lib.and;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import host.Host;
import host.TestAdServer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.project.SuperKing.SuperKing;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The rules the ad jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest extends AdCase {

	/**
	 * JUnit makes a new test instance for each test method, so this list starts empty in every
	 * test.
	 */
	private final List<Exception> exceptions = new ArrayList<>();
	/**
	 * Overrides only the exception callback, so each failure the ad reports while parsing becomes
	 * one entry in exceptions.
	 */
	private final EvsalinViewCallback recorder = new EvsalinAdStart() {
		@Override
		public void onAdmException(Exception exception) {
			exceptions.add(exception);
		}
	};

	/**
	 * Builds the ad from JSON text with the application context. Malformed text throws from
	 * JSONObject before any ad exists.
	 */
	private EvsalinAd parse(String json) throws Exception {
		return new EvsalinAd(RuntimeEnvironment.getApplication(), new JSONObject(json), recorder);
	}

	@Test
	public void parsingLowerCasesTypeTakesVideoAndSwallowsBrokenTrackers() throws Exception {
		// The second tracker has no url. The assertions that follow expect the lower-cased render
		// type, the video URL (not the image) as the banner URL, and only the tracker with a url
		// in the map.
		EvsalinAd video = parse("{\"ad\":{\"render_type\":\"VastVideo\",\"image\":\"http://a/b.png\",\"video\":\"http://a/v.mp4\","
				+ "\"vasttrack\":[{\"event\":\"start\",\"url\":\"http://a/s\"},{\"event\":\"midpoint\"}],\"clicktrack\":\"http://a/c\"}}");
		assertEquals("vastvideo", video.getRenderType());
		assertTrue(video.isVastVideo() && video.isRichMedia());
		assertEquals("http://a/v.mp4", video.getBannerUrl());
		assertEquals(Map.of("start", "http://a/s"), video.mVastTrackers);
		assertEquals("http://a/c", video.getClickTrack());

		EvsalinAd mraid = parse("{\"ad\":{\"render_type\":\"MRAID\",\"markup\":\"<b>x</b>\"}}");
		assertTrue(mraid.isMraid() && mraid.isLoaddableViaMarkup());
		assertEquals("", mraid.getBannerUrl());
		// Neither ad so far reported an exception, so the tracker without a url was dropped
		// quietly.
		assertTrue(exceptions.isEmpty());

		// With no "ad" object, the type falls back to "image", neither rich-media nor markup flag
		// holds, and exactly one exception is reported.
		EvsalinAd broken = parse("{\"banner\":{}}");
		assertEquals("image", broken.getRenderType());
		assertFalse(broken.isRichMedia() || broken.isLoaddableViaMarkup());
		assertEquals(1, exceptions.size());
	}

	@Test
	public void noNetworkStartsGameWithoutRequest() throws Exception {
		server = TestAdServer.serving("image");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null active network info makes the device look offline. After half a second the server
		// must still have had no request, even though it would serve an image.
		shadowOf(cm).setActiveNetworkInfo(null);
		host = new Host();
		host.launch();
		assertTrue(host.front() instanceof SuperKing);
		host.run(0.5, true);
		assertTrue(server.requests.isEmpty());
	}

	@Test
	public void badStatusAndNotApplicableAdStartGameAtOnce() throws Exception {
		// Both an HTTP 500 and an "NA" response must put the game in front within 5 seconds.
		// Closing the host lets the next type launch fresh.
		for (String type : new String[] { "500", "NA" }) {
			launch(type);
			assertTrue(type, host.await(() -> host.front() instanceof SuperKing, 5));
			host.close();
		}
	}

	@Test
	public void attachedImageAdIsRefreshedEachIntervalReplacingAllOldViewsAndZeroTurnsRefreshOff() throws Exception {
		launch("image");
		assertTrue(shows("[image "));
		String shown = host.screen();
		assertEquals(1, server.requests.size());
		// The second request is the refresh. The screen text then returns to what it was with one
		// ad, so the new ad's views replaced the old ones rather than adding to them.
		assertTrue(host.await(() -> server.requests.size() == 2, 50));
		assertTrue(host.screen(), host.await(() -> host.screen().equals(shown), 5));

		EvsalinView unrefreshed = new EvsalinView(host.front());
		ReflectionHelpers.setField(unrefreshed, "mSecondsToRefreshAd", 0); // as the layout's secondsToRefresh="0"
		((ViewGroup) host.front().findViewById(android.R.id.content)).addView(unrefreshed);
		// Three impressions means the added view loaded an ad of its own, on top of the two from
		// the refreshing view.
		assertTrue(host.await(() -> Collections.frequency(server.hits, "impression") == 3, 5));
	}

	@Test
	public void pageScriptClosesTheAdThroughTheBridge() throws Exception {
		launch("mraid");
		assertTrue(shows("Rich Media Ad"));
		WebView page = (WebView) host.views().stream().filter(v -> v instanceof WebView).findFirst().get();
		Object bridge = shadowOf(page).getJavascriptInterface("EvsalinBridge");
		Method close = bridge.getClass().getMethod("close");
		// A public method of a non-public class still fails reflective invoke without
		// setAccessible.
		close.setAccessible(true);
		close.invoke(bridge);
		// Lets the work the close call posted run before checking which activity is in front.
		host.settle();
		assertTrue(host.front() instanceof SuperKing);
	}

	@Test
	public void interstitialBannerIsClampedToTheScreen() throws Exception {
		launch("image");
		assertTrue(shows("web page"));
		EvsalinView view = ((EvsalinAdStart) host.front()).mEvsalinView;
		// The measured size must equal the 800 by 480 screen.
		assertEquals(800, view.getMeasuredWidth());
		assertEquals(480, view.getMeasuredHeight());
	}
}
