// Stand-in for the cocos2d-android engine (not served by any registry): the scene-graph node.
// Nothing is drawn; the director walks the nodes to tick them, route touches and describe the frame.
package org.cocos2d.nodes;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class CCNode {
	public List<CCNode> children_ = new ArrayList<CCNode>();
	protected CCNode parent;
	private int zOrder;
	private CGPoint position = CGPoint.zero();
	private CGPoint anchor = CGPoint.ccp(0.5f, 0.5f);
	private CGSize contentSize = CGSize.zero();
	private float scaleX = 1, scaleY = 1, rotation;
	private boolean visible = true;
	/** As in the engine, a pause holds the selectors and actions the node has; those it gets after all were gone run. */
	private boolean selectorsPaused, actionsPaused;
	/** true: the anchor point sits on the position (sprites, labels, menu items); false: the lower left corner does (layers, scenes, menus). */
	protected boolean relativeAnchor = true;
	private final List<CCAction> actions = new ArrayList<CCAction>();
	private final List<String> selectors = new ArrayList<String>();

	public void addChild(CCNode child) {
		addChild(child, 0);
	}

	public void addChild(CCNode child, int z) {
		child.parent = this;
		child.zOrder = z;
		int i = children_.size();
		while (i > 0 && children_.get(i - 1).zOrder > z)
			i--;
		children_.add(i, child);
	}

	public void removeAllChildren(boolean cleanup) {
		for (CCNode child : children_) {
			child.parent = null;
			if (cleanup)
				child.cleanup();
		}
		children_.clear();
	}

	private void cleanup() {
		stopAllActions();
		unscheduleAllSelectors();
		for (CCNode child : children_)
			child.cleanup();
	}

	public void setPosition(float x, float y) {
		position = CGPoint.ccp(x, y);
	}

	public void setPosition(CGPoint pt) {
		setPosition(pt.x, pt.y);
	}

	public CGPoint getPosition() {
		return CGPoint.ccp(position.x, position.y);
	}

	public void setScale(float s) {
		scaleX = scaleY = s;
	}

	public void setScaleX(float s) {
		scaleX = s;
	}

	public void setScaleY(float s) {
		scaleY = s;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public void setRotation(float degrees) {
		rotation = degrees;
	}

	public float getRotation() {
		return rotation;
	}

	public void setVisible(boolean v) {
		visible = v;
	}

	public boolean getVisible() {
		return visible;
	}

	public void setAnchorPoint(float x, float y) {
		anchor = CGPoint.ccp(x, y);
	}

	public CGSize getContentSize() {
		return CGSize.make(contentSize.width, contentSize.height);
	}

	protected void setContentSize(float w, float h) {
		contentSize = CGSize.make(w, h);
	}

	/** The content rectangle through the node's transform, as an axis-aligned rectangle in the parent's space. */
	public CGRect getBoundingBox() {
		return bounds(toParent());
	}

	public void runAction(CCAction action) {
		if (actions.isEmpty())
			actionsPaused = false;
		action.start(this);
		actions.add(action);
	}

	public void stopAllActions() {
		actions.clear();
	}

	public void schedule(String selector) {
		if (selectors.isEmpty())
			selectorsPaused = false;
		if (!selectors.contains(selector))
			selectors.add(selector);
	}

	public void unscheduleAllSelectors() {
		selectors.clear();
	}

	public void pauseSchedulerAndActions() {
		selectorsPaused = !selectors.isEmpty();
		actionsPaused = !actions.isEmpty();
	}

	public void resumeSchedulerAndActions() {
		selectorsPaused = actionsPaused = false;
	}

	/** One frame: the scheduled selectors, then the actions, unless paused. */
	void tick(float dt) {
		for (String selector : new ArrayList<String>(selectors))
			if (!selectorsPaused && selectors.contains(selector))
				invoke(this, selector, dt);
		for (CCAction action : new ArrayList<CCAction>(actions)) {
			if (actionsPaused || !actions.contains(action))
				continue;
			action.step(dt);
			if (action.isDone())
				actions.remove(action);
		}
	}

	/** What the renderer shows for this node, or null for a container. */
	public String describe() {
		return null;
	}

	/** Affine transform {a, b, c, d, tx, ty}: x' = a x + c y + tx, y' = b x + d y + ty; rotation is clockwise. */
	private float[] toParent() {
		double r = Math.toRadians(rotation);
		float cos = (float) Math.cos(r), sin = (float) Math.sin(r);
		float a = cos * scaleX, b = -sin * scaleX, c = sin * scaleY, d = cos * scaleY;
		float ax = anchor.x * contentSize.width, ay = anchor.y * contentSize.height;
		float ox = position.x + (relativeAnchor ? 0 : ax), oy = position.y + (relativeAnchor ? 0 : ay);
		return new float[] { a, b, c, d, ox - a * ax - c * ay, oy - b * ax - d * ay };
	}

	public float[] toWorld() {
		float[] n = toParent();
		if (parent == null)
			return n;
		float[] p = parent.toWorld();
		return new float[] { p[0] * n[0] + p[2] * n[1], p[1] * n[0] + p[3] * n[1], p[0] * n[2] + p[2] * n[3],
				p[1] * n[2] + p[3] * n[3], p[0] * n[4] + p[2] * n[5] + p[4], p[1] * n[4] + p[3] * n[5] + p[5] };
	}

	public CGRect bounds(float[] m) {
		float w = contentSize.width, h = contentSize.height;
		float[] xs = { m[4], m[0] * w + m[4], m[2] * h + m[4], m[0] * w + m[2] * h + m[4] };
		float[] ys = { m[5], m[1] * w + m[5], m[3] * h + m[5], m[1] * w + m[3] * h + m[5] };
		float x0 = Math.min(Math.min(xs[0], xs[1]), Math.min(xs[2], xs[3]));
		float x1 = Math.max(Math.max(xs[0], xs[1]), Math.max(xs[2], xs[3]));
		float y0 = Math.min(Math.min(ys[0], ys[1]), Math.min(ys[2], ys[3]));
		float y1 = Math.max(Math.max(ys[0], ys[1]), Math.max(ys[2], ys[3]));
		return CGRect.make(x0, y0, x1 - x0, y1 - y0);
	}

	/** Whether a point in world space falls on the node's content. */
	public boolean contains(float x, float y) {
		float[] m = toWorld();
		float det = m[0] * m[3] - m[1] * m[2];
		if (det == 0)
			return false;
		float lx = (m[3] * (x - m[4]) - m[2] * (y - m[5])) / det;
		float ly = (-m[1] * (x - m[4]) + m[0] * (y - m[5])) / det;
		return lx >= 0 && ly >= 0 && lx < contentSize.width && ly < contentSize.height;
	}

	/** Visible, and every ancestor visible too. */
	public boolean isShown() {
		for (CCNode n = this; n != null; n = n.parent)
			if (!n.visible)
				return false;
		return true;
	}

	boolean isUnder(CCNode root) {
		CCNode n = this;
		while (n.parent != null)
			n = n.parent;
		return n == root;
	}

	/** Calls the target's public method of that name that takes these arguments. */
	public static void invoke(Object target, String selector, Object... args) {
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(selector) && m.getParameterTypes().length == args.length) {
				try {
					m.setAccessible(true);
					m.invoke(target, args);
					return;
				} catch (InvocationTargetException e) {
					throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
							: new RuntimeException(e.getCause());
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
		throw new IllegalArgumentException(target.getClass().getName() + " has no method " + selector);
	}
}
