/*
 * Wraps the cocos2d SoundEngine for looping music and one-shot effects. A shared instance is
 * created lazily, and its constructor applies the mute flag and the saved volumes from
 * GameSetting. initialize preloads the theme and effects, and release stops and frees them. The
 * play methods check GameDoc's mute flags before each call.
 */
package org.project.SuperKing;

import com.nordedex.spacehop_raw.R;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.sound.SoundEngine;

public class SoundManager {
	
	/**
	 * Holds the instance only after sharedSoundManager has run; code that reads this field
	 * directly gets null before then.
	 */
	public static SoundManager _sharedSoundManager = null;
	public static SoundManager sharedSoundManager() {
		if (_sharedSoundManager == null)
			_sharedSoundManager = new SoundManager();
		
		return _sharedSoundManager;
	}
	public static void initialize() {
		SoundEngine.sharedEngine().preloadSound(CCDirector.sharedDirector().getActivity(), R.raw.a_theme_loop);
		// Every effect resource ID from buttonclick1 up to jump3 is preloaded. This only works if
		// those raw resources have consecutive IDs.
		for(int iResID = R.raw.buttonclick1; iResID<=R.raw.jump3; iResID++)
			SoundEngine.sharedEngine().preloadEffect(CCDirector.sharedDirector().getActivity(),iResID);
		
	}
	public static void release() {		
		// Nothing is stopped or freed unless an instance was created.
		if (_sharedSoundManager != null) {
			SoundEngine.sharedEngine().stopSound();
			SoundEngine.sharedEngine().realesAllSounds();
		}
	}
	
	public SoundManager() {
		setMute(GameDoc.m_bSoundMute);
		// This runs after setMute, so the saved volume is the one left in the engine.
		setSoundVolume(GameSetting.getFloatValue("SOUND_VOLUME", 1.0f));
		setEffectVolume(GameSetting.getFloatValue("EFFECT_VOLUME", 1.0f));
	}
	
	
	public void playSound(int soundId)
	{
		if(GameDoc.m_bSoundMute == false)
			SoundEngine.sharedEngine().playSound(CCDirector.sharedDirector().getActivity(), soundId,true);
	}
	
	public void stopSound()
	{
		// Pauses rather than stops, like pauseMusic; stopMusic is the call that stops.
		SoundEngine.sharedEngine().pauseSound();
	}
	public void stopMusic()
	{
		SoundEngine.sharedEngine().stopSound();
	}

	public void pauseMusic() {
		SoundEngine.sharedEngine().pauseSound();
	}


	public void resumeMusic() {
		SoundEngine.sharedEngine().resumeSound();
	}	
	
	public void setSoundVolume(float fVolume ) {
		SoundEngine.sharedEngine().setSoundVolume(fVolume);
	}
	public void setMute(boolean bMute) {		
		// Muting is done as volume 0 against full volume 1, which replaces any saved volume.
		if(bMute)
			SoundEngine.sharedEngine().setSoundVolume(0.0f);
		else
			SoundEngine.sharedEngine().setSoundVolume(1.0f);
	}
	public boolean isMute() {
		return SoundEngine.sharedEngine().isMute();
	}
	
	public void setEffectMute (boolean bMute) {
		if(bMute)
			setEffectVolume(0.0f);
		else
			setEffectVolume(1.0f);
	}
	public void playEffect(int effectId) {
		if(GameDoc.m_bEffectMute == false)
			SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector().getActivity(), effectId);
	}
	public void setEffectVolume(float fVolume ) {
		SoundEngine.sharedEngine().setEffectsVolume(fVolume);
	}
	
}
