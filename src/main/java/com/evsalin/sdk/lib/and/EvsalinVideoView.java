/*
 * Plays a video ad with MediaPlayer on a SurfaceView, showing a spinner until the player is
 * prepared and driving an EvsalinVideoConView controller through the MediaPlayerControl methods.
 * Construction sets the data source, adds the view to the owning EvsalinView, sends the impression
 * and starts a polling thread that reports quartile progress; preparation starts only once the
 * surface exists. When the player is prepared, the spinner hides, the handler gets MAKE_VISIBLE,
 * the surface is resized to the video's aspect ratio and playback starts. Each VAST event goes out
 * on its own thread, and detaching from the window ends tracking and releases the player.
 */
package com.evsalin.sdk.lib.and;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class EvsalinVideoView extends RelativeLayout implements SurfaceHolder.Callback, EvsalinVideoConView.MediaPlayerControl,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener
{

	private static String LOGTAG = "EvsalinVideoView";
	private MediaPlayer mMediaPlayer;
	private SurfaceView mSurfaceView;
	private ProgressBar mProgressBar;
	private EvsalinVideoConView mMediaController;
	private Context mContext;
	private EvsalinAd mAd;
	private EvsalinView mAdmView;
	private EvsalinView.AnimationEndListener mAnimationListener;
	private boolean bEvnt_ImpressionStatusSent = false;
	/**
	 * The quartile flags are set only by the tracking thread, so each of those events fires at
	 * most once per view.
	 */
	private boolean bEvnt_FirstQuartileStatusSend = false;
	private boolean bEvnt_SecondQuartileStatusSend = false;
	private boolean bEvnt_thirdQuartileStatusSend = false;
	/**
	 * Volatile because onCompletion and onDetachedFromWindow set it from outside the tracking
	 * thread, which reads it to end its loop.
	 */
	private volatile boolean bFinishedPlaying = false;
	private boolean bPrepareCalled = false;
	private double dVideoViewedPercentage = 0.0;
	/**
	 * handler posts to the looper of the thread that built the view and is used for the delayed
	 * close button; mLoadCompleteH is the caller's load handler.
	 */
	private Handler mLoadCompleteH, handler = new Handler();

	private RelativeLayout.LayoutParams lpRelLayout;
	private RelativeLayout.LayoutParams lpVideoView;
	private RelativeLayout.LayoutParams lpProgress;
	private RelativeLayout.LayoutParams lpMediaController;

	public EvsalinVideoView(Context context, int newWidth, int newHeight, EvsalinAd ad, Handler loadingCompletedHandler, EvsalinView.AnimationEndListener animationListener, EvsalinView adView)
	{
		super(context);

		mContext = context;
		mAnimationListener = animationListener;
		mAd = ad;
		mAdmView = adView;
		mLoadCompleteH = loadingCompletedHandler;

		bEvnt_ImpressionStatusSent = false;
		bEvnt_SecondQuartileStatusSend = false;
		bEvnt_thirdQuartileStatusSend = false;		
		
        lpRelLayout = new RelativeLayout.LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); // width, height
        
        lpVideoView = new RelativeLayout.LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); // width, height
        lpVideoView.addRule (RelativeLayout.CENTER_IN_PARENT);
        
        lpProgress = new RelativeLayout.LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); // width, height
        lpProgress.addRule (RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        lpProgress.addRule (RelativeLayout.CENTER_HORIZONTAL);
        
        mSurfaceView = new SurfaceView (mContext);
        mSurfaceView.setLayoutParams (lpVideoView);         
        
        lpMediaController = new RelativeLayout.LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpMediaController.addRule (RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        lpMediaController.addRule (RelativeLayout.CENTER_HORIZONTAL);
        
        this.setLayoutParams (lpRelLayout);
		
		EvsalinUtil.logMessage(LOGTAG, Log.DEBUG, "showVideo()") ;
		
		SurfaceHolder videoHolder = mSurfaceView.getHolder();
		videoHolder.addCallback(this);
		
		mMediaPlayer = new MediaPlayer();
		mMediaController = new EvsalinVideoConView(mContext);

		try
		{
			mMediaController.setPadding(0, 10, 0, 10);
			mMediaController.setLayoutParams(lpMediaController);
			// If setDataSource throws, the rest of this block is skipped: no spinner, no attach,
			// no impression, no tracking and no close-button timer, only a log entry.
			mMediaPlayer.setDataSource(mAd.getBannerUrl()); 
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnCompletionListener(this);

			mProgressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleSmall);       
	        mProgressBar.setLayoutParams(lpProgress);
	        mProgressBar.setVisibility(View.VISIBLE);  
	        
	        addView(mSurfaceView);
	        addView(mProgressBar);	        
       
	        // Unlike the WebView ads, the video view is attached at once, before the player is
	        // prepared. The SurfaceView only creates its surface once it is in the window, and
	        // surfaceCreated is what starts preparation.
	        mAdmView.vAddView(this);
	        if(!bEvnt_ImpressionStatusSent)
     	   {				
     		    sendVideoVASTStatus("impression");
     			bEvnt_ImpressionStatusSent = true;
     	   }
     	   startVideoTracking();
    	   
    	   // interstitial ads get a close button after the internal timeout
    	   handler.postDelayed(new Runnable() 
    	   {
    		 	public void run() 
    			{
    		 		try 
    				{
    		 			if (EvsalinView.getAdType() == 2)
    		 				mAdmView.vAddCloseButton();						
    				} 
    		 		catch (Exception e) {}
    			}
    	   }, EvsalinView.iAdInternalTimeout * 1000L);
		}
		catch(Exception e)
		{
			EvsalinUtil.logMessage(LOGTAG, Log.ERROR, "Create, error:" + e.toString());
		}
	}
    
	/**
	 * Polls every 50 ms until onCompletion, or the view's removal, sets bFinishedPlaying.
	 */
	private void startVideoTracking()
	{
		try
		{
			new Thread(new Runnable() 
		    {
				int iTimer = 50;
				 public void run() 
		    	{	
				 	while (!bFinishedPlaying) 
				 	{
				 		try 
				 		{
				 			Thread.sleep(iTimer);
				 			if(mMediaPlayer.isPlaying()) 
		        			{
		        				// The viewed share is 100 minus the remaining share. At 30000 ms
		        				// of 120000 ms, (120000 - 30000) / 120000 * 100 = 75 remaining, so
		        				// 25.0 is viewed.
		        				Double currentPosition = (double)mMediaPlayer.getCurrentPosition();
		        				Double totalDuration =  (double)mMediaPlayer.getDuration();
		        				Double playedPercentage =  (totalDuration - currentPosition);
		        				Double perInDecimal =  (playedPercentage/totalDuration)* 100 ;
		        				Double videoViewed = 100 - perInDecimal;
		        				
		        				dVideoViewedPercentage = RoundTo2Decimals(videoViewed);  
		        				// At exactly 25.0 the strict greater-than does not fire
		        				// firstquartile; a later poll above 25 does. Because of the
		        				// else-if chain, at most one event fires per poll.
		        				if(dVideoViewedPercentage > 25.0 && !bEvnt_FirstQuartileStatusSend) 
		        				{
		        					bEvnt_FirstQuartileStatusSend = true;
		                		  	sendVideoVASTStatus("firstquartile");
		        				}
		        				else if(dVideoViewedPercentage >= 50.0 && !bEvnt_SecondQuartileStatusSend) 
		        				{
		        					bEvnt_SecondQuartileStatusSend = true;
		                		  	sendVideoVASTStatus("midpoint");
		        				}
		        				else if(dVideoViewedPercentage > 75.0 && !bEvnt_thirdQuartileStatusSend) 
		        				{	 
		        					bEvnt_thirdQuartileStatusSend = true;
		                		  	sendVideoVASTStatus("thirdquartile");	 
		        				}	        				
		        			} 				 			
						} 
				 		catch (Exception e) {}					 		
					}					  
		    	}
		    }).start(); 
		}
		catch (Exception e) {}

	}
	
	private void sendVideoVASTStatus(String sEvent)
	{
		try 
		{
			new Thread(new Runnable() 
		    {
		    	 public void run() 
		    	 {		    		   
		    		 // Impression goes to the ad's impression pixel. Any other event is sent only
		    		 // if mVastTrackers has a URL under that exact name; otherwise nothing is
		    		 // sent.
		    		 if(sEvent.equals("impression"))
		    		 {
		    			 mAdmView.vSendTracking(mAd.getImpressionTrackingPixel(), "impression");
		    		 }
		    		 else if (mAd.mVastTrackers.containsKey(sEvent)) 
		    		 {
		    			 mAdmView.vSendTracking(mAd.mVastTrackers.get(sEvent), sEvent);
					 }
		    	 }
		    }).start(); 
		} 
		catch (Exception e) {}
	}
	
	double RoundTo2Decimals(double val) 
	{
        // Locale.US forces a dot as the decimal separator so Double.valueOf can parse the result
        // in any device locale; for example, 33.3333 formats as 33.33.
        DecimalFormat df2 = new DecimalFormat("###.##", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.valueOf(df2.format(val));
    }
	
	public boolean onError(MediaPlayer mp, int what, int extra) 
	{
		EvsalinUtil.logMessage(LOGTAG, Log.ERROR, "onError");
        return false;
	}

	public void onPrepared(MediaPlayer mp) 
	{
		EvsalinUtil.logMessage(LOGTAG, Log.ERROR, "onPrepared");
		
		mProgressBar.setVisibility(View.GONE); 
		if (mLoadCompleteH != null)
	    	mLoadCompleteH.sendEmptyMessage(EvsalinView.MAKE_VISIBLE);

		 try 
		 {
			 //Adjust surface size
			 int surfaceView_Width = mSurfaceView.getWidth();
			 int surfaceView_Height = mSurfaceView.getHeight();
	
			 float video_Width = mMediaPlayer.getVideoWidth();
			 float video_Height = mMediaPlayer.getVideoHeight();
	
			 // Fits the video inside the surface without distortion. For example, a 1080x600
			 // surface with 1280x720 video gives ratios 0.844 and 0.833, so the height stays at
			 // 600 and the width becomes 600 * 1.778 = 1066.
			 float ratio_width = surfaceView_Width / video_Width;
			 float ratio_height = surfaceView_Height / video_Height;
			 float aspectratio = video_Width / video_Height;
	
			 ViewGroup.LayoutParams layoutParams = mSurfaceView.getLayoutParams();
	
			 if (ratio_width > ratio_height)
			 {
				 layoutParams.width = (int) (surfaceView_Height * aspectratio);
				 layoutParams.height = surfaceView_Height;
			 } 
			 else 
			 {
				 layoutParams.width = surfaceView_Width;
				 layoutParams.height = (int) (surfaceView_Width / aspectratio);
			 }
			 mSurfaceView.setLayoutParams(layoutParams);		 
		 }
		 catch(Exception e) {}
			
		 mMediaPlayer.start();
		 mMediaController.setMediaPlayer(this);
		 mMediaController.setAnchorView(this);
		 mMediaController.show();  
		 sendVideoVASTStatus("start");

	}

	public void onCompletion(MediaPlayer mp) 
	{
		EvsalinUtil.logMessage(LOGTAG, Log.ERROR, "onCompletion");
		
		 // Ends the polling loop, so no quartile event fires after completion.
		 bFinishedPlaying = true;
		 sendVideoVASTStatus("complete");
	}
	
	/*
    * From here - interface implementations for surface callbacks and mediaplayer
    * control.
    */
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height)
	{
	}

	public void surfaceCreated(SurfaceHolder surfaceholder)
	{
		mMediaPlayer.setDisplay(surfaceholder);
		// A surface created again after the app returns keeps the player already prepared.
		if (!bPrepareCalled)
		{
			bPrepareCalled = true;
			mMediaPlayer.prepareAsync();
		}
	}

	public void surfaceDestroyed(SurfaceHolder surfaceholder)
	{
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// A removed or replaced video ad stops its tracking and frees the player.
		bFinishedPlaying = true;
		mMediaPlayer.release();
		super.onDetachedFromWindow();
	}

	/**
	 * Called by the controller to resume; the resume event is sent only if the ad has a tracker
	 * under that name, and likewise for pause.
	 */
	public void start()
	{
		mMediaPlayer.start();	
		sendVideoVASTStatus("resume");
	}

	public void pause()
	{
		mMediaPlayer.pause();
		sendVideoVASTStatus("pause");
	}

	public int getDuration()
	{
		return mMediaPlayer.getDuration();
	}

	public int getCurrentPosition()
	{
		return mMediaPlayer.getCurrentPosition();
	}

	public void seekTo(int pos)
	{
		mMediaPlayer.seekTo(pos);
	}

	public boolean isPlaying()
	{
		return mMediaPlayer.isPlaying();
	}

	/**
	 * The controller is told that buffering is always 0, seeking back is allowed, seeking forward
	 * is not, and fullscreen is not supported.
	 */
	public int getBufferPercentage()
	{
		return 0;
	}

	public boolean canPause()
	{
		return true;
	}

	public boolean canSeekBackward()
	{
		return true;
	}

	public boolean canSeekForward()
	{
		return false;
	}

	public boolean isFullScreen()
	{
		return false;
	}

	public void toggleFullScreen()
	{
	}
}
