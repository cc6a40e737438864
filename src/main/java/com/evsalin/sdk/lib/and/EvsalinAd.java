/*
 * Parses an ad-server JSON response into one ad's data and acts on clicks for it. The constructor
 * logs every top-level key and value, then reads the nested "ad" object for the render type, click
 * and image URLs, text, impression and click tracking, and markup. A render type of "vastvideo"
 * swaps the banner URL for the "video" field and collects per-event tracker URLs, "mraid" sets the
 * MRAID flag, and either one makes the ad rich media. Parse failures and failed URL launches go to
 * the callback's onAdmException, while a successful launch reports onAdmAdClicked.
 */
package com.evsalin.sdk.lib.and;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EvsalinAd {
	private boolean mIsMraid = false;
	private boolean mIsVastVideo = false;
    private String mRenderType = "image";
	private String sMarkup = "";
	private String mClickTracking = "";
	private boolean mIsRichMedia = false;
	/**
	 * Filled only for VAST video ads, keyed by each tracker's "event" name; if an event repeats,
	 * the later URL replaces the earlier one.
	 */
	public Map<String , String> mVastTrackers = new HashMap<String, String>();
    
    private Context mContext;
    
    private String mClickUrl ; 
    private String mBannerUrl ;
    private String mText ;
    private String mImpressionTracking;
    
    private EvsalinViewCallback mCallbackListener;
    
    private JSONArray mJsonNames;
    private JSONArray mJsonValues;

    protected EvsalinAd(Context context, JSONObject jresobj, EvsalinViewCallback aCallbackListener) {
    	
    	mContext = context;
    	mCallbackListener = aCallbackListener;
    	
    	EvsalinUtil.logMessage(null, Log.DEBUG,  "Creating ad");
    	
    	mJsonNames = jresobj.names();
    	
    	try {
			// Passing the names array gives values in the same order as the keys, so index i pairs
			// a key with its value in the logging loop.
			mJsonValues = jresobj.toJSONArray(mJsonNames);
			
			for (int i=0; i < mJsonNames.length(); i++) {
				EvsalinUtil.logMessage(null, Log.DEBUG, "Key => " + mJsonNames.getString(i) + " Value => " + mJsonValues.getString(i));
            }
			
			JSONObject jsonObj = jresobj.getJSONObject("ad");
	
			// Lowercasing lets values such as "VastVideo" or "MRAID" match the comparisons below.
			mRenderType = EvsalinUtil.getJSONValue(jsonObj, "render_type").toLowerCase();
			mClickUrl = EvsalinUtil.getJSONValue(jsonObj, "action_data");
			mBannerUrl = EvsalinUtil.getJSONValue(jsonObj, "image");
			mText =  EvsalinUtil.getJSONValue(jsonObj, "text");
			mImpressionTracking =  EvsalinUtil.getJSONValue(jsonObj, "render_notify");
			
			if(mRenderType.equals("vastvideo"))
			{
				mIsVastVideo = true;
			}
			else if(mRenderType.equals("mraid"))
			{
				mIsMraid = true;
			}
			if(mIsVastVideo)
			{
				// For VAST video the image URL read above is replaced, so getBannerUrl and
				// hasBanner then refer to the video.
				mBannerUrl =  EvsalinUtil.getJSONValue(jsonObj, "video");
				mVastTrackers.clear();
				// This inner try makes a missing or malformed "vasttrack" array non-fatal:
				// trackers read before the failure stay, and markup and click tracking are still
				// read.
				try {
					JSONArray ar =  EvsalinUtil.getJSONArray(jsonObj, "vasttrack");
					for(int i =0; i < ar.length(); i++)
					{
						JSONObject ob = ar.getJSONObject(i);
						mVastTrackers.put(ob.getString("event"), ob.getString("url"));
					}
				}
				catch (Exception e) {
				}

			}
			sMarkup =  EvsalinUtil.getJSONValue(jsonObj, "markup");
			mClickTracking =  EvsalinUtil.getJSONValue(jsonObj, "clicktrack");
			// Derived only after both render-type flags are settled.
			mIsRichMedia = mIsMraid || mIsVastVideo;
			
		} catch (Exception exception) {
			// Fields read before the failing step keep their values, and the rest keep their
			// initial values.
			EvsalinUtil.logMessage(null, Log.DEBUG,  "Error in json string");
			if (mCallbackListener != null)
				mCallbackListener.onAdmException(exception);
			exception.printStackTrace();
		}
    }
    
    protected void handleClick() {
      String sURL = mClickUrl;
      if (sURL != null && !sURL.equals("")) {
    	  openURL(sURL);
      }
    }

    protected void openURL(String sURL) {
    	// Checked again because openURL can be called directly with URLs other than the click URL.
    	if (sURL != null && !sURL.equals("")) {
	    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sURL));
	    	// Starting an activity from a context that is not an Activity requires NEW_TASK.
	    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
	    	try {
				mContext.startActivity(intent);

				// The click is reported only when startActivity returns without throwing, for
				// example not when no app can handle the URL.
				if (mCallbackListener != null) {
        			mCallbackListener.onAdmAdClicked();
        		}
			} catch (Exception exception) {
				EvsalinUtil.logMessage(null, Log.DEBUG,  "Failed to open URL : " + mClickUrl);
				if (mCallbackListener != null) {
        			mCallbackListener.onAdmException(exception);
        		}
				exception.printStackTrace();
			}
    	}
    }
    
    protected String getClickURL() {
      return mClickUrl;
    }
    
    public String getMarkup() {
    	return sMarkup;
    }
    
    public String getBannerUrl() {
    	return mBannerUrl;
    }

    protected String getText() {
      return mText;
    }

    protected boolean hasBanner() {
      return mBannerUrl.length() > 0;
    }

    protected String getImpressionTrackingPixel() {
      return mImpressionTracking;
    }
    
    protected boolean isMraid() {
    	return mIsMraid;
    }
    
    protected boolean isVastVideo() {
    	return mIsVastVideo;
    }
    
    protected boolean isRichMedia() {
    	return mIsRichMedia;
    }
    
    protected boolean isLoaddableViaMarkup() {
    	// True only for non-null, non-empty markup.
    	return sMarkup != null && !sMarkup.equals("");
    }
    
    protected String getRenderType() {
    	return mRenderType;
    }
    
    protected String getClickTrack() {
    	return mClickTracking;
    }
}
