// Stand-in for the cocos2d-android engine (not served by any registry): opacity from 255 to 0 over its duration.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCSprite;

public class CCFadeOut extends CCIntervalAction {
	private CCFadeOut(float duration) {
		super(duration);
	}

	public static CCFadeOut action(float duration) {
		return new CCFadeOut(duration);
	}

	@Override
	protected void update(float t) {
		((CCSprite) target).setOpacity(Math.round(255 * (1 - t)));
	}
}
