package com.evsalin.sdk.lib.and;

/**
 * Listener for what an EvsalinView does; set once through
 * EvsalinView.setEvsalinViewCallbackListener and shared by every view.
 */
public interface EvsalinViewCallback {
	public void onAdmCompleted();

	/**
	 * succeed tells whether the load worked. The view is passed because one listener serves every
	 * view.
	 */
	public void onAdmAdLoaded(boolean succeed, EvsalinView mEvsalinView);

	public void onAdmException(Exception exception);

	public void onAdmIllegalHttpStatusCode(int statusCode, String errorMessage);

	public void onAdmAdClicked();

	public void onAdmApplicationPause();

	public void onAdmApplicationResume();

	public void onAdmErrorNoNetwork();
}
