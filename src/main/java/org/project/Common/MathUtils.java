package org.project.Common;

import java.util.Random;

/**
 * Float math for the game; angles are in radians.
 */
public class MathUtils {

	/**
	 * One generator shared by every caller.
	 */
	private static final Random m_random = new Random();

	/**
	 * A float from 0 up to range.
	 */
	public static float random(float range) {
		// From 0 up to, but not including, range; e.g. range 10 gives at most just under 10.
		return m_random.nextFloat() * range;
	}

	public static float cos(float ftRadians) {
		return (float) Math.cos(ftRadians);
	}

	public static float sin(float ftRadians) {
		return (float) Math.sin(ftRadians);
	}

	public static float atan2(float y, float x) {
		return (float) Math.atan2(y, x);
	}
}
