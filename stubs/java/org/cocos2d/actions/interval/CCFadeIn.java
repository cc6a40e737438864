// Stand-in for the cocos2d-android engine (not served by any registry): opacity from 0 to 255 over its duration.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCSprite;

public class CCFadeIn extends CCIntervalAction {
	private CCFadeIn(float duration) {
		super(duration);
	}

	public static CCFadeIn action(float duration) {
		return new CCFadeIn(duration);
	}

	@Override
	protected void update(float t) {
		((CCSprite) target).setOpacity(Math.round(255 * t));
	}
}
