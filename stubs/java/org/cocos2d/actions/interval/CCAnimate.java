// Stand-in for the cocos2d-android engine (not served by any registry): shows the animation's frames in turn over its duration, and the original image again at the end when asked.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;

public class CCAnimate extends CCIntervalAction {
	private final CCAnimation animation;
	private final boolean restore;
	private CCTexture2D original;

	private CCAnimate(float duration, CCAnimation animation, boolean restore) {
		super(duration);
		this.animation = animation;
		this.restore = restore;
	}

	public static CCAnimate action(float duration, CCAnimation animation, boolean restoreOriginalFrame) {
		return new CCAnimate(duration, animation, restoreOriginalFrame);
	}

	public CCAnimate copy() {
		return new CCAnimate(duration, animation, restore);
	}

	@Override
	public void start(CCNode node) {
		super.start(node);
		original = ((CCSprite) node).getTexture();
	}

	@Override
	protected void update(float t) {
		CCSprite sprite = (CCSprite) target;
		int n = animation.frames.size();
		if (t >= 1 && restore)
			sprite.setTexture(original);
		else if (n > 0)
			sprite.setTexture(CCTextureCache.sharedTextureCache().addImage(animation.frames.get(Math.min(n - 1, (int) (t * n)))));
	}
}
