/*
 * Drives SuperKing as a player would, with one test for each job: the start-up sequence, menu
 * buttons, a round's jumps and scoring, the end of a round, pausing, backing out, and volume keys.
 * Each test begins from the fresh game state that GameCase sets up and moves time only through
 * host.run. Taps are screen coordinates. Results are read from the director's frame text, the
 * sounds and outside intents the host caught, shown dialogs, and game fields.
 */
package org.project.SuperKing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import adserver.AdServer;
import com.evsalin.sdk.lib.and.EvsalinAdStart;
import host.TestAdServer;

import java.util.List;

import org.cocos2d.types.CGPoint;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** One test for each job the game offers, through SuperKing as it runs. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest extends GameCase {

	@Test
	public void startShowsLogoThenSplashThenFadesIntoMenuWithMusic() {
		// The logo is gone after 0.6 seconds while the menu is not yet up. After 2.3 seconds in
		// all, the play button and the looping theme are there, which is why toMenu waits 2.2
		// seconds.
		assertTrue(frame().contains("nordedex-logo.png"));
		host.run(0.6, false);
		assertFalse(frame().contains("nordedex-logo.png"));
		assertFalse(frame().contains("menu_back.png"));
		host.run(1.7, false);
		assertTrue(frame().contains("play_nor.png"));
		assertTrue(host.takeSounds().contains("music a_theme_loop looping at volume 1.0"));
	}

	@Test
	public void menuTogglesSoundsOpensMoreGamesAndPlays() {
		toMenu();
		// The left button is the music toggle. It sets the saved flag, mutes the shared sound
		// manager and swaps in the selected image.
		host.tap(64, 398);
		assertTrue(GameDoc.m_bSoundMute);
		assertTrue(SoundManager.sharedSoundManager().isMute());
		assertTrue(frame().contains("music_sel.png"));
		host.tap(416, 398);
		assertTrue(GameDoc.m_bEffectMute);
		assertTrue(frame().contains("sound_sel.png"));
		// Drains the sounds so that only the clicks from the two unmuting taps are counted.
		host.takeSounds();
		host.tap(416, 398);
		host.tap(64, 398);
		assertFalse(GameDoc.m_bEffectMute || GameDoc.m_bSoundMute || SoundManager.sharedSoundManager().isMute());
		assertEquals(List.of("effect buttonclick1 at volume 1.0"), host.takeSounds());

		// The top-right button hands the host an ACTION_VIEW intent for the store page.
		host.tap(736, 38);
		Intent browser = host.takeOutside().get(0);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://play.google.com/store/apps/developer?id=Example%20Games&hl=en", browser.getDataString());

		host.tap(240, 398);
		// The play tap creates the game layer at once. Its pause button shows after one short
		// tick.
		assertNotNull(GameDoc.gl);
		host.run(0.05, false);
		assertTrue(frame().contains("pause_nor.png"));
	}

	@Test
	public void roundJumpsLandsCollectsAndScrolls() {
		toRound();
		// Each tap at the right of the screen is one jump: the first gives Fly1 and the second
		// Fly2, and each plays jump3.
		host.tap(400, 240);
		assertEquals(KING_STATE.KS_Fly1, king().m_ksState);
		host.tap(400, 240);
		assertEquals(KING_STATE.KS_Fly2, king().m_ksState);
		assertEquals(List.of("effect jump3 at volume 1.0", "effect jump3 at volume 1.0"), host.takeSounds());

		for (int i = 1; i <= 5; i++)
			flyTo(i);
		float wheelX = play().m_Actors.get(6).getPosition().x;
		flyTo(6);
		assertEquals(KING_STATE.KS_Stay, king().m_ksState);
		assertEquals(5, play().m_nCombo);
		// Five collected actors at 10 points each, plus a bonus of 10 for each of the 5 combo
		// steps, gives 100. The frame below shows that bonus as "+50".
		assertEquals(5 * 10 + 5 * 10, play().m_nScore);
		assertTrue(host.takeSounds().containsAll(List.of("effect coin1 at volume 1.0", "effect combo_pass at volume 1.0")));

		host.run(1.0, false);
		String frame = frame();
		assertTrue(frame, frame.contains("\"Score: 100\"") && frame.contains("\"5 COMBO\"") && frame.contains("\"+50\""));
		// The shown score is still counting up, about halfway to 100 after one second.
		assertEquals(50, play().m_ftScoreCounter, 2);
		// The landing actor moving left and the layer scale leaving 1 show that the view scrolled
		// and zoomed.
		assertTrue(play().m_Actors.get(6).getPosition().x < wheelX);
		assertTrue(play().getScaleX() != 1);
	}

	@Test
	public void fallingEndsRoundThenReplayAndMenu() {
		toRound();
		play().m_nScore = 120;
		play().m_nCombo = 3;
		GameDoc.m_nTotalCombo = 2;
		king().m_ksState = KING_STATE.KS_Fly1;
		king().m_ptVelocity = CGPoint.zero();
		king().isEndDown = true;
		// Placing the falling king below the screen ends the round on the next tick, without
		// playing it out.
		king().setPosition(300, -100);
		host.run(0.05, false);
		String frame = frame();
		assertTrue(frame, frame.contains("complete_panel.png"));
		// The panel shows 170, which is 120 plus the 50 also shown.
		assertTrue(frame.contains("\"120\"") && frame.contains("\"50\"") && frame.contains("\"5\"") && frame.contains("\"170\""));
		assertTrue(host.takeSounds().contains("effect death1 at volume 1.0"));

		// Replay resets both the round score and the saved total to 0, and the king moves again.
		host.tap(190, 410);
		assertEquals(0, play().m_nScore);
		assertEquals(0, GameDoc.m_nTotalScore);
		assertFalse(frame().contains("complete_panel.png"));
		CGPoint before = king().getPosition();
		host.run(0.2, false);
		assertTrue(king().getPosition().y != before.y);

		king().m_ksState = KING_STATE.KS_Fly1;
		king().m_ptVelocity = CGPoint.zero();
		king().isEndDown = true;
		king().setPosition(300, -100);
		host.run(0.05, false);
		// The menu tap does not leave at once: it asks first, and only Yes clears the game layer.
		host.tap(610, 410);
		assertEquals("Exit To Main Menu?", shadowOf(host.dialog()).getTitle().toString());
		host.press("Yes");
		host.run(0.1, false);
		assertNull(GameDoc.gl);
		assertTrue(frame().contains("play_nor.png"));
	}

	@Test
	public void pauseButtonBackAndActivityPauseFreezeTheRound() {
		toRound();
		host.tap(735, 50);
		assertTrue(frame().contains("resume_nor.png"));
		CGPoint frozen = king().getPosition();
		host.run(0.5, false);
		host.tap(100, 100);
		// While paused, half a second of time and a tap leave the king in place and in the Stay
		// state.
		assertEquals(frozen.x, king().getPosition().x, 0);
		assertEquals(KING_STATE.KS_Stay, king().m_ksState);

		host.tap(400, 355);
		assertTrue(frame().contains("help1.png"));
		host.tap(760, 38);
		assertFalse(frame().contains("help1.png"));
		host.tap(472, 420);
		assertTrue(GameDoc.m_bSoundMute);
		assertTrue(frame().contains("music_sel copy.png"));
		// Resume closes the pause menu, and the king moves again.
		host.tap(400, 160);
		assertFalse(frame().contains("resume_nor.png"));
		host.run(0.2, false);
		assertTrue(king().getPosition().x != frozen.x);

		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(frame().contains("resume_nor.png"));
		host.tap(400, 160);
		((SuperKing) host.front()).onPause();
		assertTrue(frame().contains("resume_nor.png"));
		assertTrue(GameDoc.bMsgOn);
	}

	@Test
	public void backOutsideRoundAsksOnceAndYesReturnsToLauncher() throws Exception {
		// A 500 response makes the launch go straight to the game. The host GameCase started is
		// closed so that the app starts through its launcher instead.
		AdServer server = TestAdServer.serving("500");
		host.close();
		host.launch();
		assertTrue(host.await(() -> host.front() instanceof SuperKing, 5));
		host.key(KeyEvent.KEYCODE_BACK);
		host.key(KeyEvent.KEYCODE_BACK);
		// Two back presses still show only one exit dialog.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		host.press("Cancel");
		assertNull(host.dialog());
		assertFalse(GameDoc.bExitMsgOn);

		host.key(KeyEvent.KEYCODE_BACK);
		// Serving images before Yes makes leaving the game open the ad activity. The director then
		// runs no scene, and the server sees at least a second request.
		server.setType("image");
		host.press("Yes");
		assertTrue(host.front() instanceof EvsalinAdStart);
		assertEquals("(no scene)\n", frame());
		assertTrue(host.await(() -> server.requests.size() >= 2, 5));
	}

	@Test
	public void volumeKeysStepMusicVolumeOnRelease() {
		AudioManager audio = (AudioManager) host.front().getSystemService(Context.AUDIO_SERVICE);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		// A key-down alone leaves the volume as it was. host.key steps it by one in each
		// direction.
		host.front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		host.key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		host.key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
