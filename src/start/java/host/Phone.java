package host;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app on Robolectric as a phone does, from its launcher activity, and lets a
 * person use it by commands on standard input, one a line, printing what the screen shows after
 * each: tap X Y, back, volup, voldown, press LABEL, wait S, screen. End of input ends the app.
 */
public class Phone {
	public static void main(String[] args) {
		// Runs the session as a JUnit test so that Robolectric sets up Android. The exit code is 0
		// only if it passed.
		Result result = JUnitCore.runClasses(Session.class);
		for (Failure f : result.getFailures())
			System.out.println(f.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Session {
		@Test
		public void run() throws Exception {
			Host host = new Host();
			host.launch();
			System.out.print(host.screen());
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			String line;
			// Stops when the app ends or input runs out.
			while (!host.ended() && (line = in.readLine()) != null) {
				// Splits off only the command word; the rest stays whole, e.g. a dialog label with
				// spaces.
				String[] w = line.trim().split("\\s+", 2);
				System.out.println("> " + line.trim());
				try {
					switch (w[0]) {
					case "tap":
						String[] xy = w[1].split("\\s+");
						host.tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
						break;
					case "back":
						host.key(KeyEvent.KEYCODE_BACK);
						break;
					case "volup":
					case "voldown":
						host.key(w[0].equals("volup") ? KeyEvent.KEYCODE_VOLUME_UP : KeyEvent.KEYCODE_VOLUME_DOWN);
						AudioManager audio = (AudioManager) host.front().getSystemService(Context.AUDIO_SERVICE);
						System.out.println("music volume: " + audio.getStreamVolume(AudioManager.STREAM_MUSIC) + " of "
								+ audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
						break;
					case "press":
						if (!host.press(w[1]))
							System.out.println("no dialog button \"" + w[1] + "\"");
						break;
					case "wait":
						host.run(Double.parseDouble(w[1]), true);
						break;
					case "screen":
					// An empty line or "screen" just prints the screen again.
					case "":
						break;
					default:
						System.out.println("commands: tap X Y, back, volup, voldown, press LABEL, wait S, screen");
						// continue skips the screen print after an unknown command.
						continue;
					}
				} catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
					System.out.println("commands: tap X Y, back, volup, voldown, press LABEL, wait S, screen");
					continue;
				}
				System.out.print(host.screen());
			}
			// Closing is needed only when input ended before the app did.
			if (!host.ended()) {
				host.close();
				System.out.println("(the app has ended)");
			}
		}
	}
}
