// Stand-in for the Flurry analytics SDK (an outside service, not served by any registry): it only
// logs the start and end of each session under the tag "FlurryAgent".
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
	/**
	 * The API key is ignored here; the Flurry SDK uses it to report the session.
	 */
	public static void onStartSession(Context context, String apiKey) {
		Log.i("FlurryAgent", "session start: " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.i("FlurryAgent", "session end: " + context.getClass().getSimpleName());
	}
}
