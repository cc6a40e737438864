/*
 * A single toggle button that starts or pauses a player reached through MediaPlayerControl and
 * labels itself PLAY or PAUSE. setMediaPlayer must run before show or any click, since both read
 * the player's state, and setAnchorView places the button inside the anchor when it is a
 * ViewGroup.
 */
package com.evsalin.sdk.lib.and;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * The video's controls: one play/pause button over the anchor view that pauses and resumes the
 * player through MediaPlayerControl.
 */
public class EvsalinVideoConView extends Button implements View.OnClickListener
{
	public interface MediaPlayerControl
	{
		void start();
		void pause();
		int getDuration();
		int getCurrentPosition();
		void seekTo(int pos);
		boolean isPlaying();
		int getBufferPercentage();
		boolean canPause();
		boolean canSeekBackward();
		boolean canSeekForward();
		boolean isFullScreen();
		void toggleFullScreen();
	}

	private MediaPlayerControl mPlayer;

	public EvsalinVideoConView(Context context)
	{
		super(context);
		setOnClickListener(this);
		// Stays hidden until show is called.
		setVisibility(View.GONE);
	}

	public void setMediaPlayer(MediaPlayerControl player)
	{
		mPlayer = player;
	}

	public void setAnchorView(View anchor)
	{
		// Added only once, and only when the anchor is a ViewGroup.
		if (getParent() == null && anchor instanceof ViewGroup)
			((ViewGroup) anchor).addView(this);
	}

	public void show()
	{
		updateText();
		setVisibility(View.VISIBLE);
	}

	public void onClick(View v)
	{
		// A playing player that cannot pause keeps playing, and the label is still refreshed from
		// isPlaying.
		if (mPlayer.isPlaying())
		{
			if (mPlayer.canPause())
				mPlayer.pause();
		}
		else
			mPlayer.start();
		updateText();
	}

	private void updateText()
	{
		setText(mPlayer.isPlaying() ? "PAUSE" : "PLAY");
	}
}
