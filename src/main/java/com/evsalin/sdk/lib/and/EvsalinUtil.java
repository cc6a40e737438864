/*
 * Static helpers shared by the SDK: logging under a default tag, reading JSON with empty-string
 * fallbacks, probing the device (network, permissions, a declared activity, location, app name and
 * version, IDs) and turning an HTTP entity into text by unzipping and then decoding it. Two static
 * fields hold state between calls: refreshCoordinates must run before getLocation returns anything
 * but null, and bSetPartnerID stores the partner ID. Failed lookups mostly end in an empty string
 * or false rather than an exception.
 */
package com.evsalin.sdk.lib.and;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers of the SDK.
 */
class EvsalinUtil {
	private static final String TAG = "EvsalinSDK";
	private static Location mLocation = null;
	private static String sPartnerID = "";

	/**
	 * A null tag falls back to "EvsalinSDK"; level is an android.util.Log priority such as
	 * Log.DEBUG.
	 */
	public static void logMessage(String tag, int level, String message) {
		Log.println(level, tag == null ? TAG : tag, message);
	}

	/**
	 * The string under the key, or an empty string when the key is absent or null.
	 */
	public static String getJSONValue(JSONObject json, String key) {
		// isNull is true for a missing key and for JSONObject.NULL, so both give ""; other values
		// come back through optString as strings, so {"a":5} yields "5".
		return json.isNull(key) ? "" : json.optString(key, "");
	}

	public static JSONArray getJSONArray(JSONObject json, String key) throws JSONException {
		// Unlike getJSONValue, this throws JSONException when the key is missing or does not hold
		// an array.
		return json.getJSONArray(key);
	}

	/**
	 * "offline" when no network is connected, else the connection's kind, such as "wifi" or
	 * "mobile".
	 */
	public static String getNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both a missing service and no active network lead to "offline".
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return "offline";
		if (info.getType() == ConnectivityManager.TYPE_WIFI)
			return "wifi";
		// Non-Wi-Fi types use their type name in lower case, so "MOBILE" becomes "mobile"; a null
		// name also gives "mobile".
		return info.getTypeName() == null ? "mobile" : info.getTypeName().toLowerCase();
	}

	public static boolean checkPermissionGranted(String permission, Context context) {
		// The check is made for this app's own package.
		return context.getPackageManager().checkPermission(permission,
				context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Whether the manifest declares com.evsalin.sdk.lib.and.EvsalinActivity.
	 */
	public static boolean checkForBrowserDeclaration(Context context) {
		// A NameNotFoundException for the app's own package is swallowed and ends in false.
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			// activities is null when the manifest declares none; names must match the fully
			// qualified class name exactly.
			if (info.activities != null)
				for (android.content.pm.ActivityInfo activity : info.activities)
					if (activity.name.equals("com.evsalin.sdk.lib.and.EvsalinActivity"))
						return true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return false;
	}

	public static String getUA() {
		String sAgent = System.getProperty("http.agent");
		return sAgent == null ? "" : sAgent;
	}

	/**
	 * Keeps the newest last known location of any provider, or null when there is none or the
	 * app may not read it.
	 */
	public static void refreshCoordinates(Context context) {
		Location best = null;
		// Only the coarse permission is checked; without it the stored location becomes null.
		if (checkPermissionGranted("android.permission.ACCESS_COARSE_LOCATION", context)) {
			try {
				LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				for (String provider : lm.getProviders(true)) {
					Location l = lm.getLastKnownLocation(provider);
					// The strict comparison keeps the earlier provider's fix when two have the
					// same time.
					if (l != null && (best == null || l.getTime() > best.getTime()))
						best = l;
				}
			} catch (SecurityException e) {
			}
		}
		// Assigned even when null, so a later call that finds nothing clears an earlier fix.
		mLocation = best;
	}

	public static Location getLocation() {
		return mLocation;
	}

	public static String getApplicationName(Context context) {
		return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
	}

	public static String getApplicationVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getAndroidID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String getMacAddress(Context context) {
		try {
			// Any exception while reaching the Wi-Fi service or its connection info gives "".
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			String mac = wm.getConnectionInfo().getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The entity's stream, unzipped when the response is gzip-encoded.
	 */
	public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
		InputStream in = entity.getContent();
		Header encoding = entity.getContentEncoding();
		// The Content-Encoding value is matched case-insensitively as a substring, so "GZIP" and
		// "x-gzip" both unzip.
		if (encoding != null && encoding.getValue().toLowerCase().contains("gzip"))
			return new GZIPInputStream(in);
		return in;
	}

	public static String convertStreamToString(InputStream in) throws IOException {
		// readLine drops line terminators and each line gets '\n' back, so "a\r\nb" becomes
		// "a\nb\n" and an empty stream gives ""; the stream is not closed here.
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null)
			sb.append(line).append('\n');
		return sb.toString();
	}

	/**
	 * Keeps the partner ID as it is given; it stays encoded.
	 */
	public static boolean bSetPartnerID(String sID) {
		sPartnerID = sID;
		// The value is stored even when null or empty; only a non-empty ID returns true, so ""
		// stores "" and returns false.
		return sPartnerID != null && sPartnerID.length() > 0;
	}
}
