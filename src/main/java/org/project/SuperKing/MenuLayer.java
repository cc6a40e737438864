/*
 * Builds the main menu screen. It discards any GameLayer left in GameDoc.gl, starts the looping
 * theme, and lays out a background, a title that sways sideways forever, and one menu with a play
 * button, music and effect mute toggles and a more-games button. Play creates a fresh GameLayer,
 * stores it in GameDoc.gl and swaps it in. The toggles flip the shared GameDoc mute flags that
 * GameLayer's pause menu also reads.
 */
package org.project.SuperKing;

import android.content.Intent;
import android.net.Uri;

import com.nordedex.spacehop_raw.R;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.menus.CCMenuItemToggle;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.project.Common.Macros;

public class MenuLayer extends CCLayer
{
	CCLabel m_lblScore = null;

	public MenuLayer()
	{

		// Removes the previous game screen's children and clears the shared reference, so a later
		// Play builds a new one.
		if (GameDoc.gl != null)
		{
			GameDoc.gl.removeAllChildren(true);
			GameDoc.gl = null;
		}
		
		SoundManager
			.sharedSoundManager().playSound(R.raw.a_theme_loop);

		CCSprite sprtBackground = new CCSprite("menu_back.png");
		Macros.LOCATE_NODE_CENTER(this, sprtBackground);

		CCSprite sprtTitle = new CCSprite("title.png");
		sprtTitle.setScale(0.55f);
		Macros.LOCATE_NODE_RATIO(this, sprtTitle, 0.37f, 0.62f);
		// Moves 20 logical units right, then back, over half a second each, so the title ends each
		// cycle where it started.
		sprtTitle.runAction(CCRepeatForever.action(CCSequence.actions(CCMoveBy
				.action(0.5f, Macros
						.LOGICAL_TO_REAL(CGPoint.make(20, 0))), CCMoveBy
				.action(0.5f, Macros
						.LOGICAL_TO_REAL(CGPoint.make(-20, 0))))));

		CCMenuItemImage btnPlay = CCMenuItemImage.item("play_nor.png",
				"play_nor.png", this, "onPlay");
		Macros.LOCATE_NODE_RATIO(btnPlay, 0.3f, 0.17f);

		CCMenuItemToggle btnSound = CCMenuItemToggle.item(
				this,
				"onSound",
				CCMenuItemImage.item("music_nor.png", "music_sel.png"),
				CCMenuItemImage.item("music_sel.png", "music_nor.png"));
		Macros.LOCATE_NODE_RATIO(btnSound, 0.08f, 0.17f);
		// Index 1 when muted, so the toggle matches the shared flag on entry.
		btnSound.setSelectedIndex((GameDoc.m_bSoundMute == true) ? 1 : 0);

		CCMenuItemToggle btnEffect = CCMenuItemToggle.item(
				this,
				"onEffect",
				CCMenuItemImage.item("sound_nor.png", "sound_sel.png"),
				CCMenuItemImage.item("sound_sel.png", "sound_nor.png"));
		Macros.LOCATE_NODE_RATIO(btnEffect, 0.52f, 0.17f);
		btnEffect.setSelectedIndex((GameDoc.m_bEffectMute == true) ? 1 : 0);

		CCMenuItemImage btnMoreGames = CCMenuItemImage.item(
				"btn_more_games.png", "btn_more_games.png", this,
				"onMoreGames");
		Macros.LOCATE_NODE_RATIO(btnMoreGames, 0.92f, 0.92f);

		CCMenu menu = CCMenu.menu(btnPlay, btnSound, btnEffect, btnMoreGames);
		// With the menu at the origin, each item's ratio position is taken in screen terms.
		menu.setPosition(0, 0);
		addChild(menu);

	}

	public void onPlay(Object pSender)
	{
		SoundManager._sharedSoundManager.playEffect(R.raw.buttonclick1);
		// Stored in GameDoc.gl so the next MenuLayer can tear it down.
		GameDoc.gl = new GameLayer();
		Macros.REPLACE_LAYER(this, GameDoc.gl);
	}

	public void onSound(Object pSender)
	{
		SoundManager._sharedSoundManager.playEffect(R.raw.buttonclick1);
		GameDoc.m_bSoundMute = !GameDoc.m_bSoundMute;
		SoundManager.sharedSoundManager().setMute(GameDoc.m_bSoundMute);
	}

	public void onEffect(Object pSender)
	{
		SoundManager._sharedSoundManager.playEffect(R.raw.buttonclick1);
		GameDoc.m_bEffectMute = !GameDoc.m_bEffectMute;
		SoundManager.sharedSoundManager().setEffectMute(
				GameDoc.m_bEffectMute);
	}

	public void onMoreGames(Object pSender)
	{
		SoundManager._sharedSoundManager.playEffect(R.raw.buttonclick1);
		// Opens the store's developer page through an ACTION_VIEW intent started from the activity
		// hosting the cocos2d director.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri
				.parse("https://play.google.com/store/apps/developer?id=Example%20Games&hl=en"));
		CCDirector.sharedDirector().getActivity().startActivity(intent);
	}
}
