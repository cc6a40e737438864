package host;

import adserver.AdServer;

/**
 * One ad server stand-in for the test run, on a free local port that the SDK's setting
 * (evsalin.url) points at.
 */
public final class TestAdServer {
	/**
	 * One server is kept for the whole run because evsalin.url is set only once, with its port.
	 */
	private static AdServer server;

	public static synchronized AdServer serving(String type) throws Exception {
		if (server == null) {
			server = new AdServer(0, type);
			System.setProperty("evsalin.url", "http://localhost:" + server.port() + "/ad");
		}
		server.setType(type);
		// Each test sees only its own requests and hits.
		server.requests.clear();
		server.hits.clear();
		return server;
	}
}
