/*
 * Displays one ad inside a WebView, either from the ad's own HTML markup or from a generated page
 * that centers the banner image and adds an optional 1x1 impression pixel. The view is handed to
 * the owning EvsalinView only once the page finishes loading, and the load handler is then told to
 * make it visible. A touch-down sends click tracking on a background thread and lets the ad handle
 * the click. Page script can log, close the ad or open a URL through the bridge object, and
 * animation end is forwarded to the listener given at construction.
 */
package com.evsalin.sdk.lib.and;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class EvsalinImageView extends WebView
{
	private Handler mLoadCompleteH; 
	private EvsalinView.AnimationEndListener mAnimationListener;
	private EvsalinAd mImageAd = null;
	private EvsalinView mAdmView = null;
	
	/**
	 * Exposed to page script as EvsalinBridge. Its methods are called off the UI thread, so close
	 * and open post their work back to the view's thread before touching the ad or its container.
	 */
	Object mBridge = new Object()
	{
	  @JavascriptInterface
	  public void logMessage(String message)
	  {
		  EvsalinUtil.logMessage(null, Log.INFO, "Called logMessage from Ad with : " + message);  
	  }
	  
	  @JavascriptInterface
	  public void close()
	  {
		  EvsalinUtil.logMessage(null, Log.INFO, "Called close from Ad with.");
		  
		  post(new Runnable()
		  {
			  public void run()
			  {
				  mAdmView.vCloseView();
			  }
		  });	 
		  
	  }
	  
	  @JavascriptInterface
	  public void open(final String url)
	  {
		  EvsalinUtil.logMessage(null, Log.INFO, "Called open from Ad with : " + url);
		 
		  post(new Runnable()
		  {
			  public void run()
			  {
				  mImageAd.openURL(url);
			  }
		  }); 		  
	  }
	};	
		
  	@SuppressLint("SetJavaScriptEnabled")
	public EvsalinImageView(Context context, int newWidth, int newHeight, EvsalinAd ad, Handler loadingCompletedHandler, EvsalinView.AnimationEndListener animationListener, EvsalinView adView) 
	{
		super(context);
		
		mAnimationListener = animationListener;
		mImageAd	=	ad;
		mAdmView = adView;
		mLoadCompleteH = loadingCompletedHandler;

		//setting scroll bars
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		// configure the webview
		WebSettings s = getSettings();
		// Cached copies are used whenever present, even if stale, and the network is used only
		// when nothing is cached.
		s.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        s.setJavaScriptEnabled(true);
        s.setPluginsEnabled(true);

        setBackgroundColor(Color.BLACK);
        WebViewClient webViewClient = new WebViewClient()
        {
            // The view is attached only after the page finishes, so an empty frame never shows;
            // the handler receives MAKE_VISIBLE after the attach.
            public void onPageFinished(WebView view, String url)
            {
            	mAdmView.vAddView(EvsalinImageView.this);
            	if (mLoadCompleteH != null)
                	mLoadCompleteH.sendEmptyMessage(EvsalinView.MAKE_VISIBLE);
            	
            	// interstitial ads get a close button
            	if (EvsalinView.getAdType() == 2)
        			mAdmView.vAddCloseButton();          
            }
        };
        setWebViewClient(webViewClient); 
        addJavascriptInterface(mBridge, "EvsalinBridge");
        
        if (ad.isLoaddableViaMarkup() == true) 
        {
            // load with markup - use it as html
        	String markup = ad.getMarkup();
            loadDataWithBaseURL(null, markup, "text/html", "UTF-8", null);
        } 
        else 
        {
            // load with a url
            // creates a minimal HTML page with the image inside it, sized fit to width
            StringBuilder markup = new StringBuilder();
            // The universal zero margin and the absolute, all-sides-zero positioning center the
            // image in the frame with no page border, and width 100% scales it to the view's
            // width.
            markup.append("<html><head><style>* {margin:0;padding:0;}</style></head><body><img src=\"")
                  .append(TextUtils.htmlEncode(String.valueOf(mImageAd.getBannerUrl())))
                  .append("\" width='100%'")
                  .append(" style=\"position: absolute;  margin: auto; top: 0; left: 0; right: 0; bottom: 0;\"/>")
                  .append(getImpressionTrackingTag())
                  .append("</body></html>");
            loadDataWithBaseURL(null, markup.toString(), "text/html", "UTF-8", null);
        } 
	}
  	
  	@Override
  	public boolean dispatchTouchEvent(MotionEvent motionEvent) 
  	{
  		boolean bRetVal = false;
  		
  		// Only the press starts a click, so one tap fires tracking and handleClick once. The press
  		// is consumed here and never reaches the page, while every other action goes to WebView as
  		// usual.
  		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
  		{
  			sendClickTrack();
	  		mImageAd.handleClick();
	  		bRetVal = true;
  		}
  		else bRetVal = super.dispatchTouchEvent(motionEvent);  		
  		
  		return bRetVal;
  	}  	
  	
	private void sendClickTrack()
	{
		try
		{
			 // Tracking runs on its own thread so the network request stays off the UI thread; the
			 // catch only covers a failure to start that thread.
			 new Thread(new Runnable() 
			 {
				 @Override
				 public void run() 
				 {
					  mAdmView.vSendTracking(mImageAd.getClickTrack(), "click");					 
				 }
			 }).start(); 
		 }
		 catch (Exception e) {}
	}

	
	protected void onAnimationEnd() 
	{
			super.onAnimationEnd();
			
			if (mAnimationListener != null)
				mAnimationListener.onAnimationEnd();
	 }
	
	private String getImpressionTrackingTag()
	{
		// No pixel tag is emitted when there is no ad or its pixel URL is empty. Otherwise the URL
		// is HTML-encoded so quotes cannot break out of the src attribute.
		if(mImageAd == null || mImageAd.getImpressionTrackingPixel().length() == 0) 
		{
			 return "";
		}
		return "<img src=\"" + TextUtils.htmlEncode(mImageAd.getImpressionTrackingPixel()) + "\" width='1px' height='1px'/>";
	}
}
