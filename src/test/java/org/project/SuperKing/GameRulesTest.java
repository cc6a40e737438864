/*
 * Checks the rules beneath the game's jobs: how skipping actors banks or breaks a combo, how the
 * cannon holds and fires the king, how the second jump clamps its angle, that the saved best
 * values only rise, and that mute toggles set in the pause menu carry to the main menu. Tests set
 * PlayLayer and PlayerSprite state directly or by reflection, to reach cases that play would take
 * long to reach.
 */
package org.project.SuperKing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.cocos2d.types.CGPoint;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The rules the game's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest extends GameCase {

	@Test
	public void skippingBanksTheComboAndBoxesKeepOrBreakTheChain() {
		toRound();
		for (int i = 1; i <= 5; i++)
			flyTo(i);
		flyTo(6);
		assertEquals(5, play().m_nCombo);
		host.takeSounds();

		// Skipping from the landing actor to actor 12 breaks the chain. The combo of 5 is banked
		// into the total and the score stays at 100, with no combo_pass sound.
		flyTo(12);
		assertEquals(0, play().m_nCombo);
		assertEquals(5, GameDoc.m_nTotalCombo);
		assertEquals(100, play().m_nScore);
		assertFalse(host.takeSounds().contains("effect combo_pass at volume 1.0"));

		// Setting the scan index to 32 before reaching 33 adds 100 points and moves the index to
		// 33. At 34 the combo counts actors 13 to 33: 34 - 12 - 1 = 21.
		ReflectionHelpers.setField(play(), "comboScanIndex", 32);
		flyTo(33);
		assertEquals(200, play().m_nScore);
		assertEquals(33, (int) ReflectionHelpers.getField(play(), "comboScanIndex"));
		flyTo(34);
		assertEquals(34 - 12 - 1, play().m_nCombo);

		ReflectionHelpers.setField(play(), "comboScanIndex", 50);
		flyTo(53);
		// Reaching 53 from index 50 sets the index to -1. The next actor then banks the 21, making
		// the total 5 + 21 = 26, and zeroes the combo.
		assertEquals(-1, (int) ReflectionHelpers.getField(play(), "comboScanIndex"));
		flyTo(54);
		assertEquals(0, play().m_nCombo);
		assertEquals(5 + 21, GameDoc.m_nTotalCombo);
	}

	@Test
	public void cannonHoldsThenFiresTheKingAtTwiceTheJumpSpeed() {
		toRound();
		flyTo(27);
		// Actor 27 holds the king in the cannon, hidden. After 0.45 seconds in all it fires him at
		// twice VO, within 1.
		assertEquals(KING_STATE.KS_Cannon, king().m_ksState);
		host.run(0.05, false);
		assertFalse(king().getVisible());
		host.takeSounds();
		host.run(0.4, false);
		assertEquals(KING_STATE.KS_Fire, king().m_ksState);
		assertTrue(king().getVisible());
		assertEquals(2 * king().VO, Math.hypot(king().m_ptVelocity.x, king().m_ptVelocity.y), 1);
		assertTrue(host.takeSounds().contains("effect cannon1 at volume 1.0"));
	}

	@Test
	public void secondJumpRelaunchesOnceWithinClampedAngles() {
		toRound();
		PlayerSprite king = king();
		float vo = king.VO;
		king.setRotation(-90);
		king.jump();
		assertEquals(KING_STATE.KS_Fly1, king.m_ksState);
		// At rotation -90 the angle is negated to 90 degrees, so the jump from Stay goes straight
		// up at VO.
		assertVelocity(king, 0, vo);

		king.setRotation(-100);
		king.jump();
		assertEquals(KING_STATE.KS_Fly2, king.m_ksState);
		assertVelocity(king, vo * (float) Math.cos(Math.toRadians(100)), vo * (float) Math.sin(Math.toRadians(100)));
		king.setRotation(-150);
		// A third jump while already in Fly2 leaves the rotation at -150, so only one relaunch is
		// allowed.
		king.jump();
		assertEquals(-150, king.getRotation(), 0);

		// Rotations outside -135 to -45 are clamped to the nearer end, including -400 to -45, and
		// the velocity follows the clamped angle.
		float[][] cases = { { -150, -135 }, { -20, -45 }, { -400, -45 } };
		for (float[] c : cases) {
			king.m_ksState = KING_STATE.KS_Fly1;
			king.setRotation(c[0]);
			king.jump();
			assertEquals(c[1], king.getRotation(), 0);
			assertVelocity(king, vo * (float) Math.cos(Math.toRadians(-c[1])), vo * (float) Math.sin(Math.toRadians(-c[1])));
		}

		king.m_ksState = KING_STATE.KS_Fly1;
		king.setRotation(30);
		king.m_ptVelocity = CGPoint.ccp(10, -50);
		// A positive rotation keeps the current x speed of 10 and turns the downward 50 into an
		// upward 50.
		king.jump();
		assertVelocity(king, 10, 50);

		host.takeSounds();
		GameDoc.m_bEffectMute = true;
		king.m_ksState = KING_STATE.KS_Stay;
		// With effects muted, a jump records no sound.
		king.jump();
		assertEquals(List.of(), host.takeSounds());
	}

	private static void assertVelocity(PlayerSprite king, float x, float y) {
		// The allowed error is half a unit, for the float trigonometry.
		assertEquals(x, king.m_ptVelocity.x, 0.5);
		assertEquals(y, king.m_ptVelocity.y, 0.5);
	}

	@Test
	public void savedBestScoreAndComboOnlyRise() {
		GameDoc.m_nTotalScore = 300;
		GameDoc.m_nTotalCombo = 4;
		GameDoc.saveUserInfo();
		GameDoc.m_nTotalScore = 200;
		GameDoc.m_nTotalCombo = 9;
		// Saving 200 after 300 keeps 300, while the combo rises from 4 to 9. Reloading settings
		// shows what was stored.
		GameDoc.saveUserInfo();
		GameSetting.initialize();
		assertEquals(300, GameSetting.getIntValue("TOTAL_SCORE", 0));
		assertEquals(9, GameSetting.getIntValue("TOTAL_COMBO", 0));
	}

	@Test
	public void muteTogglesInPauseMenuCarryToMenuLookAndSilence() {
		toRound();
		host.tap(735, 50);
		host.tap(328, 420);
		host.tap(472, 420);
		assertTrue(GameDoc.m_bEffectMute && GameDoc.m_bSoundMute);
		assertTrue(frame().contains("sound_sel copy.png") && frame().contains("music_sel copy.png"));
		// Leaving to the menu from the pause menu must show the menu's own selected mute images.
		// The play tap then makes no click.
		host.tap(400, 225);
		host.press("Yes");
		host.run(0.05, false);
		assertTrue(frame().contains("music_sel.png") && frame().contains("sound_sel.png"));
		host.takeSounds();
		host.tap(240, 398);
		assertEquals(List.of(), host.takeSounds());
	}
}
