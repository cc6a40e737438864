/*
 * Base sprite for game pieces. It scales itself to the screen when built, carries active and
 * home-wheel flags, and gives subclasses default hooks for animation and image restore.
 */
package org.project.SuperKing;

import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.project.Common.Macros;

public class ActorSprite extends CCSprite {
	public enum Type {
		Cannon, Wheel_Wood, Wheel_Stone, Wheel_Iron, Coin_Yellow, Coin_Blue, Coin_Red, Box
	};

	public ActorSprite(String filename) {
		super(filename);
		Macros.CORRECT_SCALE(this);

		isActive = true;
		isHomeWheel = false;
	}

	/**
	 * Returns a zero-length delay by default, so callers can run the result on any actor, even one
	 * with no animation.
	 */
	public CCIntervalAction startAnimate() {
		return CCDelayTime.action(0.0f);
	}

	public void restoreOriginImage() {
	}

	public void setUnvisible() {
		isActive = false;
		isHomeWheel = false;
		setVisible(false);
	}

	// Accessor
	public CGRect rect() {
		CGSize s = getContentSize();

		// Axis-aligned box centered on the position and sized by content times scale; rotation is
		// not applied. Content 40x20 at scale 1.5 and position (100, 50) gives origin (70, 35) and
		// size 60 by 30.
		return CGRect.make(-s.width * getScaleX() / 2.0f
				+ getPosition().x, -s.height * getScaleY() / 2.0f + getPosition().y,
				s.width * getScaleX(), s.height * getScaleY());
	}

	// Member Data
	public Type m_Type;
	public int index = 0;
	public boolean isActive;
	public boolean isHomeWheel;
}
