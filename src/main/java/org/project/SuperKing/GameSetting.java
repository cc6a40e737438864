package org.project.SuperKing;

import android.content.Context;
import android.content.SharedPreferences;

import org.cocos2d.nodes.CCDirector;

/**
 * The game's saved settings, kept in the app's SharedPreferences so they outlive the process.
 */
public class GameSetting {

	/**
	 * Null until initialize(), so any get or put before it throws.
	 */
	private static SharedPreferences m_prefs = null;

	/**
	 * Needs the director's activity, so it runs after attachInView.
	 */
	public static void initialize() {
		m_prefs = CCDirector.sharedDirector().getActivity()
				.getSharedPreferences("GameSetting", Context.MODE_PRIVATE);
	}

	public static int getIntValue(String key, int nDefault) {
		return m_prefs.getInt(key, nDefault);
	}

	public static float getFloatValue(String key, float ftDefault) {
		return m_prefs.getFloat(key, ftDefault);
	}

	public static void putValue(String key, int nValue) {
		// commit writes synchronously, so the value is stored when this returns.
		m_prefs.edit().putInt(key, nValue).commit();
	}
}
