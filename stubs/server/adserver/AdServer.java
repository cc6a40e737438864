// Stand-in for the ad server (an outside service whose real address is unknown): a small HTTP server
// on this machine. It answers each ad request (a POST) with one ad of the render type it was given
// (image, markup, mraid, vastvideo, text, NA), or with a given HTTP status instead; its tracking and
// click addresses point back at itself. It prints each request's parameters and each tracking hit.
// Run: java stubs/server/adserver/AdServer.java TYPE [PORT]   (the port defaults to 8765)
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdServer {
	private final HttpServer server;
	private volatile String type;
	/** Each ad request's parameters, in order. */
	public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());
	/** Each tracking event that reached the server, in order. */
	public final List<String> hits = Collections.synchronizedList(new ArrayList<>());

	public AdServer(int port, String type) throws IOException {
		this.type = type;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void setType(String type) {
		this.type = type;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		if (ex.getRequestMethod().equals("POST")) {
			Map<String, String> params = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			requests.add(params);
			System.out.println("ad request: " + params);
			String t = type;
			if (t.matches("\\d+"))
				reply(ex, Integer.parseInt(t), "");
			else
				reply(ex, 200, ad(t));
		} else if (path.equals("/track")) {
			String event = parse(query == null ? "" : query).getOrDefault("event", "");
			hits.add(event);
			System.out.println("tracking hit: " + event);
			reply(ex, 200, "ok");
		} else {
			System.out.println("fetched: " + path);
			reply(ex, 200, "");
		}
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> out = new LinkedHashMap<>();
		for (String pair : form.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return out;
	}

	private static void reply(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** One ad in the JSON form the SDK reads. */
	String ad(String renderType) {
		String base = "http://localhost:" + port();
		String markup = "";
		if (renderType.equals("markup"))
			markup = "<html><body><h1>Summer Sale</h1><p>Tap for deals</p></body></html>";
		else if (renderType.equals("mraid"))
			markup = "<html><body><h1>Rich Media Ad</h1><button onclick='EvsalinBridge.close()'>Close</button></body></html>";
		StringBuilder sb = new StringBuilder("{\"ad\":{");
		sb.append("\"render_type\":\"").append(renderType).append("\",");
		sb.append("\"action_data\":\"").append(base).append("/landing\",");
		sb.append("\"image\":\"").append(base).append("/banner.png\",");
		sb.append("\"text\":\"Play more games today!\",");
		sb.append("\"render_notify\":\"").append(base).append("/track?event=impression\",");
		sb.append("\"clicktrack\":\"").append(base).append("/track?event=click\",");
		sb.append("\"markup\":\"").append(markup).append("\"");
		if (renderType.equals("vastvideo")) {
			sb.append(",\"video\":\"").append(base).append("/video.mp4\",\"vasttrack\":[");
			String[] events = { "start", "firstquartile", "midpoint", "thirdquartile", "complete", "pause", "resume" };
			for (int i = 0; i < events.length; i++)
				sb.append(i == 0 ? "" : ",").append("{\"event\":\"").append(events[i]).append("\",\"url\":\"")
						.append(base).append("/track?event=").append(events[i]).append("\"}");
			sb.append(']');
		}
		return sb.append("}}").toString();
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.out.println("usage: java stubs/server/adserver/AdServer.java image|markup|mraid|vastvideo|text|NA|STATUS [PORT]");
			System.exit(2);
		}
		AdServer s = new AdServer(args.length > 1 ? Integer.parseInt(args[1]) : 8765, args[0]);
		System.out.println("ad server stand-in serving \"" + args[0] + "\" on http://localhost:" + s.port() + "/ad");
	}
}
