package com.evsalin.sdk.lib.and;

import adserver.AdServer;
import host.Host;
import host.TestAdServer;

import org.junit.After;

/**
 * Launches the app from its launcher activity, the ad server stand-in serving one kind of ad.
 */
public abstract class AdCase {
	protected Host host;
	protected AdServer server;

	protected void launch(String type) throws Exception {
		// The server is set up before the launch, so the first ad request already gets this type.
		server = TestAdServer.serving(type);
		host = new Host();
		host.launch();
	}

	protected boolean shows(String text) {
		// Waits up to 5 s of real time and app time.
		return host.await(() -> host.screen().contains(text), 5);
	}

	protected String address(String path) {
		return "http://localhost:" + server.port() + path;
	}

	@After
	public void close() throws Exception {
		// The server goes back to "image" for the next test, and the host's activities are
		// destroyed.
		if (server != null)
			server.setType("image");
		if (host != null)
			host.close();
	}
}
