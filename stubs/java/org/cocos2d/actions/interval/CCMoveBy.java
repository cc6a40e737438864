// Stand-in for the cocos2d-android engine (not served by any registry): moves the node by a distance over its duration.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCMoveBy extends CCIntervalAction {
	private final CGPoint delta;
	private float done;

	private CCMoveBy(float duration, CGPoint delta) {
		super(duration);
		this.delta = delta;
	}

	public static CCMoveBy action(float duration, CGPoint delta) {
		return new CCMoveBy(duration, delta);
	}

	@Override
	public void start(CCNode node) {
		super.start(node);
		done = 0;
	}

	@Override
	protected void update(float t) {
		target.setPosition(CGPoint.ccpAdd(target.getPosition(), CGPoint.ccpMult(delta, t - done)));
		done = t;
	}
}
