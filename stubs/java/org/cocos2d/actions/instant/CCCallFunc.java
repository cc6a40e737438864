// Stand-in for the cocos2d-android engine (not served by any registry): calls the target's public no-argument method by name.
package org.cocos2d.actions.instant;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

public class CCCallFunc extends CCFiniteTimeAction {
	private final Object callee;
	private final String selector;
	private boolean done;

	private CCCallFunc(Object callee, String selector) {
		this.callee = callee;
		this.selector = selector;
	}

	public static CCCallFunc action(Object target, String selector) {
		return new CCCallFunc(target, selector);
	}

	@Override
	public void start(CCNode node) {
		super.start(node);
		done = false;
	}

	@Override
	public void step(float dt) {
		if (!done) {
			done = true;
			CCNode.invoke(callee, selector);
		}
	}

	@Override
	public boolean isDone() {
		return done;
	}
}
