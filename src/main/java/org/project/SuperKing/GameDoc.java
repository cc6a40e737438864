/*
 * Holds game-wide state in static fields and runs each subsystem's setup in a fixed order. It also
 * keeps the stored best score and best combo as running maxima.
 */
package org.project.SuperKing;

public class GameDoc {

	public static boolean bMsgOn = false;
	public static boolean bExitMsgOn = false;

	public static int m_nTotalScore = 0;
	public static int m_nTotalCombo = 0;

	public static boolean m_bSoundMute = false;
	public static boolean m_bEffectMute = false;
	public static GameLayer gl;

	private static GameDoc _sharedDoc = new GameDoc();

	public static GameDoc sharedDoc() {
		return _sharedDoc;
	}

	/**
	 * Meant to run once, because the sprite initializers add animation frames on every call.
	 */
	public static void initialize() {
		GameSetting.initialize();
		SoundManager.initialize();
		CannonSprite.initialize();
		CoinSprite.initialize();
		BoxSprite.initialize();
		PlayerSprite.initialize();
	}

	public static void uninitialize() {
		SoundManager.release();
	}

	/**
	 * Writes only on a strict improvement, and a missing key counts as 0. With 120 stored, a
	 * current 150 is saved, while 100 or 120 leaves the stored value as it is.
	 */
	public static void saveUserInfo() {
		// update user best score
		if (m_nTotalScore > GameSetting.getIntValue("TOTAL_SCORE", 0))
			GameSetting.putValue("TOTAL_SCORE", m_nTotalScore);

		// update user best combo
		if (m_nTotalCombo > GameSetting.getIntValue("TOTAL_COMBO", 0))
			GameSetting.putValue("TOTAL_COMBO", m_nTotalCombo);
	}
}
