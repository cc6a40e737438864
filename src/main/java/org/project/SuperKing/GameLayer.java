/*
 * Runs one play session on screen: it builds a play layer, score and combo labels, a pause button,
 * a pause menu, a game-over panel and a help panel, then advances the play layer every frame
 * through the scheduled onStep. A GameState value drives updateButtons, which enables or disables
 * the pause button and shows or hides the gray screen and overlays. onPause, onResume, onGameOver
 * and onReplay change that state and pause, resume or tear down the scheduler, actions and touch
 * for this layer and its direct children. Session totals and mute flags live in static GameDoc
 * fields shared with the menu screen, and GameDoc.bMsgOn marks that the pause menu is open.
 */
package org.project.SuperKing;

import com.nordedex.spacehop_raw.R;

import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.menus.CCMenuItemToggle;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.project.Common.Macros;

public class GameLayer extends CCLayer
{
	/**
	 * Starts as STATE_NON_PLAYING, but start() moves it to STATE_PLAYING before the constructor
	 * returns.
	 */
	private GameState m_GameState = GameState.STATE_NON_PLAYING;

	private PlayLayer m_playLayer = null;

	private GameOverLayer m_gameOverLayer = null;

	private CCSprite m_sprtGrayScreen = null;

	private CCSprite m_sprtLevelFail_ = null;

	private CCSprite m_sprtTutorial = null;

	private HelpLayer m_HelpLayer = null;

	/**
	 * Holds resume, main menu, replay, help and the two mute toggles; it stays hidden with touch
	 * off except while paused.
	 */
	CCMenu m_menuPause = null;

	/**
	 * Holds only the pause button; onPause hides it while the pause menu is open, and onResume,
	 * onReplay and gotoMenu show it again.
	 */
	CCMenu menuTop = null;

	CCMenuItemImage m_btnPause = null;

	public GameLayer()
	{
		// Building and starting happen together, so a new GameLayer is already scheduled and in
		// STATE_PLAYING.
		start();
	}

	/**
	 * The z-orders stack the screen from the play layer (10) through the gray cover (20) and
	 * game-over panel (70) to the help panel (150), which sits above the pause menu (30) and pause
	 * button (50) added later in createButtons.
	 */
	public void createSprites()
	{
		m_playLayer = new PlayLayer(this);
		m_playLayer.setPosition(0, 0);
		addChild(m_playLayer, 10);

		m_sprtGrayScreen = CCSprite.sprite("blackpaddle.png");
		Macros.LOCATE_NODE_CENTER(m_sprtGrayScreen);
		addChild(m_sprtGrayScreen, 20);
		m_sprtGrayScreen.setVisible(false);

		m_gameOverLayer = new GameOverLayer(this);
		m_gameOverLayer.setPosition(0, 0);
		addChild(m_gameOverLayer, 70);
		// setIsActive(false) already fills the panel labels from m_playLayer.m_nScore, so the play
		// layer must be created before this point.
		m_gameOverLayer.setIsActive(false);

		m_HelpLayer = new HelpLayer(this);
		m_HelpLayer.setPosition(0, 0);
		addChild(m_HelpLayer, 150);
		m_HelpLayer.setIsActive(false);
	}

	CCLabel m_lblScore;

	CCLabel m_lblTest_;

	CCLabel m_lblTipCombo;

	CCLabel m_lblCombos_;

	CCLabel m_lblTipAddScore;

	public void createNotifications()
	{

		m_lblScore = Macros.MAKE_LABEL("Score: 0", Macros.font_name,
				CCLabel.TextAlignment.LEFT, 22, ccColor3B.ccWHITE);
		// The anchor is at the left middle, so the label grows to the right as the score gains
		// digits.
		m_lblScore.setAnchorPoint(0, 0.5f);
		Macros.LOCATE_NODE(m_lblScore, 50, 423);
		addChild(m_lblScore, 15);

		// Both tip labels start as a single space, so nothing shows until showEarnScore fills them
		// in and fades them.
		m_lblTipCombo = Macros.MAKE_LABEL(" ", Macros.font_name, 24, ccColor3B
				.ccc3(153, 255, 0));
		Macros.LOCATE_NODE_RATIO(m_lblTipCombo, 0.75f, 0.8f);
		addChild(m_lblTipCombo, 15);

		m_lblTipAddScore = Macros.MAKE_LABEL(" ", Macros.font_name, 24,
				ccColor3B.ccc3(153, 255, 0));
		Macros.LOCATE_NODE_RATIO(m_lblTipAddScore, 0.75f, 0.7f);
		addChild(m_lblTipAddScore, 15);

	}

	/**
	 * cocos2d finds each selector string as a public method on its target that takes the sender
	 * Object, so these strings must stay in step with the onResume, onSound and other method
	 * names.
	 */
	public void createButtons()
	{
		CCMenuItemImage btnResume1 = CCMenuItemImage.item("resume_nor.png",
				"resume_nor.png", this, "onResume");
		Macros.CORRECT_SCALE(btnResume1);

		CCMenuItemImage btnMenu1 = CCMenuItemImage.item("menu_nor.png",
				"menu_nor.png", this, "onMainMenu");
		Macros.CORRECT_SCALE(btnMenu1);

		CCMenuItemImage btnReplay1 = CCMenuItemImage.item("replay_nor.png",
				"replay_nor.png", this, "onReplay");
		Macros.CORRECT_SCALE(btnReplay1);

		CCMenuItemImage btnhelp1 = CCMenuItemImage.item("help_nor.png",
				"help_nor.png", this, "onHelp");
		Macros.CORRECT_SCALE(btnhelp1);

		CCMenuItemToggle btnSound = CCMenuItemToggle.item(
				this,
				"onSound",
				CCMenuItemImage.item("music_nor copy.png",
						"music_sel copy.png"),
				CCMenuItemImage.item("music_sel copy.png",
						"music_nor copy.png"));
		// Index 1 shows the swapped image pair, so a muted state opens with the music toggle
		// already flipped.
		btnSound.setSelectedIndex((GameDoc.m_bSoundMute == true) ? 1 : 0);

		CCMenuItemToggle btnEffect = CCMenuItemToggle.item(
				this,
				"onEffect",
				CCMenuItemImage.item("sound_nor copy.png",
						"sound_sel copy.png"),
				CCMenuItemImage.item("sound_sel copy.png",
						"sound_nor copy.png"));

		{

			float yTop = 80.0f;
			float xCenter = 0;

			// Pause menu buttons are stacked vertically from the top
			float x = xCenter, y = yTop, yd = 65.0f;

			// With yTop 80 and a step of 65, the four buttons land at y 80, 15, -50 and -115
			// relative to the menu's origin.
			Macros.LOCATE_NODE(btnResume1, x, y);
			y -= yd;
			Macros.LOCATE_NODE(btnMenu1, x, y);
			y -= yd;
			Macros.LOCATE_NODE(btnReplay1, x, y);
			y -= yd;
			Macros.LOCATE_NODE(btnhelp1, x, y);
			y -= yd;

			// The two mute toggles sit side by side below the stack, 72 units either side of x 0
			// at y -180.
			Macros.LOCATE_NODE(btnSound, 72, -180);
			Macros.LOCATE_NODE(btnEffect, -72, -180);
			btnEffect.setSelectedIndex(GameDoc.m_bEffectMute == true ? 1 : 0);
			Macros.CORRECT_SCALE(btnSound);

			Macros.CORRECT_SCALE(btnEffect);
		}
		// Create the menu with our menu items
		m_menuPause = CCMenu.menu(btnResume1, btnMenu1, btnReplay1, btnhelp1,
				btnSound, btnEffect);
		// Placing the menu at the screen center makes the item offsets above relative to that
		// center.
		Macros.POSITION_NODE(m_menuPause, Macros.m_ptCenter);
		addChild(m_menuPause, 30);
		m_menuPause.setVisible(false);

		m_btnPause = CCMenuItemImage.item("pause_nor.png", "pause_nor.png",
				this, "onPause");
		Macros.CORRECT_SCALE(m_btnPause);
		menuTop = CCMenu.menu(m_btnPause);
		// Converts the logical point (735, 430) to real coordinates before placing the pause
		// button.
		menuTop.alignItemsHorizontally(Macros.LOGICAL_TO_REAL_Y(20.0f));
		menuTop.setPosition(Macros.LOGICAL_TO_REAL_X(735.0f),
				Macros.LOGICAL_TO_REAL_Y(430.0f));
		addChild(menuTop, 50);

	}

	public void updateScore(int c)
	{
		// The text comes from m_playLayer.m_nScore; for example, a score of 40 shows "Score: 40".
		m_lblScore.setString("Score: " + String.valueOf(m_playLayer.m_nScore));
	}

	public void showEarnScore(int addScore)
	{
		// The combo count comes from the play layer and the bonus from the argument; for example,
		// combo 3 and addScore 30 show "3 COMBO" and "+30".
		m_lblTipCombo.setString(String.format("%d COMBO", m_playLayer.m_nCombo));
		m_lblTipAddScore.setString(String.format("+%d", addScore));

		// Opacity is reset to 0 and the running fades stopped before each fade, so a new combo
		// restarts the one-second fade-in and one-second fade-out from transparent.
		m_lblTipCombo.setOpacity(0);
		m_lblTipAddScore.setOpacity(0);
		m_lblTipCombo.stopAllActions();
		m_lblTipAddScore.stopAllActions();

		m_lblTipAddScore.runAction(CCSequence.actions(CCFadeIn.action(1.0f),
				CCFadeOut.action(1.0f)));
		m_lblTipCombo.runAction(CCSequence.actions(CCFadeIn.action(1.0f),
				CCFadeOut.action(1.0f)));

	}

	/**
	 * updateButtons touches the pause button, gray screen, overlays and pause menu, so all three
	 * create steps must run first. onReplay calls this again after end() has removed every child,
	 * which rebuilds the whole screen and resets the session totals.
	 */
	public void start()
	{
		createSprites();
		createNotifications();
		createButtons();

		startAllTimer();

		// Zeroing the totals here means a replay starts with a fresh combo count and total.
		GameDoc.m_nTotalScore = 0;
		GameDoc.m_nTotalCombo = 0;

		m_GameState = GameState.STATE_NON_PLAYING;
		updateButtons();

		gameStartFunc();
	}

	/**
	 * updateButtons enables the pause button before the play layer starts.
	 */
	public void gameStartFunc()
	{
		m_GameState = GameState.STATE_PLAYING;
		updateButtons();
		m_playLayer.startPlay();
	}

	public void startAllTimer()
	{
		// cocos2d calls onStep(float) each frame, which passes the frame delta on to the play
		// layer.
		schedule("onStep");
		setIsTouchEnabled(true);

	}

	public void onStep(float ftInterval)
	{
		m_playLayer.onStep(ftInterval);
	}

	/**
	 * Pauses this layer and each direct child, but not deeper nodes, and turns off touch on this
	 * layer and the play layer. resumeAllTimer undoes exactly these steps.
	 */
	private void pauseAllTimer()
	{
		pauseSchedulerAndActions();
		for (CCNode child : children_)
			child.pauseSchedulerAndActions();
		setIsTouchEnabled(false);
		m_playLayer.setIsTouchEnabled(false);
	}

	private void resumeAllTimer()
	{
		resumeSchedulerAndActions();
		for (CCNode child : children_)
			child.resumeSchedulerAndActions();

		setIsTouchEnabled(true);
		m_playLayer.setIsTouchEnabled(true);
	}

	/**
	 * Stops and unschedules this layer and each direct child before removing them with cleanup, so
	 * no scheduled onStep or running fade reaches a removed node. The fields still point at the
	 * removed nodes until start() assigns new ones.
	 */
	private void end()
	{
		stopAllActions();
		unscheduleAllSelectors();
		for (CCNode child : children_)
		{
			child.stopAllActions();
			child.unscheduleAllSelectors();
		}
		removeAllChildren(true);

		if (m_sprtTutorial != null)
			m_sprtTutorial.setVisible(false);

	}

	/**
	 * NON_PLAYING and PLAYING hide every overlay and differ only in the pause button. PAUSED and
	 * GAMEOVER only disable the button and show the gray screen, leaving the pause menu or
	 * game-over panel to the caller that set the state.
	 */
	public void updateButtons()
	{
		switch (m_GameState)
		{
		case STATE_NON_PLAYING:
			m_btnPause.setIsEnabled(false);
			m_sprtGrayScreen.setVisible(false);
			m_HelpLayer.setIsActive(false);
			m_gameOverLayer.setIsActive(false);
			m_menuPause.setVisible(false);
			m_menuPause.setIsTouchEnabled(false);

			break;
		case STATE_PLAYING:
			m_btnPause.setIsEnabled(true);
			m_sprtGrayScreen.setVisible(false);
			m_HelpLayer.setIsActive(false);
			m_gameOverLayer.setIsActive(false);
			m_menuPause.setVisible(false);
			m_menuPause.setIsTouchEnabled(false);
			break;
		case STATE_PAUSED:
			m_btnPause.setIsEnabled(false);
			m_sprtGrayScreen.setVisible(true);
			break;
		case STATE_GAMEOVER:
			m_btnPause.setIsEnabled(false);
			m_sprtGrayScreen.setVisible(true);
			break;
		default:
			break;
		}
	}

	public void onGameOver()
	{
		// Adds ten points per total combo to the play score; for example, a score of 120 with 3
		// combos gives 150. The total must be stored before the panel is activated, because
		// setIsActive copies GameDoc.m_nTotalScore into its label at that moment.
		GameDoc.m_nTotalScore = m_playLayer.m_nScore + GameDoc.m_nTotalCombo
				* 10;
		GameDoc.saveUserInfo();

		m_GameState = GameState.STATE_GAMEOVER;
		m_gameOverLayer.setIsActive(true);
		updateButtons();
		pauseAllTimer();
		SoundManager._sharedSoundManager
				.playEffect(R.raw.death1);

	}

	public void onPause(Object pSender)
	{
		// The click plays even when a guard below rejects the tap. bMsgOn blocks a second pause
		// while the menu is open, and after game over pausing is refused.
		SoundManager._sharedSoundManager.playEffect(R.raw.buttonclick1);
		if (GameDoc.bMsgOn == true)
			return;
		if (m_GameState == GameState.STATE_GAMEOVER)
			return;

		GameDoc.bMsgOn = true;
		pauseAllTimer();
		m_GameState = GameState.STATE_PAUSED;
		m_menuPause.setVisible(true);
		m_menuPause.setIsTouchEnabled(true);
		menuTop.setVisible(false);
		menuTop.setIsTouchEnabled(false);
		updateButtons();
		GameDoc.saveUserInfo();

	}

	public void onResume(Object pSender)
	{
		SoundManager._sharedSoundManager.playEffect(R.raw.buttonclick1);
		// Setting PLAYING first lets updateButtons hide the pause menu, gray screen and overlays
		// before the scheduler and touch resume.
		m_GameState = GameState.STATE_PLAYING;
		updateButtons();
		resumeAllTimer();
		GameDoc.bMsgOn = false;
		menuTop.setVisible(true);
		menuTop.setIsTouchEnabled(true);
	}

	public void onReplay(Object pSender)
	{
		SoundManager._sharedSoundManager.playEffect(R.raw.buttonclick1);
		m_GameState = GameState.STATE_NON_PLAYING;
		updateButtons();
		// end() followed by start() rebuilds the whole screen, so the menuTop calls below act on
		// the newly created top menu.
		end();
		start();
		GameDoc.bMsgOn = false;
		menuTop.setVisible(true);
		menuTop.setIsTouchEnabled(true);
	}

	public void onMainMenu(Object pSender)
	{
		// Hands off to showExitMenuScreen on the hosting activity without changing any state here;
		// the cast requires the director's activity to be a SuperKing.
		SuperKing s = (SuperKing) CCDirector.sharedDirector()
				.getActivity();
		s.showExitMenuScreen();
	}

	public void gotoMenu()
	{
		SoundManager._sharedSoundManager.playEffect(R.raw.buttonclick1);
		m_GameState = GameState.STATE_NON_PLAYING;
		updateButtons();
		end();
		GameDoc.bMsgOn = false;
		menuTop.setVisible(true);
		menuTop.setIsTouchEnabled(true);
		// The new MenuLayer's constructor also releases whatever GameDoc.gl still holds.
		Macros.REPLACE_LAYER(this, new MenuLayer());
	}

	public void onAchive(Object pSender)
	{
		SoundManager._sharedSoundManager.playEffect(R.raw.buttonclick1);
		// Hides only the game-over panel; state and timers stay as they are.
		m_gameOverLayer.setIsActive(false);
	}

	public void onHelp(Object pSender)
	{
		SoundManager._sharedSoundManager.playEffect(R.raw.buttonclick1);
		// Turns off the pause menu's touch so taps on the help panel, drawn above it, cannot also
		// hit pause buttons; HelpLayer.onClose turns it back on.
		m_menuPause.setIsTouchEnabled(false);
		m_HelpLayer.setIsActive(true);
	}

	public void onSound(Object pSender)
	{
		SoundManager._sharedSoundManager.playEffect(R.raw.buttonclick1);
		// Flips the shared flag and passes it to the sound manager; the toggle's shown index was
		// set from the same flag in createButtons, so the two stay in step.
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

	/**
	 * Game-over panel drawn on complete_panel.png, with four orange labels and replay and menu
	 * buttons whose target is the parent GameLayer. Tapping them therefore runs GameLayer.onReplay
	 * and onMainMenu.
	 */
	public class GameOverLayer extends CCLayer
	{
		private CCMenu m_menu = null;

		private GameLayer m_parent = null;

		private CCLabel lblScore;

		private CCLabel lblComboBounds;

		private CCLabel lblCombos;

		private CCLabel lblTotalScore;

		public GameOverLayer(GameLayer parent)
		{
			m_parent = parent;

			// This is the logical-to-window size ratio used to scale the label offsets; for
			// example, a logical width twice the window width makes xd 670 and cPoint.x 650.
			CGSize szRealToLogical = CGSize.zero();
			szRealToLogical.width = Macros.m_szLogical.width
					/ Macros.m_szWindow.width;
			szRealToLogical.height = Macros.m_szLogical.height
					/ Macros.m_szWindow.height;

			CCSprite sprtBack = CCSprite.sprite("complete_panel.png");
			Macros.LOCATE_NODE_CENTER(this, sprtBack);

			float xd = 335 * szRealToLogical.width;
			float yd = 55 * szRealToLogical.height;
			CGPoint cPoint = CGPoint.make(325 * szRealToLogical.width, 200
					* szRealToLogical.height);

			int fontSize = 16;
			// Windows narrower than 600 units get 36-point text instead of 16.
			if (Macros.m_szWindow.width < 600)
				fontSize = 36;

			ccColor3B fontColor = ccColor3B.ccORANGE;

			lblScore = Macros.MAKE_LABEL(" ", Macros.font_name,
					CCLabel.TextAlignment.LEFT, fontSize, fontColor);
			// The labels form a two-by-two grid: score and combo bonus in the left column one yd
			// apart, and combo count and total score xd to the right.
			Macros.LOCATE_NODE(sprtBack, lblScore, cPoint.x, cPoint.y);

			lblComboBounds = Macros.MAKE_LABEL(" ", Macros.font_name,
					CCLabel.TextAlignment.LEFT, fontSize, fontColor);
			Macros.LOCATE_NODE(sprtBack, lblComboBounds, cPoint.x, cPoint.y
					- yd);

			lblCombos = Macros.MAKE_LABEL(" ", Macros.font_name,
					CCLabel.TextAlignment.LEFT, fontSize, fontColor);
			Macros.LOCATE_NODE(sprtBack, lblCombos, cPoint.x + xd, cPoint.y);

			lblTotalScore = Macros.MAKE_LABEL(" ", Macros.font_name,
					CCLabel.TextAlignment.LEFT, fontSize, fontColor);
			Macros.LOCATE_NODE(sprtBack, lblTotalScore, cPoint.x + xd,
					cPoint.y - yd);

			CCMenuItemImage btnReplay = CCMenuItemImage.item("replay_nor.png",
					"replay_nor.png", parent, "onReplay");
			CCMenuItemImage btnMenu = CCMenuItemImage.item("menu_nor.png",
					"menu_nor.png", parent, "onMainMenu");
			m_menu = CCMenu.menu(btnReplay, btnMenu);
			m_menu.setPosition(Macros.m_ptCenter.x, 70);
			// The menu sits at the screen-center x and y 70 inside the panel sprite, with its two
			// buttons spaced 240 apart.
			m_menu.alignItemsHorizontally(240);
			sprtBack.addChild(m_menu);

		}

		public void setIsActive(boolean bActive)
		{
			// All four labels are refreshed on every call, whether showing or hiding; the bonus
			// label shows ten per combo, so 3 combos show 30.
			setVisible(bActive);
			m_menu.setIsTouchEnabled(bActive);
			lblScore
					.setString(String.valueOf(m_parent.m_playLayer.m_nScore));
			lblComboBounds.setString(String.valueOf(GameDoc.m_nTotalCombo * 10));
			lblCombos.setString(String.valueOf(GameDoc.m_nTotalCombo));
			lblTotalScore.setString(String.valueOf(GameDoc.m_nTotalScore));
		}
	}

	/**
	 * Full-screen help picture whose close button targets this layer itself, so onClose runs here
	 * and re-enables the parent's pause menu.
	 */
	private class HelpLayer extends CCLayer
	{
		private CCMenu m_menu = null;

		private GameLayer m_parent = null;

		public HelpLayer(GameLayer parent)
		{
			m_parent = parent;

			CCSprite sprtBack = CCSprite.sprite("help1.png");
			Macros.LOCATE_NODE_CENTER(this, sprtBack);

			CCMenuItemImage btnClose = CCMenuItemImage.item("close_def.png",
					"close_def.png", this, "onClose");
			Macros.LOCATE_NODE_RATIO(btnClose, 0.95f, 0.92f);

			m_menu = CCMenu.menu(btnClose);
			// With the menu at the origin, the close button's ratio position near the top-right
			// corner is taken in screen terms.
			m_menu.setPosition(0, 0);
			addChild(m_menu);
		}

		public void setIsActive(boolean bActive)
		{
			setVisible(bActive);
			m_menu.setIsTouchEnabled(bActive);
		}

		public void onClose(Object pSender)
		{
			SoundManager._sharedSoundManager.playEffect(R.raw.buttonclick1);
			setIsActive(false);
			m_parent.m_menuPause.setIsTouchEnabled(true);
		}
	}

	/**
	 * updateButtons reads these values; NON_PLAYING is set briefly in start() and by onReplay and
	 * gotoMenu before teardown.
	 */
	enum GameState
	{
		STATE_NON_PLAYING, STATE_PLAYING, STATE_PAUSED, STATE_GAMEOVER
	};
}
