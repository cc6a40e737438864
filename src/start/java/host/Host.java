package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;

/**
 * Plays the phone's part for the app on Robolectric: the activity stack (an intent for one of the
 * app's activities builds and resumes it, CLEAR_TOP finishes those above and hands a singleTop one
 * onNewIntent, finish() goes back), surfaces created for SurfaceViews, media info for the
 * MediaPlayer (a 10 s video), the music volume, touches, keys and dialog buttons, and what a person
 * sees.
 */
public class Host {
	public static final int VIDEO_MS = 10000;
	/** The phone's music volume when an activity starts (of 15). */
	public static final int MUSIC_VOLUME = 8;

	public final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Bottom first; the last entry is the front activity.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/**
	 * Holds the controllers now resumed, so none is paused twice.
	 */
	private final Set<ActivityController<? extends Activity>> resumed = new HashSet<>();
	/**
	 * SurfaceViews that have already had surfaceCreated; each gets it once.
	 */
	private final Set<SurfaceView> surfaces = new HashSet<>();
	/**
	 * Intents naming no activity of the app, kept for takeOutside.
	 */
	private final List<Intent> outside = new ArrayList<>();
	/**
	 * Read positions in the log and in outside, so takeSounds and takeOutside report each item
	 * once.
	 */
	private int logMark, outsideMark;

	public Host() {
		// Every data source reports 10000 ms of media and takes 100 ms to prepare.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(VIDEO_MS, 100));
	}

	/** Starts the manifest's launcher activity. */
	public Activity launch() {
		start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		settle();
		return front();
	}

	public Activity front() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	public boolean ended() {
		return stack.isEmpty();
	}

	/** Runs what is due on the main looper and carries out the intents and finishes it leads to. */
	public void settle() {
		// Repeats until a whole pass changes nothing, because a started or finished activity can
		// post work that starts or finishes more.
		boolean changed = true;
		while (changed) {
			shadowOf(Looper.getMainLooper()).idle();
			changed = false;
			Intent next;
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				start(next);
				changed = true;
			}
			// Only one finishing activity is removed per pass, top first. The next pass handles
			// the rest.
			for (int k = stack.size() - 1; k >= 0; k--) {
				if (stack.get(k).get().isFinishing()) {
					remove(k);
					changed = true;
					break;
				}
			}
			changed |= createSurfaces();
		}
	}

	/** Carries out an intent for an activity, as the phone does. */
	public void start(Intent intent) {
		ComponentName c = intent.getComponent();
		ActivityInfo info;
		try {
			// An intent with no component, or one naming no activity of the app, counts as sent
			// outside.
			info = app.getPackageManager().getActivityInfo(c, 0);
		} catch (PackageManager.NameNotFoundException | NullPointerException e) {
			outside.add(intent);
			return;
		}
		int k = indexOf(c.getClassName());
		// CLEAR_TOP for an activity already on the stack: the front pauses and everything above
		// the target is destroyed, top first.
		if (k >= 0 && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			pause(stack.get(stack.size() - 1));
			while (stack.size() > k + 1)
				destroy(stack.remove(stack.size() - 1));
			ActivityController<? extends Activity> target = stack.get(k);
			// A singleTop target stays and gets onNewIntent. Otherwise it is destroyed too and a
			// new one is built on top.
			if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
				bringBack(target.newIntent(intent));
				return;
			}
			destroy(stack.remove(k));
		}
		ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null)
			pause(below);
		try {
			Class<? extends Activity> cls = Class.forName(c.getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> top = Robolectric.buildActivity(cls, intent);
			// Pushed before setup, so front() already returns it while it is being created.
			stack.add(top);
			// setup creates, starts and resumes it. Each new activity then has the music volume
			// set back to MUSIC_VOLUME, whatever the last one left.
			top.setup();
			((AudioManager) top.get().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC,
					MUSIC_VOLUME, 0);
			resumed.add(top);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// The activity below stops only after the new one is resumed, as on a device.
		if (below != null)
			below.stop();
	}

	private int indexOf(String className) {
		// When a class is on the stack twice, the lowest one is found.
		for (int k = 0; k < stack.size(); k++)
			if (stack.get(k).get().getClass().getName().equals(className))
				return k;
		return -1;
	}

	private void pause(ActivityController<? extends Activity> c) {
		// Only a resumed controller is paused, so a second call does nothing.
		if (resumed.remove(c))
			c.pause();
	}

	/** A stopped activity comes to the front again. */
	private void bringBack(ActivityController<? extends Activity> c) {
		// restart runs onRestart and onStart before the resume.
		c.restart().resume();
		resumed.add(c);
	}

	private void destroy(ActivityController<? extends Activity> c) {
		pause(c);
		c.stop().destroy();
	}

	private void remove(int k) {
		ActivityController<? extends Activity> c = stack.remove(k);
		// The activity below comes back only when the removed one was on top and one is left below
		// it.
		if (k == stack.size() && k > 0) {
			pause(c);
			bringBack(stack.get(k - 1));
		}
		destroy(c);
	}

	/** Ends the run: every activity finishes, top first. */
	public void close() {
		// Every activity is destroyed, top first, and none below is resumed in between.
		while (!stack.isEmpty())
			destroy(stack.remove(stack.size() - 1));
	}

	private boolean createSurfaces() {
		boolean any = false;
		for (View v : views()) {
			// add is false for a surface already known, so surfaceCreated runs once per
			// SurfaceView.
			if (v instanceof SurfaceView && surfaces.add((SurfaceView) v)) {
				SurfaceHolder holder = ((SurfaceView) v).getHolder();
				// The callbacks are copied because a callback may add or remove callbacks.
				for (SurfaceHolder.Callback cb : new ArrayList<>(shadowOf((SurfaceView) v).getFakeSurfaceHolder().getCallbacks()))
					cb.surfaceCreated(holder);
				any = true;
			}
		}
		return any;
	}

	/** The front activity's shown views, parents first. */
	public List<View> views() {
		List<View> out = new ArrayList<>();
		if (front() != null)
			collect(front().getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<View> out) {
		// A view that is not VISIBLE hides its whole subtree.
		if (v.getVisibility() != View.VISIBLE)
			return;
		out.add(v);
		// A WebView's children are not walked; page() describes its content instead.
		if (v instanceof ViewGroup && !(v instanceof WebView))
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** A touch going down and up at a screen pixel (origin top left). */
	public void tap(float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		// Up comes 50 ms after down. Settling in between lets what the down posted run first.
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
		front().dispatchTouchEvent(down);
		settle();
		front().dispatchTouchEvent(up);
		settle();
	}

	public void key(int keyCode) {
		front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		settle();
		// The down can end the app, e.g. back on the last activity, so the up is sent only if an
		// activity is still in front.
		if (front() != null)
			front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		settle();
	}

	public Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The latest dialog counts only while it is showing, so a dismissed one gives null.
		return d != null && d.isShowing() ? d : null;
	}

	/** Presses the button with that label on the dialog that is showing; false when there is none. */
	public boolean press(String label) {
		for (Button b : buttons()) {
			// Labels match ignoring case, e.g. "ok" presses OK.
			if (b.getText().toString().equalsIgnoreCase(label)) {
				b.performClick();
				settle();
				return true;
			}
		}
		return false;
	}

	/** The shown buttons of the dialog that is showing. */
	private List<Button> buttons() {
		List<Button> out = new ArrayList<>();
		if (dialog() instanceof AlertDialog)
			for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
					DialogInterface.BUTTON_NEUTRAL }) {
				Button b = ((AlertDialog) dialog()).getButton(which);
				if (b != null && b.getVisibility() == View.VISIBLE)
					out.add(b);
			}
		return out;
	}

	/** Moves the app's clock on, in frames; with realTime, real time passes too, so that other threads get on. */
	public void run(double seconds, boolean realTime) {
		// Works in 20 ms steps, and the last step takes what is left: 0.05 s runs 20, 20 and 10
		// ms. It stops early once the app ends.
		for (long ms = Math.round(seconds * 1000); ms > 0 && !ended(); ms -= 20) {
			if (realTime)
				sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(20, ms)));
			settle();
		}
	}

	/** Real time and the app's clock pass until the condition holds or the seconds are over. */
	public boolean await(BooleanSupplier condition, double seconds) {
		// The condition is checked before each 20 ms step and once more at the end, so one that
		// already holds returns at once.
		for (long ms = Math.round(seconds * 1000); ms > 0; ms -= 20) {
			if (condition.getAsBoolean())
				return true;
			run(0.02, true);
		}
		return condition.getAsBoolean();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Keeps the interrupt flag set instead of dropping it.
			Thread.currentThread().interrupt();
		}
	}

	/** What the engine stand-in's sound device logged since the last call. */
	public List<String> takeSounds() {
		List<String> out = new ArrayList<>();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		// Starts at logMark, so each SoundEngine line is reported once.
		for (int i = logMark; i < logs.size(); i++)
			if ("SoundEngine".equals(logs.get(i).tag))
				out.add(logs.get(i).msg);
		logMark = logs.size();
		return out;
	}

	/** Intents the app sent outside itself since the last call. */
	public List<Intent> takeOutside() {
		// Copied because subList is a view of a list that keeps growing.
		List<Intent> out = new ArrayList<>(outside.subList(outsideMark, outside.size()));
		outsideMark = outside.size();
		return out;
	}

	/** What a person sees now, as text. */
	public String screen() {
		StringBuilder sb = new StringBuilder();
		if (ended())
			return "(the app has ended)\n";
		sb.append("activity: ").append(front().getClass().getSimpleName()).append('\n');
		Dialog d = dialog();
		if (d != null) {
			sb.append("dialog: \"").append(shadowOf(d).getTitle()).append('"');
			for (Button b : buttons())
				sb.append(" [").append(b.getText()).append(']');
			sb.append('\n');
		}
		// Order matters: Button extends TextView, so Button is tested before TextView.
		for (View v : views()) {
			if (v instanceof CCGLSurfaceView)
				sb.append("game:\n").append(CCDirector.sharedDirector().describeFrame());
			else if (v instanceof WebView)
				sb.append("web page: ").append(page((WebView) v)).append('\n');
			else if (v instanceof ImageButton)
				sb.append("image button (close) at ").append(v.getLeft()).append(',').append(v.getTop()).append('\n');
			else if (v instanceof Button)
				sb.append("button: ").append(((Button) v).getText()).append('\n');
			else if (v instanceof TextView)
				sb.append("text: ").append(((TextView) v).getText()).append('\n');
			else if (v instanceof SurfaceView)
				sb.append("video surface\n");
		}
		// Reading the screen uses up the pending sounds and outside intents, so each is printed
		// once.
		for (String s : takeSounds())
			sb.append("sound: ").append(s).append('\n');
		for (Intent i : takeOutside())
			sb.append("sent outside: ").append(i.getAction()).append(' ').append(i.getData()).append('\n');
		return sb.toString();
	}

	/** The page a WebView loaded: its text and the images it shows. */
	public static String page(WebView v) {
		ShadowWebView s = Shadow.extract(v);
		// Without loaded data, the last loaded URL is shown, or "null" when there is none.
		if (s.getLastLoadDataWithBaseURL() == null)
			return String.valueOf(s.getLastLoadedUrl());
		// Style and script bodies go first, so their text is not shown as page text.
		String html = s.getLastLoadDataWithBaseURL().data.replaceAll("(?is)<(style|script)[^>]*>.*?</\\1>", " ");
		// Tags become spaces and whitespace runs collapse, e.g. "<b>Hi</b>\n<i>you</i>" gives "Hi
		// you".
		StringBuilder sb = new StringBuilder(html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
		for (String src : DeviceWebView.images(html))
			sb.append(" [image ").append(src).append(']');
		return sb.toString().trim();
	}
}
