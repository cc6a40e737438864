/*
 * Shows ads inside a FrameLayout. It fetches an ad description as JSON over an HTTP POST on a
 * background thread and builds an EvsalinAd from it. It then posts back to the UI thread through
 * mHandler, where a child view is chosen by the kind of ad: MRAID, VAST video, image or text.
 * Request settings such as app ID, gender, age, ad type, timeout, delay, user agent and the
 * callback listener are static, so every instance shares them. Ad refresh runs on a Timer that is
 * started when the view is attached or gains window focus, and stopped when it is detached, loses
 * focus or has fetching disabled. For ad type 2 a loading view is shown first, and a delayed
 * runnable adds a close button if loading is still under way.
 */
package com.evsalin.sdk.lib.and;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class EvsalinView extends FrameLayout {

	private final int GRADIENT_TOP_ALPHA = 127; // 50% transparent.
	/**
	 * Fraction of the height, measured from the top, where the shine gradient ends; for a 100 px
	 * tall background the gradient covers rows 0 to 73, since 100 * 0.7375 = 73.75 is truncated.
	 */
	private final double GRADIENT_STOP = 0.7375; // From top
	/**
	 * Built once, by the first view that gets past the network checks in the constructor, at full
	 * display size; later views reuse it even if their backgroundColor attribute differs.
	 */
	private static BitmapDrawable sTextBannerBackground;

	private Context mContext;

	/**
	 * Written by the request thread and read on the UI thread through mUpdateResults; null until
	 * the first response with status 200 parses.
	 */
	private EvsalinAd mCurrentAd = null;
	private EvsalinMraidView mMraidView;

	private int mTextColor = Color.WHITE;
	private int mBackgroundColor = Color.TRANSPARENT;
	/**
	 * Used as both the first delay and the period of the refresh timer; 0 means no timer is
	 * scheduled.
	 */
	private int mSecondsToRefreshAd = 45;

	/**
	 * An empty or null age or gender is left out of the request; sAppID is always sent as
	 * "admaid".
	 */
	private static String sGender = "";
	private static String sAge = "";
	private static String sAppID = "";

	/**
	 * Static, so setAdType or an "adtype" attribute on one view changes it for all views; the
	 * value 2 selects screen-sized banners and the loading view.
	 */
	private static int mAdType = 2;

	/**
	 * Seconds between showing the loading view and running rTimeOut; 15 gives a 15000 ms delay.
	 */
	private static int mTimeOut = 15; // seconds
	private static String sUserAgent = "";
	public static int iAdInternalTimeout = 10;
	/**
	 * Seconds the request thread sleeps before building its request; 0 or less skips the sleep.
	 */
	private static int iAdLoadDelay = 0;
	/**
	 * Overwritten by each constructed view, so it holds the display width seen by the most recent
	 * one.
	 */
	public static int iWidth = 0;

	/**
	 * Read only by createAnimation; any value other than "fade", "left_to_right" or "top_down"
	 * yields no animation.
	 */
	private String mAnimationType = "left_to_right";
	private int mTextSize = 18;
	/**
	 * Pixel sizes are what onMeasure reports; the Dp pair is passed to the image and video views;
	 * both pairs are rewritten by calculateBannerDimensions.
	 */
	private int mBannerHeight = 320;
	private int mBannerWidth = 320;
	private int mBannerHeightDp = 320;
	private int mBannerWidthDp = 320;

	/**
	 * Last sizes from onMeasure; while both are 0 the request substitutes the display size.
	 */
	private int mParentWidth = 0;
	private int mParentHeight = 0;

	/**
	 * Non-null only while a refresh is scheduled; created and cleared under the view's lock in
	 * onViewCallback.
	 */
	private Timer mAdTimer = null;
	private Thread mRequestThread;
	/**
	 * These match View.VISIBLE (0) and View.GONE (8) and are used as message codes for mHandler,
	 * next to ANIMATION_COMPLETE (2).
	 */
	public static final int MAKE_VISIBLE = 0;
	public static final int MAKE_GONE = 8;

	/**
	 * Display density scale factor, set in initParameters and used to convert between pixels and
	 * dp.
	 */
	private float mDp;
	/**
	 * Filled by vGetSettings; if telephony access throws, all three stay empty and are sent empty.
	 */
	private String sIMEI = "";
	private String sMCC = "";
	private String sMNC = "";
	/**
	 * True while the most recently added child is a loading view; rTimeOut checks it to decide
	 * whether to show the close button.
	 */
	private boolean bIsLoading = false;
	/**
	 * Stays false when no AttributeSet is given; with attributes present but no "mraid" entry it
	 * becomes true.
	 */
	private boolean mIsMraidSupported;
	Display display;
	private String sConnType = "";
	/**
	 * Bound to the thread that constructs the view, so every message below runs there, even when
	 * sent from the request thread or a child view.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MAKE_VISIBLE:
				setVisibility(View.VISIBLE);
				break;
			case MAKE_GONE:
				vRemoveOldViews();
				setVisibility(View.GONE);
				break;
			case ANIMATION_COMPLETE:
				vRemoveOldViews();
				break;
			}
		}
	};

	private static EvsalinViewCallback mCallbackListener = null;
	private Drawable mInitialBackground = null;
	private List<View> mOldViews = new ArrayList<View>();
	private static final int ANIMATION_COMPLETE = 2;
	/**
	 * Handed to every child view; it forwards the end of an animation through mHandler so old
	 * views are removed on the handler's thread.
	 */
	private final AnimationEndListener mAnimationListener = new AnimationEndListener() {
		public void onAnimationEnd() {

			mHandler.sendEmptyMessage(ANIMATION_COMPLETE);

		}
	};

	/**
	 * Sets, if the ads should be fetched from the internet automatically.
	 */
	private boolean mFetchAdsEnabled = true;
	/**
	 * Assigned in the instance initializer near the end of the class, which runs before the
	 * constructor body, so it is non-null by the time vShowLoadingView posts it.
	 */
	private Runnable rTimeOut;

	public interface AnimationEndListener {
		public void onAnimationEnd();
	}

	// Constructor
	public EvsalinView(Context context, AttributeSet attrs) {
		// The view starts GONE; it only becomes visible when a MAKE_VISIBLE message arrives or a
		// caller sets it.
		super(context, attrs);
		mContext = context;
		bIsLoading = false;
		display = ((WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		iWidth = display.getWidth();

		EvsalinUtil.logMessage(null, Log.DEBUG, "** Constructor for view called **");
		setVisibility(View.GONE);
		setBackgroundColor(Color.BLACK);

		// When offline, the listener is told and setup stops here: attributes are not read and no
		// request starts, though the default 45 second timer is still scheduled once the view is
		// attached.
		sConnType = EvsalinUtil.getNetwork(getContext());

		if (sConnType.equals("offline")) {
			// No connection
			if (mCallbackListener != null) {
				mCallbackListener.onAdmErrorNoNetwork();
			}
		} else {

			// Both checks throw, so inflating this view in a layout fails outright when the
			// permission or the activity declaration is missing.
			if (!EvsalinUtil.checkPermissionGranted("android.permission.INTERNET", context)) {
				EvsalinUtil.logMessage(null, Log.DEBUG, " *** ----------------------------- *** ");
				EvsalinUtil.logMessage(null, Log.DEBUG, " *** Missing internet permissions! *** ");
				EvsalinUtil.logMessage(null, Log.DEBUG, " *** ----------------------------- *** ");
				throw new IllegalArgumentException("Missing internet permission!");
			}

			if (!EvsalinUtil.checkForBrowserDeclaration(getContext())) {
				EvsalinUtil.logMessage(null, Log.DEBUG, " *** ----------------------------- *** ");
				EvsalinUtil.logMessage(null, Log.DEBUG,
						" *** You must declare the activity com.evsalin.sdk.lib.and.EvsalinActivity in your manifest! *** ");
				EvsalinUtil.logMessage(null, Log.DEBUG, " *** ----------------------------- *** ");
				throw new IllegalArgumentException("Missing Activity declaration!");
			}

			// Must run before the background is generated and before the first request, since it
			// sets the background color, ad type, MRAID flag, density and banner size that those
			// steps read.
			initParameters(attrs);

			DisplayMetrics aDM = context.getApplicationContext().getResources().getDisplayMetrics();
			EvsalinUtil.logMessage(null, Log.DEBUG,
					"Display values: Width = " + aDM.widthPixels + " ; Height = " + aDM.heightPixels);

			// Store a reference to our original background.
			mInitialBackground = getBackground();

			Rect backgroundBounds = new Rect(0, 0, aDM.widthPixels, aDM.heightPixels);
			// A second view constructed later skips this, so its own background color never
			// reaches the shared text background.
			if (sTextBannerBackground == null) {
				sTextBannerBackground = generateBackgroundDrawable(backgroundBounds, mBackgroundColor, 0x00FFFFFF);
			}

			setClickable(true);
			setFocusable(true);
			setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
			// Runs before the request is started so the carrier fields are filled by the time the
			// request thread reads them.
			vGetSettings();

			// Start downloading ad straight away.
			if (mRequestThread == null || !mRequestThread.isAlive()) {
				requestNewAd(false);
			}

			// For ad type 2 the loading view is created straight after the request thread starts,
			// and the close button timeout is armed.
			if (mAdType == 2) {
				vShowLoadingView();
			}
		}
	}

	public EvsalinView(Context context) {
		this(context, null);
		mContext = context;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		EvsalinUtil.logMessage(null, Log.DEBUG, "onTouchEvent(MotionEvent event) fired");

		// Every touch is consumed; the one that ends a tap is forwarded to the current ad. With no
		// ad it is consumed silently.
		if (mCurrentAd != null && event.getAction() == MotionEvent.ACTION_UP) {
			mCurrentAd.handleClick();
		}
		return true;
	}

	/**
	 * Any exception leaves the fields unchanged: no permission, a null operator string, or one
	 * shorter than 3 characters. An operator "12345" gives MCC "123" and MNC "45"; an operator of
	 * exactly 3 characters gives an empty MNC.
	 */
	private void vGetSettings() {
		try {

			TelephonyManager telMgr = (TelephonyManager) getContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			sIMEI = telMgr.getDeviceId();
			sMCC = telMgr.getSimOperator().substring(0, 3);
			sMNC = telMgr.getSimOperator().substring(3);
		} catch (Exception e) {

		}

	}

	/**
	 * Runs on the handler thread via mUpdateResults after each successful response.
	 */
	private void vRefreshView() {
		if (mCurrentAd != null) {

			// After handling render type "na", execution still continues into the view selection
			// below and reports success.
			if (mCurrentAd.getRenderType().equals("na")) {
				if (mCallbackListener != null) {
					mCallbackListener.onAdmCompleted();
				}
				setFetchingAdsEnabled(false);
				vRemoveOldViews();
			}

			// Order of checks decides the view: MRAID first, then VAST video, then markup-loadable
			// ads, then any non-zero ad type as an image; only ad type 0 falls through to the text
			// banner.
			if (mCurrentAd.isMraid()) {
				vShowMraidView();
			} else if (mCurrentAd.isVastVideo()) {
				vShowVastVideoView();
			} else if (mCurrentAd.isLoaddableViaMarkup()) {
				vShowImageView();
			} else if (mAdType != 0) {
				vShowImageView();
			} else {
				vShowTextView();
			}
			notifyListener(true);
		} else {
			// No current ad
			removeAllViews();
			notifyListener(false);
			setVisibility(View.GONE);
		}
	}

	private void vShowLoadingView() {
		new EvsalinLoadingView(getContext().getApplicationContext(), mHandler,
				mAnimationListener, this);
		EvsalinUtil.logMessage(null, Log.DEBUG, "Loading View");
		// The timeout only adds a close button if bIsLoading is still true when it fires, meaning
		// no other view has replaced the loading view.
		mHandler.postDelayed(rTimeOut, mTimeOut * 1000L);
	}

	private void vShowMraidView() {
		EvsalinUtil.logMessage(null, Log.DEBUG, "Add rich media banner");
		// Create the MRAID view.
		setFetchingAdsEnabled(false);
		mMraidView = new EvsalinMraidView(getContext().getApplicationContext(), mCallbackListener, mHandler,
				mAnimationListener, this);
		mMraidView.setAdType(mAdType);
		mMraidView.loadAd(mCurrentAd);
	}

	private void vShowImageView() {
		EvsalinUtil.logMessage(null, Log.DEBUG, "Add image banner");
		new EvsalinImageView(getContext().getApplicationContext(), mBannerWidthDp,
				mBannerHeightDp, mCurrentAd, mHandler, mAnimationListener, this);
		// Markup-loaded image ads stop refreshing too; plain image ads keep being replaced on each
		// timer tick.
		if (mCurrentAd.isLoaddableViaMarkup()) {
			setFetchingAdsEnabled(false);
		}

	}

	private void vShowVastVideoView() {
		EvsalinUtil.logMessage(null, Log.DEBUG, "Add Video banner");
		setFetchingAdsEnabled(false);
		new EvsalinVideoView(mContext, mBannerWidthDp, mBannerHeightDp, mCurrentAd,
				mHandler, mAnimationListener, this);
	}

	private void vShowTextView() {
		EvsalinUtil.logMessage(null, Log.DEBUG, "Add text banner");
		// The shared gradient background is applied only for text banners; it may be null if
		// generating it failed.
		setBackgroundDrawable(sTextBannerBackground);
		new EvsalinTextView(getContext().getApplicationContext(), mCurrentAd.getText(),
				mTextSize, mTextColor, mHandler, mAnimationListener, this);
	}

	/**
	 * Removes only the views recorded in mOldViews, not every child.
	 */
	private void vRemoveOldViews() {
		for (View view : mOldViews) {
			removeView(view);
		}
	}

	/**
	 * A loading view arriving after an ad has been received is ignored, so it cannot cover the ad;
	 * anything else clears all current children first and is then added. Exceptions from removing
	 * or adding are swallowed, leaving the children as they were when the exception hit.
	 */
	public void vAddView(View mVue) {
		if (mCurrentAd == null || !(mVue instanceof EvsalinLoadingView)) {

			if (mVue instanceof EvsalinLoadingView) {
				bIsLoading = true;
			} else {
				bIsLoading = false;
			}

			try {
				vAnimateOldViews();
				addView(mVue);

			} catch (Exception ex) {

			}
		}
	}

	/**
	 * Walks from the last child to the first, so removing a child never shifts the index of one
	 * not yet visited.
	 */
	private void vAnimateOldViews() {
		int iCounter = getChildCount();
		if (iCounter > 0) {
			for (int i = iCounter - 1; i >= 0; i--) {
				if (getChildAt(i) != null) {
					removeView(getChildAt(i));
				}
			}
		}
	}

	/**
	 * With isOutAnimation true it builds the exit motion, otherwise the entry. For "left_to_right"
	 * the exit slides from 0 to one parent width right and the entry from one width left to 0,
	 * each over 900 ms with acceleration. "top_down" does the same vertically. "fade" takes 700 ms
	 * out and 1200 ms in.
	 */
	private Animation createAnimation(boolean isOutAnimation) {
		Animation anim = null;
		if (isOutAnimation) {
			if (mAnimationType != null
					&& mAnimationType.equals("fade")) {
				anim = new AlphaAnimation(1.0f, 0.0f);
				anim.setDuration(700);
			} else if (mAnimationType != null
					&& mAnimationType.equals("left_to_right")) {
				anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
						Animation.RELATIVE_TO_PARENT, 1.0f,
						Animation.RELATIVE_TO_PARENT, 0.0f,
						Animation.RELATIVE_TO_PARENT, 0.0f);
				anim.setDuration(900);
				anim.setInterpolator(new AccelerateInterpolator());
			} else if (mAnimationType != null
					&& mAnimationType.equals("top_down")) {
				anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
						Animation.RELATIVE_TO_PARENT, 0.0f,
						Animation.RELATIVE_TO_PARENT, 0.0f,
						Animation.RELATIVE_TO_PARENT, 1.0f);
				anim.setDuration(900);
				anim.setInterpolator(new AccelerateInterpolator());
			}
		} else {
			// in animation
			if (mAnimationType != null
					&& mAnimationType.equals("fade")) {
				anim = new AlphaAnimation(0.0f, 1.0f);
				anim.setDuration(1200);
			} else if (mAnimationType != null
					&& mAnimationType.equals("left_to_right")) {
				anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
						Animation.RELATIVE_TO_PARENT, 0.0f,
						Animation.RELATIVE_TO_PARENT, 0.0f,
						Animation.RELATIVE_TO_PARENT, 0.0f);
				anim.setDuration(900);
				anim.setInterpolator(new AccelerateInterpolator());
			} else if (mAnimationType != null
					&& mAnimationType.equals("top_down")) {
				anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
						Animation.RELATIVE_TO_PARENT, 0.0f,
						Animation.RELATIVE_TO_PARENT, -1.0f,
						Animation.RELATIVE_TO_PARENT, 0.0f);
				anim.setDuration(900);
				anim.setInterpolator(new AccelerateInterpolator());
			}
		}
		return anim;
	}

	/**
	 * Listener receives this view so a single shared listener can tell instances apart.
	 */
	private void notifyListener(boolean succeed) {
		if (mCallbackListener != null) {
			mCallbackListener.onAdmAdLoaded(succeed, this);
		} else {
			EvsalinUtil.logMessage(null,Log.DEBUG, "Callback Listener not set");
		}
	}

	/**
	 * Only on a real change is every child set to the new visibility before the view itself; the
	 * lock is the same one held by onViewCallback and vSendTracking.
	 */
	@Override
	public void setVisibility(int visibility) {

		int oldVisibility = super.getVisibility();

		if (oldVisibility != visibility) {
			synchronized (this) {
				int iCounter = getChildCount();
				for (int i = 0; i < iCounter; i++) {
					View child = getChildAt(i);
					child.setVisibility(visibility);
				}
				super.setVisibility(visibility);
			}
		}
	}

	/**
	 * Attributes are looked up in the app's own package namespace, so they must be declared with
	 * that namespace in the layout XML.
	 */
	private void initParameters(AttributeSet attrs) {
		mDp = getContext().getApplicationContext().getResources()
				.getDisplayMetrics().density;
		// Read input parameters.
		if (attrs != null) {
			String sNamespace = "http://schemas.android.com/apk/res/"
					+ getContext().getApplicationContext().getPackageName();
			if (sNamespace != null) {
				EvsalinUtil.logMessage(null,Log.DEBUG,"namespace = " + sNamespace);
			}

			// Read background and text color parameter.
			mTextColor = attrs.getAttributeIntValue(sNamespace, "textColor",
					Color.WHITE);
			mBackgroundColor = attrs.getAttributeIntValue(sNamespace,
					"backgroundColor", Color.TRANSPARENT);
			// Read if the Ads get refreshed automatically and with which
			// interval
			mSecondsToRefreshAd = attrs.getAttributeIntValue(sNamespace,
					"secondsToRefresh", 45); // 45 seconds

			// Read the adtype
			if (attrs.getAttributeValue(sNamespace, "adtype") != null) {
				mAdType = attrs.getAttributeIntValue(sNamespace, "adtype",
						2);
			}
			// Read the animation parameter
			if (attrs.getAttributeValue(sNamespace, "animation") != null) {
				mAnimationType = attrs.getAttributeValue(sNamespace,
						"animation");
			}
			// Read Text size parameter.
			mTextSize = attrs.getAttributeIntValue(sNamespace, "textSize", 18);
			// Text size is clamped to 10..20: a value of 25 becomes 20 and 8 becomes 10.
			if (mTextSize > 20) {
				EvsalinUtil.logMessage(null,Log.DEBUG,"The text size must be set to 20 at maximum.");
				mTextSize = 20;
			} else if (mTextSize < 10) {
				EvsalinUtil.logMessage(null,Log.DEBUG,"The text size must be set to 10 at minimum.");
				mTextSize = 10;
			}

			// Read mraid support parameter.
			mIsMraidSupported = attrs.getAttributeBooleanValue(sNamespace,
					"mraid", true);
		}

		else {
			EvsalinUtil.logMessage(null,Log.DEBUG,"AttributeSet is null. Using default parameters");
		}

		// Intervals from 1 to 29 seconds are raised to 45. A value of 0 passes this check
		// unchanged and turns the refresh timer off.
		if ((mSecondsToRefreshAd != 0) && (mSecondsToRefreshAd < 30)) {
			mSecondsToRefreshAd = 45;
			EvsalinUtil.logMessage(null,Log.DEBUG,"Refresh intervall must be higher than 60");
		}

		try {
			calculateBannerDimensions();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a blocking GET on the calling thread with 5 second connect and read timeouts; the
	 * status code is only logged. An empty URL is skipped and a null one throws at length().
	 * Holding the view's lock, concurrent tracking calls run one at a time and block setVisibility
	 * and onViewCallback meanwhile.
	 */
	public void vSendTracking(String sURL, String sTag) {
		if (sURL.length() != 0) {
			synchronized (this) {
				// DefaultHttpClient serves the purpose to receive a
				// response from server
				HttpClient httpclient = new DefaultHttpClient();
				try {
					// Set the user agent for the client.
					String sAgent = System.getProperty("http.agent");
					httpclient.getParams().setParameter("http.useragent",
							sAgent);

					// Create a GET request with the complete URL
					HttpGet getRequest = new HttpGet(sURL);

					// Set the timeout in milliseconds until a connection is
					// established.
					// The default value is zero, that means the timeout is not
					// used.
					int timeoutConnection = 5000;
					HttpParams httpParameters = httpclient.getParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							timeoutConnection);
					// Set the default socket timeout (SO_TIMEOUT)
					// in milliseconds which is the timeout for waiting for
					// data.
					int timeoutSocket = 5000;
					HttpConnectionParams.setSoTimeout(httpParameters,
							timeoutSocket);

					// After being constructed, the HttpGet object is ready to
					// be sent
					EvsalinUtil.logMessage(null,Log.DEBUG,"Sending request");
					HttpResponse httpResponse = httpclient.execute(getRequest);
					EvsalinUtil.logMessage(null,Log.DEBUG,"Response Code => "
							+ httpResponse.getStatusLine().getStatusCode());
					int iResponseCode = httpResponse.getStatusLine()
							.getStatusCode();
					EvsalinUtil.logMessage("EvsalinView", Log.DEBUG, "Tracking:"
									+ sTag + ":" + iResponseCode + ":" + sURL);

				} catch (Exception ex) {

					// Tracking failures are ignored.

				} finally {
					// As in the ad request, the client is shut down on every path.
					httpclient.getConnectionManager().shutdown();
				}
			}
		}
	}

	/**
	 * Each call that passes the enabled check starts a new thread and overwrites mRequestThread,
	 * so an earlier request still running is no longer reachable by stopRequestThread.
	 */
	private void requestNewAd(final boolean timerRequest) {
		if (!mFetchAdsEnabled) {
			EvsalinUtil.logMessage(null,Log.DEBUG,"Fetching ads is disabled");
		} else {
			EvsalinUtil.logMessage(null,Log.DEBUG,"Trying to fetch a new ad");

			mRequestThread = new Thread(new Runnable() {

				@Override
				public void run() {

					try {
						EvsalinUtil.logMessage(null,Log.DEBUG,"SLEEPING");
						// An interrupt during this sleep only ends it early; the request is then
						// still built and sent.
						if (iAdLoadDelay > 0) {
							Thread.sleep(iAdLoadDelay * 1000L);
						}
					} catch (Exception ex) {

					}

					// Connectivity is checked again on every request; when offline, the thread
					// ends without telling the listener.
					sConnType = EvsalinUtil.getNetwork(getContext());
					if (!sConnType.equals("offline")) {

						EvsalinUtil.logMessage(null,Log.DEBUG,"NOT SLEEPING");

						HttpPost httpPost = new HttpPost(
								EvsalinConstants.URL_LIVE);
						httpPost.setHeader(
								"Content-Type",
								"application/x-www-form-urlencoded; charset=utf-8");

						UrlEncodedFormEntity urlEntity = null;
						List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
						urlParameters.add(new BasicNameValuePair("admaid",
								sAppID));
						urlParameters.add(new BasicNameValuePair("devip",
								"true"));
						urlParameters
								.add(new BasicNameValuePair("app", "1"));
						// An empty user agent is filled from EvsalinUtil once and then kept for
						// later requests.
						if (sUserAgent == "") {
							sUserAgent = EvsalinUtil.getUA();
						}
						urlParameters.add(new BasicNameValuePair("ua",
								sUserAgent));
						urlParameters.add(new BasicNameValuePair("sdk",
								"ADMAND1000"));
						urlParameters.add(new BasicNameValuePair("apiver",
								"1.1"));
						urlParameters.add(new BasicNameValuePair("fmt",
								"json"));
						urlParameters.add(new BasicNameValuePair("sh",
								Integer.toString(display.getHeight())));
						urlParameters.add(new BasicNameValuePair("sw",
								Integer.toString(display.getWidth())));
						urlParameters.add(new BasicNameValuePair("adtype",
								Integer.toString(mAdType)));
						if (sAge != null && !sAge.equals("")) {
							urlParameters
									.add(new BasicNameValuePair("age", sAge));
						}
						urlParameters.add(new BasicNameValuePair("mraid",
								Boolean.toString(mIsMraidSupported)));
						if (sGender != null && !sGender.equals("")) {
							urlParameters.add(new BasicNameValuePair(
									"gender", sGender));
						}

						// Orientation follows the display: wider than tall is landscape, and a
						// square display counts as portrait.
						String sDeviceOrientation = "";
						if (display.getWidth() > display.getHeight()) {
							sDeviceOrientation = "landscape";
						} else {
							sDeviceOrientation = "portrait";
						}

						if ((mParentWidth == 0) && (mParentHeight == 0)) {
							mParentWidth = display.getWidth();
							mParentHeight = display.getHeight();
						}
						urlParameters.add(new BasicNameValuePair(
								"parent_height", Integer
										.toString(mParentHeight)));
						urlParameters.add(new BasicNameValuePair(
								"parent_width", Integer
										.toString(mParentWidth)));
						urlParameters
								.add(new BasicNameValuePair(
										"device_orientation",
										sDeviceOrientation));

						// Coordinates are refreshed first; lat and lon are sent only when a
						// location is then available.
						EvsalinUtil.refreshCoordinates(getContext()
								.getApplicationContext());
						if (EvsalinUtil.getLocation() != null) {
							urlParameters
									.add(new BasicNameValuePair("lat",
											Double.toString(EvsalinUtil
													.getLocation()
													.getLatitude())));
							urlParameters
									.add(new BasicNameValuePair("lon",
											Double.toString(EvsalinUtil
													.getLocation()
													.getLongitude())));

						}

						urlParameters.add(new BasicNameValuePair("an",
								EvsalinUtil
										.getApplicationName(getContext()
												.getApplicationContext())));
						urlParameters.add(new BasicNameValuePair("av",
								EvsalinUtil
										.getApplicationVersion(getContext()
												.getApplicationContext())));
						urlParameters
								.add(new BasicNameValuePair("udaid",
										EvsalinUtil.getAndroidID(getContext())));
						urlParameters
								.add(new BasicNameValuePair("mac",
										EvsalinUtil
												.getMacAddress(EvsalinView.this
														.getContext())));
						urlParameters.add(new BasicNameValuePair("mcc",
								sMCC));
						urlParameters.add(new BasicNameValuePair("mnc",
								sMNC));
						urlParameters.add(new BasicNameValuePair("im",
								sIMEI));

						// If encoding fails, the entity stays null and the POST is sent with no
						// body.
						try {
							urlEntity = new UrlEncodedFormEntity(
									urlParameters);
						} catch (UnsupportedEncodingException e2) {
							e2.printStackTrace();
						}
						httpPost.setEntity(urlEntity);

						synchronized (this) {

							// DefaultHttpClient serves the purpose to
							// receive a response from server
							HttpClient httpclient1 = new DefaultHttpClient();
							// Set the user agent for the client.
							String sAgent = System
									.getProperty("http.agent");
							httpclient1.getParams().setParameter(
									"http.useragent", sAgent);

							InputStream inputStream = null;

							try {

								// Set the timeout in milliseconds until a
								// connection is established.
								// The default value is zero, that means the
								// timeout is not used.
								int timeoutConnection = 5000;
								HttpParams httpParameters = httpclient1
										.getParams();
								HttpConnectionParams.setConnectionTimeout(
										httpParameters, timeoutConnection);
								// Set the default socket timeout (SO_TIMEOUT)
								// in milliseconds which is the timeout for
								// waiting for data.
								int timeoutSocket = 5000;
								HttpConnectionParams.setSoTimeout(
										httpParameters, timeoutSocket);

								// After being constructed, the HttpPost
								// object is ready to be sent
								EvsalinUtil.logMessage(null,Log.DEBUG,
										"Sending request");

								HttpResponse httpResponse = httpclient1
										.execute(httpPost);
								EvsalinUtil
										.logMessage(null,Log.DEBUG,
												"Response Code => "
														+ httpResponse
																.getStatusLine()
																.getStatusCode());
								String result = "";
								int statusCode = httpResponse
										.getStatusLine().getStatusCode();
								HttpEntity httpEntity = httpResponse
										.getEntity();
								// Only status 200 with a body is parsed; otherwise the listener
								// receives the status code and the still empty result string.
								if (statusCode == HttpStatus.SC_OK
										&& httpEntity != null) {

									inputStream = EvsalinUtil
											.getUngzippedContent(httpEntity);

									// convert response to string
									result = EvsalinUtil
											.convertStreamToString(inputStream);
									EvsalinUtil.logMessage(null,Log.DEBUG,
											"Response => " + result);

									JSONObject json = new JSONObject(result);

									// Once the response is retrieved, there
									// is
									// the information to be stored before
									// displayed.
									mCurrentAd = new EvsalinAd(
											getContext()
													.getApplicationContext(),
											json, mCallbackListener);
									calculateBannerDimensions();
									mHandler.post(mUpdateResults);

								} else {
									// Received an illegal HttpStatus
									// code.
									if (mCallbackListener != null) {
										mCallbackListener
												.onAdmIllegalHttpStatusCode(
														statusCode, result);
									}
								}
							} catch (ClientProtocolException e) {
								EvsalinUtil
										.logMessage(null,Log.DEBUG,
												"Error in HTTP request / protocol");
								if (mCallbackListener != null) {
									mCallbackListener.onAdmException(e);
								}
								e.printStackTrace();

							} catch (IOException e) {
								EvsalinUtil
										.logMessage(null,Log.DEBUG,
												"Could not receive a http response on an ad request");
								if (mCallbackListener != null) {
									mCallbackListener.onAdmException(e);
								}
								e.printStackTrace();
							} catch (JSONException e) {
								EvsalinUtil.logMessage(null,Log.DEBUG,
										"Could not parse json object");
								if (mCallbackListener != null) {
									mCallbackListener.onAdmException(e);
								}
								e.printStackTrace();
							} catch (Exception e) {
								EvsalinUtil
										.logMessage(null,Log.DEBUG,
												"Could not receive a http response on an ad request");
								if (mCallbackListener != null) {
									mCallbackListener.onAdmException(e);
								}
								e.printStackTrace();

							}

							finally {
								// The response stream is closed and the client shut down on every
								// path. A failure while closing is reported to the listener as well.
								if (inputStream != null) {
									try {
										inputStream.close();
									} catch (IOException e) {
										if (mCallbackListener != null) {
											mCallbackListener
													.onAdmException(e);
										}
									}
								}
								httpclient1.getConnectionManager().shutdown();
							}
						}
					}
				}
			}, "EvsalinRequestThread");

			mRequestThread.start();
		}
	}

	/**
	 * For ad type 2 it starts from 3000 dp and clamps to the screen: at density 2 on a 1080x1920
	 * screen, 6000x6000 px becomes 1080x1920 px, or 540x960 dp. Other types keep their aspect
	 * ratio. A 1200x600 px banner on that screen gives ratios 1.0 and 1.11, takes the width branch
	 * and becomes 1080x540 px.
	 */
	private void calculateBannerDimensions() throws JSONException {
		// Scales the banner to fit into the screen.

		if (mAdType == 2) {
			mBannerHeight = (int) (3000 * mDp + 0.5f);
			mBannerWidth = (int) (3000 * mDp + 0.5f);

			mBannerHeightDp = 3000;
			mBannerWidthDp = 3000;
		}

		// Load the display metrics to determine the available width and height.
		DisplayMetrics metrics = getContext().getApplicationContext()
				.getResources().getDisplayMetrics();

		// Max out at the screen width/height.
		int newHeight = mBannerHeight;
		int newWidth = mBannerWidth;

		if (metrics.heightPixels < mBannerHeight) {
			newHeight = metrics.heightPixels;
		}
		if (metrics.widthPixels < mBannerWidth) {
			newWidth = metrics.widthPixels;
		}

		// Logical size = Physical Size / Density(dpi)
		if (mAdType == 2) {
			mBannerWidth = newWidth;
			mBannerHeight = newHeight;
			mBannerWidthDp = (int) (newWidth / mDp);
			mBannerHeightDp = (int) (newHeight / mDp);

		} else {
			float ratioHeight = mBannerHeight / ((float) newHeight);
			float ratioWidth = mBannerWidth / ((float) newWidth);

			if (ratioHeight > ratioWidth) {
				mBannerWidth = (int) (mBannerWidth / ratioHeight);
				mBannerHeight = newHeight;

				mBannerWidthDp = (int) (mBannerWidth / mDp);
				mBannerHeightDp = (int) (newHeight / mDp);

			}

			else {
				mBannerWidth = newWidth;
				mBannerHeight = (int) (mBannerHeight / ratioWidth);

				mBannerWidthDp = (int) (newWidth / mDp);
				mBannerHeightDp = (int) (mBannerHeight / mDp);
			}

		}
	}

	/**
	 * Gaining window focus starts the refresh timer and losing it stops the timer and interrupts
	 * the request thread.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		EvsalinUtil.logMessage(null,Log.DEBUG, "#### onWindowFocusChanged fired ####");
		onViewCallback(hasWindowFocus);
		super.onWindowFocusChanged(hasWindowFocus);
		getParent();

	}

	/**
	 * Attaching and detaching start and stop refresh in the same way as focus changes.
	 */
	@Override
	protected void onAttachedToWindow() {
		EvsalinUtil.logMessage(null,Log.DEBUG, "#### onAttachedToWindow fired ####");
		onViewCallback(true);
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		EvsalinUtil.logMessage(null,Log.DEBUG, "#### onDetachedFromWindow fired ####");
		onViewCallback(false);
		super.onDetachedFromWindow();
	}

	/**
	 * Returns null if anything is thrown, including running out of memory for a display-sized ARGB
	 * bitmap.
	 */
	private BitmapDrawable generateBackgroundDrawable(Rect backgroundBounds,
			int backgroundColor, int shineColor) {
		BitmapDrawable backgroundDrawable = null;

		try {
			Bitmap backgroundBitmap = Bitmap.createBitmap(
					backgroundBounds.width(), backgroundBounds.height(),
					Bitmap.Config.ARGB_8888);
			Canvas backgroundCanvas = new Canvas(backgroundBitmap);
			drawTextBannerBackground(backgroundCanvas, backgroundBounds,
					backgroundColor, shineColor);
			backgroundDrawable = new BitmapDrawable(backgroundBitmap);
		} catch (Throwable ex) {

		}
		return backgroundDrawable;
	}

	/**
	 * With the shine color 0x00FFFFFF passed by the constructor, the gradient runs from white at
	 * alpha 127 to fully transparent white, and the lower rectangle is painted with a fully
	 * transparent color over the background fill.
	 */
	private void drawTextBannerBackground(Canvas canvas, Rect bounds,
			int backgroundColor, int shineColor) {
		// Fill in the background color.
		Paint paint = new Paint();
		paint.setColor(backgroundColor);
		paint.setAntiAlias(true);
		canvas.drawRect(bounds, paint);

		// Draw the top part as a translucent white gradient to shine.
		int gradientTopColor = Color.argb(GRADIENT_TOP_ALPHA, Color
				.red(shineColor), Color.green(shineColor), Color
				.blue(shineColor));

		int[] gradientColors = { gradientTopColor, shineColor };
		GradientDrawable shineDrawable = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
		int shineBottom = (int) (bounds.height() * GRADIENT_STOP)
				+ bounds.top;

		shineDrawable.setBounds(bounds.left, bounds.top, bounds.right,
				shineBottom);
		shineDrawable.draw(canvas);

		// Fill the bottom part with white.
		Rect whiteRectangle = new Rect(bounds.left, shineBottom, bounds.right,
				bounds.bottom);
		Paint whitePaint = new Paint();
		whitePaint.setColor(shineColor);
		canvas.drawRect(whiteRectangle, whitePaint);
	}

	/**
	 * Interrupting only sets the thread's flag; in the code shown it cuts short the load delay
	 * sleep.
	 */
	public void stopRequestThread() {
		if (mRequestThread != null) {
			if (mRequestThread.isAlive()) {
				mRequestThread.interrupt();
			}
		}

	}

	/**
	 * The 60x60 size is in pixels, not dp; the button is added on top of whatever children are
	 * present and closes the whole view when clicked.
	 */
	public void vAddCloseButton() {
		final ImageButton close = new ImageButton(getContext());

		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(60, 60);
		p.gravity = Gravity.CENTER_HORIZONTAL | Gravity.RIGHT;
		close.setLayoutParams(p);
		close.setBackgroundColor(Color.TRANSPARENT);
		close.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				vCloseView();
			}
		});
		close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		addView(close);

	}

	/**
	 * Hides the view, reports completion and disables fetching, which also stops the timer and
	 * interrupts the request thread.
	 */
	public void vCloseView() {
		setVisibility(GONE);
		if (mCallbackListener != null) {
			mCallbackListener.onAdmCompleted();
		}
		setFetchingAdsEnabled(false);
		vRemoveOldViews();
		setVisibility(View.GONE);
	}

	/**
	 * Shared by attach, detach and focus changes; the lock and the null check keep at most one
	 * timer per view. With a 45 second interval the first refresh comes after 45000 ms and then
	 * every 45000 ms; each tick still goes through the enabled check in requestNewAd.
	 */
	private void onViewCallback(boolean show) {
		synchronized (this) {
			if (show) {

				if (mAdTimer == null && mSecondsToRefreshAd != 0) {
					mAdTimer = new Timer();
					mAdTimer.schedule(new TimerTask() {
						public void run() {
							EvsalinUtil.logMessage(null,Log.DEBUG, "Refreshing ad ...");
							EvsalinView.this.requestNewAd(true);
						}
					}, mSecondsToRefreshAd * 1000L, mSecondsToRefreshAd * 1000L);
				}

			} else if (mAdTimer != null) {
				EvsalinUtil.logMessage(null, Log.DEBUG, "Stopping refresh timer ...");
				mAdTimer.cancel();
				mAdTimer = null;
				stopRequestThread();

			}
		}
	}

	/**
	 * Records the sizes the parent offers for the next request, then reports the banner's pixel
	 * size regardless of those specs.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mParentWidth = MeasureSpec.getSize(widthMeasureSpec);
		mParentHeight = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(mBannerWidth, mBannerHeight);
	}

	/**
	 * Only "F" or "M" is kept; anything else clears the gender, and null throws a
	 * NullPointerException.
	 */
	public static void setGender(String sGNDR) {
		if (!sGNDR.equals("F") && !sGNDR.equals("M")) {
			sGender = "";
		} else {
			sGender = sGNDR;
		}
	}

	/**
	 * Stored as given; null or empty leaves age out of requests.
	 */
	public static void setAge(String sAgeParam) {
		sAge = sAgeParam;
	}

	public static void setAppID(String sAPPID) {
		sAppID = sAPPID;
	}

	/**
	 * These settings are static, so they affect every EvsalinView, and the change takes effect on
	 * each view's next request or size calculation.
	 */
	public static void setAdType(int iAdType) {
		mAdType = iAdType;
	}

	public static int getAdType() {
		return mAdType;
	}

	/**
	 * Read when a loading view is shown, so it applies to loading views shown afterwards.
	 */
	public static void setTimeout(int iTime) {
		mTimeOut = iTime;
	}

	public static int getTimeOut() {
		return mTimeOut;
	}

	public static void setAdDelay(int iTime) {
		iAdLoadDelay = iTime;
	}

	public static void setUserAgent(String sUA) {
		sUserAgent = sUA;
	}

	public static void vSetParID(String sID) {
		EvsalinUtil.bSetPartnerID(sID);
	}

	/**
	 * Enables, if the ads should be fetched from the internet or not.
	 * 
	 * @param isEnabled
	 *            When set to true, ads are fetched from the internet.
	 */
	public void setFetchingAdsEnabled(boolean isEnabled) {
		mFetchAdsEnabled = isEnabled;
		EvsalinUtil.logMessage(null, Log.DEBUG, "Set Fetching Ads to " + isEnabled);

		if (!isEnabled) {
			stopRequestThread();
			if (mAdTimer != null) {
				mAdTimer.cancel();
				mAdTimer = null;
			}
		} else {
			onViewCallback(true);
		}
	}

	// Callback Listener Methods

	// Remove Listener
	public static void removeEvsalinViewCallbackListener() {
		mCallbackListener = null;
	}

	// Set callback listener
	public static void setEvsalinViewCallbackListener(
			EvsalinViewCallback callbackListener) {
		mCallbackListener = callbackListener;
	}

	// Get callback listener
	public static EvsalinViewCallback getEvsalinViewCallbackListener() {
		return mCallbackListener;
	}

	{

		// Shows a close button if the loading view is still displayed.
		rTimeOut = new Runnable() {

			@Override
			public void run() {
				// Runs on the handler's thread, where bIsLoading is also updated by vAddView calls
				// from child views.
				if (bIsLoading) {
					vAddCloseButton();
				}
			}
		};

	}

	/**
	 * Posted to mHandler by the request thread so that view changes happen on the handler's
	 * thread.
	 */
	private final Runnable mUpdateResults = new Runnable() {
		public void run() {
			vRefreshView();
		}
	};

}
