/*
 * Box piece whose animation comes from one class-wide animation that initialize fills before any
 * box animates. Its restore puts the plain box image back and shows the box.
 */
package org.project.SuperKing;

import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCTextureCache;

public class BoxSprite extends ActorSprite {

	public static void initialize() {
		// Each call adds three more frames to the shared animation, so a second call repeats them.
		for (int i = 0; i < 3; ++i)
			m_anim.addFrame(String.format("coin_ani%d.png", i+1));
	}

	public static BoxSprite sprite() { 
		return new BoxSprite("box.png"); 
	}

	public BoxSprite(String filename) {
		super(filename);
	}

	public CCIntervalAction startAnimate() {
		// The action is copied so each box runs its own instance over the shared frames.
		return CCAnimate.action(0.1f, m_anim, true).copy();
	}

	public void restoreOriginImage() {
		setTexture(CCTextureCache.sharedTextureCache().addImage("box.png"));
		setVisible(true);
	}

	private static CCAnimation m_anim = CCAnimation.animation("Box");
}
