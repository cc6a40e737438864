package org.project.SuperKing;

import android.content.Intent;

import host.Host;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.types.CGPoint;
import org.junit.After;
import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts SuperKing as the launcher does, on the phone the start plays, from a fresh game state.
 */
public abstract class GameCase {
	protected Host host;

	@Before
	public void startGame() {
		// GameDoc and SoundManager keep static state, so the round, mutes and scores are reset
		// before each test.
		GameDoc.gl = null;
		GameDoc.bMsgOn = GameDoc.bExitMsgOn = false;
		GameDoc.m_bSoundMute = GameDoc.m_bEffectMute = false;
		GameDoc.m_nTotalScore = GameDoc.m_nTotalCombo = 0;
		SoundManager._sharedSoundManager = null;
		host = new Host();
		host.start(new Intent(host.app, SuperKing.class));
	}

	@After
	public void endGame() {
		host.close();
	}

	protected String frame() {
		return CCDirector.sharedDirector().describeFrame();
	}

	protected void toMenu() {
		// 2.2 seconds passes the logo and splash into the menu. The theme music is dropped so
		// tests see only their own sounds.
		host.run(2.2, false);
		host.takeSounds();
	}

	protected void toRound() {
		toMenu();
		// The play button.
		host.tap(240, 398);
		host.run(0.05, false);
		host.takeSounds();
	}

	protected PlayLayer play() {
		return ReflectionHelpers.getField(GameDoc.gl, "m_playLayer");
	}

	protected PlayerSprite king() {
		return ReflectionHelpers.getField(play(), "m_sprtPlayer");
	}

	/** The king, flying, reaches the actor at that index in the play layer's list. */
	protected void flyTo(int index) {
		PlayerSprite king = king();
		// Puts the king, flying at rest, on the actor's position, so the collision scan counts it
		// as reached without simulating the flight.
		king.m_ksState = KING_STATE.KS_Fly1;
		king.isRealFly = true;
		king.m_ptVelocity = CGPoint.zero();
		king.setPosition(play().m_Actors.get(index).getPosition());
		play().scanCollige(0);
	}
}
