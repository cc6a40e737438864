// Stand-in for the cocos2d-android engine (not served by any registry): an action a node runs, stepped by the director's ticks.
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

public abstract class CCAction {
	protected CCNode target;

	/** (Re)starts the action on a node. */
	public void start(CCNode node) {
		target = node;
	}

	public abstract void step(float dt);

	public abstract boolean isDone();
}
