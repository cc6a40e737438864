/*
 * Coin pieces in three colours. The factory picks the texture by colour and stores the colour, so
 * restoreOriginImage can later reload that same texture and show the coin again. All coins share
 * one class-wide animation that initialize fills before use.
 */
package org.project.SuperKing;

import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCTextureCache;

public class CoinSprite extends ActorSprite {

	public enum Type {
		Type_Yellow, Type_Blue, Type_Red
	};

	public static void initialize() {
		// Each call adds three more frames to the shared animation, so it should run only once.
		for (int i = 0; i < 3; ++i)
			m_anim.addFrame(String.format("coin_ani%d.png", i+1));
	}

	public static CoinSprite sprite(CoinSprite.Type type) {
		CoinSprite sprtCoin = null;
		// A null type throws NullPointerException at this switch.
		switch (type) {
		case Type_Yellow:
			sprtCoin = new CoinSprite("coin_yellow.png");
			break;
		case Type_Blue:
			sprtCoin = new CoinSprite("coin_blue.png");
			break;
		case Type_Red:
			sprtCoin = new CoinSprite("coin_red.png");
			break;
		default:
			break;
		}
		sprtCoin.m_type = type;

		return sprtCoin;
	}

	public static CoinSprite sprite(int nType) {
		// Maps by ordinal: 0 is yellow, 1 is blue and 2 is red. Any other value throws
		// ArrayIndexOutOfBoundsException.
		return sprite(CoinSprite.Type.values()[nType]);
	}

	public CoinSprite(String filename) {
		super(filename);
	}

	public void restoreOriginImage() {
		switch (m_type) {
		case Type_Yellow:
			setTexture(CCTextureCache.sharedTextureCache().addImage(
					"coin_yellow.png"));
			break;
		case Type_Blue:
			setTexture(CCTextureCache.sharedTextureCache().addImage(
					"coin_blue.png"));
			break;
		case Type_Red:
			setTexture(CCTextureCache.sharedTextureCache().addImage(
					"coin_red.png"));
			break;
		default:
			break;
		}
		setVisible(true);
	}

	public CCIntervalAction startAnimate() {
		// The action is copied so each coin runs its own instance over the shared frames.
		return CCAnimate.action(0.1f, m_anim, true).copy();
	}

	private Type m_type;
	private static CCAnimation m_anim = CCAnimation.animation("Coin");
}
