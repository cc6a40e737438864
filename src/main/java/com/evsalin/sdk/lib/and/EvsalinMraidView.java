package com.evsalin.sdk.lib.and;

import android.content.Context;
import android.os.Handler;

/**
 * The rich-media banner. It loads the ad's markup in an EvsalinImageView, which takes its place in
 * the ad view once loaded, gives interstitials their close button and treats a tap as a click.
 */
class EvsalinMraidView
{
	private Context mContext;
	private EvsalinViewCallback mCallbackListener;
	private Handler mLoadCompleteH;
	private EvsalinView.AnimationEndListener mAnimationListener;
	private EvsalinView mAdmView;
	/**
	 * Only the debug log reads this here; it stays 2 until setAdType changes it.
	 */
	private int mAdType = 2;

	public EvsalinMraidView(Context context, EvsalinViewCallback callbackListener, Handler loadingCompletedHandler, EvsalinView.AnimationEndListener animationListener, EvsalinView adView)
	{
		mContext = context;
		mCallbackListener = callbackListener;
		mLoadCompleteH = loadingCompletedHandler;
		mAnimationListener = animationListener;
		mAdmView = adView;
	}

	public void setAdType(int iAdType)
	{
		mAdType = iAdType;
	}

	public void loadAd(EvsalinAd ad)
	{
		EvsalinUtil.logMessage(null, android.util.Log.DEBUG, "Loading rich media ad of type " + mAdType);
		// The new view is not kept in a field, so nothing in this class can reach it once loading
		// starts.
		new EvsalinImageView(mContext, 0, 0, ad, mLoadCompleteH, mAnimationListener, mAdmView);
	}
}
