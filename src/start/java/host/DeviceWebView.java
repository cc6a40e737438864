package host;

import android.text.Html;
import android.webkit.WebView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's part for WebViews: a page handed to a WebView finishes loading on the next turn of
 * the main looper (WebViewClient.onPageStarted and onPageFinished), its images are fetched and it
 * takes the place it is laid out in, as on a device.
 */
@Implements(WebView.class)
public class DeviceWebView extends ShadowWebView {
	@RealObject
	private WebView real;

	@Implementation
	protected boolean setFrame(int left, int top, int right, int bottom) {
		// Runs WebView's own setFrame, so the view takes the size and place it is laid out at.
		return real.new PrivateAccess().super_setFrame(left, top, right, bottom);
	}

	@Implementation
	@Override
	protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
			String historyUrl) {
		// The client callbacks are queued before the page data is stored below.
		performSuccessfulPageLoadClientCallbacks();
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
		// valueOf turns null data into "null", so the scan never gets null. Only http and https
		// images are fetched, each on its own thread so the main looper is not held up.
		for (String src : images(String.valueOf(data)))
			if (src.startsWith("http"))
				new Thread(() -> fetch(src)).start();
	}

	/** The addresses of a page's images. */
	static List<String> images(String html) {
		List<String> out = new ArrayList<>();
		// Only double-quoted src values match; single-quoted or unquoted ones are skipped.
		Matcher m = Pattern.compile("(?i)<img[^>]*src=\"([^\"]*)\"").matcher(html);
		while (m.find())
			out.add(Html.fromHtml(m.group(1), Html.FROM_HTML_MODE_LEGACY).toString());
		return out;
	}

	/** Fetches an image of the page, as the page's browser engine would. */
	private static void fetch(String src) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(src).openConnection();
			// Only the status is read, not the body. Errors are dropped, as a page's broken image
			// would be.
			c.getResponseCode();
			c.disconnect();
		} catch (IOException e) {
		}
	}
}
