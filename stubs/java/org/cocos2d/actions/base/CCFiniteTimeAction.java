// Stand-in for the cocos2d-android engine (not served by any registry): an action with a duration.
package org.cocos2d.actions.base;

public abstract class CCFiniteTimeAction extends CCAction {
	public float duration;
}
