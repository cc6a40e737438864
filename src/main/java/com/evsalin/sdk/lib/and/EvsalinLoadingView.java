/*
 * Shows an animated loading screen in a WebView: a page with a Loading heading and a bar along
 * which three gaps slide, built as inline HTML sized to EvsalinView.iWidth. As with the ad views,
 * the view is passed to the owning EvsalinView only when the page finishes, and then the handler
 * gets MAKE_VISIBLE. Constructing it also records the WebView's user agent string in EvsalinView.
 * Taps are swallowed, and animation end is forwarded to the listener.
 */
package com.evsalin.sdk.lib.and;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class EvsalinLoadingView extends WebView
{		
		private Handler mLoadCompleteH = null;
		private EvsalinView.AnimationEndListener mAnimationListener;
		private EvsalinView mAdmView = null;
		
	  	public EvsalinLoadingView(Context context,Handler loadingCompletedHandler, EvsalinView.AnimationEndListener animationListener, EvsalinView adView) 
	  	{
	  		super(context);
	  		
	  		mAnimationListener = animationListener;
	  		mLoadCompleteH = loadingCompletedHandler;
	  		mAdmView = adView;
	  		// fit the page to the screen width
	        WebSettings settings = getSettings();
	        // Wide viewport plus overview mode lays the page out at the viewport meta width and
	        // zooms it out to fit the view.
	        settings.setLoadWithOverviewMode(true);
	        settings.setUseWideViewPort(true);
	        
	        setVerticalScrollBarEnabled(false);
			setHorizontalScrollBarEnabled(false);
			setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
	        
	        setBackgroundColor(Color.BLACK); 
	        WebViewClient webViewClient = new WebViewClient()
	        {
	            public void onPageFinished(WebView view, String url)
	            {
	            	mAdmView.vAddView(view);
	            	if (mLoadCompleteH != null)
	                	mLoadCompleteH.sendEmptyMessage(EvsalinView.MAKE_VISIBLE);
	            }
	        };
	        setWebViewClient(webViewClient); 

		    StringBuilder markup = new StringBuilder();
		    // iPosL is the slider's left margin, and iMaxSliderWidth is both its line width and
		    // the distance each gap travels in the keyframes.
		    int iPosL = 0;
		    int iMaxSliderWidth = 400;

		    // center a 400px bar on wide screens, otherwise span the full width
		    if(EvsalinView.iWidth  > 400){
				iPosL = (EvsalinView.iWidth - 400) / 2;	
			}
			else{
				iMaxSliderWidth = EvsalinView.iWidth;
			}
		    
		    markup.append("<html><head>")
		    		  .append("<meta name=\"viewport\" content=\"initial-scale=1.0, width=device-width, height=device-height, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\" />")
		              .append("<style>")
		              .append("body{\n  background:#222;\n  height:100%;\n\n}\nblocky {\n  position:relative;\n}\nh1{\n  position:absolute;\n  color:#4a8df8;\n  font-weight:100; \n  font-size:3em;\n  text-align:center;\n  width:100%;\n  bottom:10px;\n  \n}\n.slider{\n  position:absolute;\n  height:2px;\n  display: inline-block;\n  margin-left:"+ iPosL +"px;\n  bottom:50px;\n  left:0;\n  right:0;\n}\n.line{\n  \n  position:absolute;\n  background:#4a8df8;\n  width:"+iMaxSliderWidth+"px;\n  height:2px;\n  \n}\n.break{\n  position:absolute;\n  background:#222;\n  width:6px;\n  height:2px;  \n}\n\n.dot1{\n-webkit-animation: loading 2s infinite;\n-moz-animation: loading 2s infinite;\n-ms-animation: loading 2s infinite;\n-o-animation: loading 2s infinite;\nanimation: loading 2s infinite;\n}\n.dot2{\n-webkit-animation: loading 2s 0.5s infinite;\n-moz-animation: loading 2s 0.5s infinite;\n-ms-animation: loading 2s 0.5s infinite;\n-o-animation: loading 2s 0.5s infinite;\nanimation: loading 2s 0.5s infinite;\n}\n.dot3{\n-webkit-animation: loading 2s 1s infinite;\n-moz-animation: loading 2s 1s infinite;\n-ms-animation: loading 2s 1s infinite;\n-o-animation: loading 2s 1s infinite;\nanimation: loading 2s 1s infinite;\n}\n\n@keyframes \"loading\" {\n from { left: 0; }\n to { left: "+iMaxSliderWidth+"px; }\n}\n@-moz-keyframes loading {\n from { left: 0; }\n to { left: "+iMaxSliderWidth+"px; }\n}\n@-webkit-keyframes \"loading\" {\n from { left: 0; }\n to { left: "+iMaxSliderWidth+"px; }\n}\n@-ms-keyframes \"loading\" {\n"+
		                      "\tfrom { left: 0; }\n" +
		                      " to { left: "+iMaxSliderWidth+"px; }\n" +
		                      "}\n" +
		                      " @-o-keyframes \"loading\" {\n" +
		                      "\tfrom { left: 0; }\n" +
		                      " to { left: "+iMaxSliderWidth+"px; }\n" +		                      
		                      "")
		        .append("</style>")
		        .append("</head>")
		        .append("<body>")
		        .append("<div class\"blocky\">\n<h1>Loading...</h1>\n<div class=\"slider\"><br>\n\t<div class=\"line\"></div>\n  <div class=\"break dot1\"></div>\n  <div class=\"break dot2\"></div>\n  <div class=\"break dot3\"></div>\n</div>\n</div>")
		        .append("</body>")
		        .append("</html>");
		    
		    loadDataWithBaseURL(null, markup.toString(), "text/html", "UTF-8", null);
		   
		    // extract the user agent for use in future ad requests
		    EvsalinView.setUserAgent(getSettings().getUserAgentString()); 
	  	}
	  	
	  	protected void onAnimationEnd() 
		{
			super.onAnimationEnd();
			
			if (mAnimationListener != null)
				mAnimationListener.onAnimationEnd();
		}
	  	
	  	@Override
		  public boolean dispatchTouchEvent(MotionEvent motionEvent) 
		  {
			  // Consuming the press keeps taps on the loading screen from doing anything, while
			  // other events still reach WebView.
			  if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)
			  {
				  return true;
			  }
			  else return super.dispatchTouchEvent(motionEvent);
		  }
}
