/*
 * Cannon sprite created at a given rotation that pivots near its rear rather than its center.
 */
package org.project.SuperKing;

import org.cocos2d.actions.interval.CCIntervalAction;
import org.project.Common.Macros;

public class CannonSprite extends ActorSprite {
	public static void initialize() {
	}

	public static CannonSprite sprite(float ftAlpha) {


		CannonSprite sprtCannon = new CannonSprite();
		sprtCannon.setRotation(ftAlpha);
		// Keeps the starting angle, in the degrees setRotation takes.
		sprtCannon.m_ftAlpha = ftAlpha;

		return sprtCannon;
	}

	public CannonSprite() {
		super("cannon.png");
		// The anchor sits at 27.6% of the width, so rotation turns the barrel about that point.
		setAnchorPoint(0.276f, 0.5f);
	}

	public CCIntervalAction startAnimate(int nStage) {
		return super.startAnimate();
	}

	public float m_ftAlpha;
	public static float CANNON_ALPHA_0 = 15.819f;
	/**
	 * Computed once when the class loads: 25 logical units times the vertical scale in force at
	 * that moment.
	 */
	public static float CANNON_R = Macros.LOGICAL_TO_REAL_Y(25);
}
