package com.evsalin.sdk.lib.and;

/**
 * Holds the SDK's fixed settings. The ad address is read once, when the class loads.
 */
public class EvsalinConstants {
	/**
	 * The address ad requests are POSTed to. It comes from the system property "evsalin.url",
	 * which points at the ad server stand-in on this machine unless set otherwise.
	 */
	public static final String URL_LIVE = System.getProperty("evsalin.url", "http://localhost:8765/ad");
}
