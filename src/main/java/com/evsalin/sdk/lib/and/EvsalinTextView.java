package com.evsalin.sdk.lib.and;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The text banner. It takes its place in the ad view at once and tells the handler (MAKE_VISIBLE)
 * when it is there; taps reach the ad view, which handles the click.
 */
class EvsalinTextView extends TextView
{
	private EvsalinView.AnimationEndListener mAnimationListener;

	public EvsalinTextView(Context context, String text, int textSize, int textColor, Handler loadingCompletedHandler, EvsalinView.AnimationEndListener animationListener, EvsalinView adView)
	{
		super(context);

		mAnimationListener = animationListener;

		setText(text);
		setTextSize(textSize);
		setTextColor(textColor);
		setGravity(Gravity.CENTER);

		// The view is added before the message is sent, so by MAKE_VISIBLE it is already in the ad
		// view. A null handler skips the message.
		adView.vAddView(this);
		if (loadingCompletedHandler != null)
			loadingCompletedHandler.sendEmptyMessage(EvsalinView.MAKE_VISIBLE);
	}

	/**
	 * Hands the end of an animation on to the listener, if one was given.
	 */
	protected void onAnimationEnd()
	{
		super.onAnimationEnd();

		if (mAnimationListener != null)
			mAnimationListener.onAnimationEnd();
	}
}
