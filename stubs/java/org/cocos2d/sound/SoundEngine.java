// Stand-in for the cocos2d-android engine's audio device (not served by any registry). Nothing is
// heard: it keeps what was preloaded, the music playing and the volumes, and logs each play under the
// tag "SoundEngine" with the raw resource's name and the volume it plays at.
package org.cocos2d.sound;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class SoundEngine {
	private static final SoundEngine shared = new SoundEngine();
	private final Set<Integer> sounds = new HashSet<Integer>(), effects = new HashSet<Integer>();
	private int music = -1;
	private boolean musicPaused;
	private float soundVolume = 1, effectsVolume = 1;

	public static SoundEngine sharedEngine() {
		return shared;
	}

	public void preloadSound(Context ctx, int resId) {
		// Only the id is recorded. The engine loads the music into a media player here.
		sounds.add(resId);
	}

	public void preloadEffect(Context ctx, int resId) {
		// Only the id is recorded. The engine loads the effect into its sound pool here.
		effects.add(resId);
	}

	/** The music already playing goes on; any other starts over. */
	public void playSound(Context ctx, int resId, boolean loop) {
		if (music == resId && !musicPaused)
			return;
		music = resId;
		musicPaused = false;
		Log.i("SoundEngine", "music " + ctx.getResources().getResourceEntryName(resId) + (loop ? " looping" : "")
				+ " at volume " + soundVolume);
	}

	public void pauseSound() {
		if (music != -1)
			musicPaused = true;
	}

	public void resumeSound() {
		musicPaused = false;
	}

	public void stopSound() {
		music = -1;
		musicPaused = false;
	}

	public void setSoundVolume(float volume) {
		soundVolume = volume;
	}

	public boolean isMute() {
		return soundVolume == 0;
	}

	public void playEffect(Context ctx, int resId) {
		Log.i("SoundEngine", "effect " + ctx.getResources().getResourceEntryName(resId) + " at volume " + effectsVolume);
	}

	public void setEffectsVolume(float volume) {
		effectsVolume = volume;
	}

	public void realesAllSounds() {
		sounds.clear();
		effects.clear();
		music = -1;
		musicPaused = false;
	}
}
