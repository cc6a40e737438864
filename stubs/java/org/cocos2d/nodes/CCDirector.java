// Stand-in for the cocos2d-android engine (not served by any registry): runs the scenes. Once a scene
// runs, it ticks about 60 times a second on the main looper, advancing the actions and scheduled
// selectors of the running scene's nodes by the elapsed time. Touches from the view go to the menus,
// then to touch-enabled layers. Nothing is drawn: describeFrame tells what a frame would show.
package org.cocos2d.nodes;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class CCDirector {
	private static final CCDirector shared = new CCDirector();
	private static final long FRAME_MS = 16;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private View view;
	private CGSize winSize = CGSize.zero();
	private CCScene running, next;
	private final Stack<CCScene> stack = new Stack<CCScene>();
	private boolean paused;
	private long last;
	private CCMenuItem held;

	private final Runnable tick = new Runnable() {
		public void run() {
			long now = SystemClock.uptimeMillis();
			float dt = (now - last) / 1000f;
			last = now;
			handler.postDelayed(this, FRAME_MS);
			if (next != null) {
				running = next;
				next = null;
			}
			if (running == null)
				return;
			CCScene scene = running;
			for (CCNode node : nodes(scene, false))
				if (node.isUnder(scene))
					node.tick(dt);
		}
	};

	public static CCDirector sharedDirector() {
		return shared;
	}

	public void attachInView(View v) {
		view = v;
		DisplayMetrics dm = v.getContext().getResources().getDisplayMetrics();
		winSize = CGSize.make(dm.widthPixels, dm.heightPixels);
	}

	public View getOpenGLView() {
		return view;
	}

	public Activity getActivity() {
		return view == null ? null : (Activity) view.getContext();
	}

	public CGSize winSize() {
		return CGSize.make(winSize.width, winSize.height);
	}

	/**
	 * Empty in this stub: the engine's director turns its on-screen frames-per-second counter on
	 * or off here.
	 */
	public void setDisplayFPS(boolean show) {
	}

	public void runWithScene(CCScene scene) {
		stack.clear();
		running = scene;
		next = null;
		startTicks();
	}

	public void replaceScene(CCScene scene) {
		next = scene;
	}

	public void pushScene(CCScene scene) {
		stack.push(next != null ? next : running);
		next = scene;
	}

	public void popScene() {
		if (!stack.isEmpty())
			next = stack.pop();
	}

	public void pause() {
		paused = true;
		handler.removeCallbacks(tick);
	}

	public void resume() {
		if (paused) {
			paused = false;
			startTicks();
		}
	}

	public void end() {
		handler.removeCallbacks(tick);
		running = next = null;
		stack.clear();
		held = null;
	}

	private void startTicks() {
		handler.removeCallbacks(tick);
		if (!paused && (running != null || next != null)) {
			last = SystemClock.uptimeMillis();
			handler.postDelayed(tick, FRAME_MS);
		}
	}

	/** The running scene's nodes in drawing order (z order, parents first); only shown ones if asked. */
	private static List<CCNode> nodes(CCNode root, boolean shownOnly) {
		List<CCNode> out = new ArrayList<CCNode>();
		collect(root, shownOnly, out);
		return out;
	}

	private static void collect(CCNode node, boolean shownOnly, List<CCNode> out) {
		if (shownOnly && !node.getVisible())
			return;
		out.add(node);
		for (CCNode child : new ArrayList<CCNode>(node.children_))
			collect(child, shownOnly, out);
	}

	/** A touch from the view, in view pixels; the engine works in GL space, y up from the bottom. */
	public void onTouch(View v, MotionEvent event) {
		if (running == null)
			return;
		float x = event.getX();
		float y = (v.getHeight() > 0 ? v.getHeight() : winSize.height) - event.getY();
		List<CCNode> nodes = nodes(running, false);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			for (int i = nodes.size() - 1; i >= 0; i--) {
				CCNode n = nodes.get(i);
				if (n instanceof CCMenu && ((CCMenu) n).isTouchEnabled() && n.isShown()) {
					held = ((CCMenu) n).itemAt(x, y);
					if (held != null) {
						held.setSelected(true);
						return;
					}
				}
			}
			for (CCNode n : nodes)
				if (n instanceof CCLayer && !(n instanceof CCMenu) && ((CCLayer) n).isTouchEnabled())
					((CCLayer) n).ccTouchesBegan(event);
			break;
		case MotionEvent.ACTION_UP:
			if (held != null) {
				CCMenuItem item = held;
				held = null;
				item.setSelected(false);
				if (item.isEnabled() && item.isShown() && item.contains(x, y))
					item.activate();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (held != null)
				held.setSelected(false);
			held = null;
			break;
		}
	}

	/** The frame as text: each shown node on the screen with its image or text and its rectangle in screen pixels (origin top left). */
	public String describeFrame() {
		StringBuilder sb = new StringBuilder();
		if (running == null)
			return "(no scene)\n";
		for (CCNode n : nodes(running, true)) {
			String what = n.describe();
			if (what == null)
				continue;
			CGRect r = n.bounds(n.toWorld());
			if (!CGRect.intersects(r, CGRect.make(0, 0, winSize.width, winSize.height)))
				continue;
			sb.append(String.format(Locale.US, "  %s at %d,%d size %dx%d%n", what, Math.round(r.origin.x),
					Math.round(winSize.height - r.origin.y - r.size.height), Math.round(r.size.width),
					Math.round(r.size.height)));
		}
		return sb.toString();
	}
}
