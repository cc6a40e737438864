/*
 * Shows a full-screen ad before starting the game activity, and optionally another when the user
 * comes back. iCurrPos holds the phase: 0 while the opening ad is shown, 1 once the game has been
 * launched. An EvsalinView is set up through static setters and placed in a full-screen layout.
 * Its completion, HTTP-error and no-network callbacks post messages to UIHandler, which on the
 * main thread starts the game in phase 0 or finishes this activity in phase 1. The static ctx lets
 * vRetFE start this activity again with CLEAR_TOP from code holding no instance.
 */
package com.evsalin.sdk.lib.and;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import org.project.SuperKing.SuperKing;

public class EvsalinAdStart extends Activity implements EvsalinViewCallback{
	EvsalinView mEvsalinView = null;
	private String mAppID = "YOUR_EVSALIN_APP_ID";
	private String sPartnerID = "FgUFFhMPBh4NFA8bWlklMlpYUxYNCgUeWlgHRhEvOhAVdBZbQg==";
	private int iTimeOut = 20;
	/**
	 * Set only in onCreate, so vRetFE works only after an instance has been created.
	 */
	private static Context ctx = null;
	/**
	 * The app label with a leading space, or "Game" if the label is null; used as the dialog title
	 * and as the prefix of the no-network message.
	 */
	public static String GLO_APP_NAME = "";
    LinearLayout llMain = null;
	private Handler uiHandler = null;
	/**
	 * bShowAtStart picks the ad or the game on create, bShowAtEnd picks the ad or finishing when
	 * the user returns, and bAdMandatory turns a missing network at start into a blocking error.
	 */
	private boolean bShowAtStart = true;
	private boolean bShowAtEnd = true;
	private boolean bAdMandatory = false;
    private int iCurrPos = 0;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
          ctx = this;
	      // Created on the main thread, so every message posted through sendUIMessage is handled
	      // there.
	      uiHandler = new UIHandler(this);
          // Must come before setContentView, as Android requires.
          requestWindowFeature(Window.FEATURE_NO_TITLE);
          iCurrPos = 0;


        llMain = new LinearLayout(this);
      
	    try{
	      ApplicationInfo ai = getApplicationInfo();
              PackageManager pm = getPackageManager();
              CharSequence c = pm.getApplicationLabel(ai);
              if (c != null) {
            	  GLO_APP_NAME = " " + c.toString();
              }
              else{
            	  GLO_APP_NAME = "Game" ;
              }
	        }catch(Exception e){
	    }

        LinearLayout.LayoutParams llMainPM = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT); 
	    llMain.setLayoutParams(llMainPM);

    if(bShowAtStart) {
    vLoadViews();
	    }else{
	    	nStart();
	    }
        // On the nStart path this sets the empty layout after the game activity has already been
        // requested.
        setContentView(llMain);

    }
    
    protected void nStart(){
	     llMain.removeAllViews();
         mEvsalinView = null;
         // Phase 1 is set before the game starts, so coming back here leads to the end ad or to
         // finishing instead of starting the game again.
         iCurrPos = 1;

 	    Intent intent = new Intent(this, SuperKing.class);
 	    // CLEAR_TOP removes any activities above an existing SuperKing instance in the task.
 	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 	    startActivity(intent);
    }
    
    private void vLoadViews(){
   	    LinearLayout.LayoutParams llMainP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
           llMain.removeAllViews();
           mEvsalinView = null;
        	   // The settings are applied before the view is built each time an ad is shown, and
        	   // this activity registers as the listener, so the callbacks below arrive here.
        	   EvsalinView.setAppID(mAppID);
		       EvsalinView.setAdType(2);
	           EvsalinView.setTimeout(iTimeOut);
               EvsalinView.setEvsalinViewCallbackListener(this);
		       EvsalinView.vSetParID(sPartnerID);
		       mEvsalinView = new EvsalinView(this);
		       mEvsalinView.setLayoutParams(llMainP);
           llMain.addView(mEvsalinView);
    }
    
    private void sendUIMessage(String sMessage, int iMsgID) {
    	// The message id picks the branch in UIHandler.handleMessage, and obj carries the text.
    	Message msg = Message.obtain(uiHandler, iMsgID);

        msg.obj = sMessage;

        uiHandler.sendMessage(msg);
      }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
        super.onConfigurationChanged(newConfig);

    }
    
    @Override
    public void onRestart() {
      super.onRestart();
      
       // Phase 1 means the user is returning from the game; in phase 0 this activity was stopped
       // while the opening ad was shown, so the game starts instead of showing the ad again.
       if(iCurrPos == 1){
       	if(bShowAtEnd){
       		vLoadViews();
       	}else
       	 {
       		finish();
       	 }
       }else{
       	nStart();
       }
    }

    @Override
    protected void onStart() {
      super.onStart();
    }

    @Override
    protected void onResume() {
      super.onResume();
    }

    @Override
    protected void onDestroy() {
      super.onDestroy();
    }

    @Override
    protected void onStop() {
      super.onStop();
    }
    
    @Override
	  public void onNewIntent(Intent intent) {
		super.onNewIntent(intent) ;
		// An "exit" extra set to true finishes at once; any other intent is treated as a return
		// from the game.
		if (intent.getBooleanExtra("exit", false) == true) {
	      finish();
	    } else {
        	super.onNewIntent(intent) ;
        	iCurrPos = 1;
        	if(bShowAtEnd){
        		vLoadViews();
        	}else
        	 {
        		finish();
        	 }
	    }
	 }

	@Override
	public void onAdmCompleted() {
		 Log.d("EvsalinAdStart","onAdmCompleted");
		 // The ad view is removed at once, while the navigation runs later when the handler
		 // processes the message.
		 llMain.removeAllViews();
	       // When the ad is closed, phase 0 starts the game and phase 1 exits.
	       if(iCurrPos == 0){
	    	   sendUIMessage("",UIHandler.UI_START_MAIN_GM);
	       }else{
	    	   sendUIMessage("",UIHandler.UI_EXIT);
	       }
	}

	@Override
	public void onAdmAdLoaded(boolean succeed, EvsalinView mEvsalinView) {
		if (succeed){
			Log.d("EvsalinAdStart", "Ad successfully loaded");
		}
		else{
			Log.d("EvsalinAdStart", "Ad could not be loaded");
		}
	}

	@Override
	public void onAdmException(Exception exception) {
		 Log.d("EvsalinAdStart","onAdmException");
	
	}

	@Override
	public void onAdmIllegalHttpStatusCode(int statusCode, String errorMessage) {
		 Log.d("EvsalinAdStart","onAdmIllegalHttpStatusCode");
	       // An HTTP error is handled like a completed ad: start the game in phase 0, exit in
	       // phase 1.
	       if(iCurrPos == 0){
	    	   sendUIMessage("",UIHandler.UI_START_MAIN_GM);
	       }else{
	    	   sendUIMessage("",UIHandler.UI_EXIT);
	       }
	}

	@Override
	public void onAdmAdClicked() {		
		 Log.d("EvsalinAdStart", "Ad clicked");
	}

	@Override
	public void onAdmApplicationPause() {
		 Log.d("EvsalinAdStart","onAdmApplicationPause");
		 // Forwards the ad's pause and resume events to this activity's own lifecycle methods.
		 onPause();
	}

	@Override
	public void onAdmApplicationResume() {
		 Log.d("EvsalinAdStart","onAdmApplicationResume");
		 onResume();
	}

	@Override
	public void onAdmErrorNoNetwork() {
		 Log.d("EvsalinAdStart","onAdmErrorNoNetwork");
		// With default flags bAdMandatory is false, so having no network behaves like a completed
		// ad; only when mandatory in phase 0 is a no-network message sent to the error handler.
		if(bAdMandatory&& iCurrPos == 0){
			sendUIMessage(GLO_APP_NAME +" requires a valid internet connection",UIHandler.UI_DIALOG_ERR_AND_EXIT);
		}else{
          if(iCurrPos == 0){
        	  sendUIMessage("",UIHandler.UI_START_MAIN_GM);
          }else{
        	  sendUIMessage("",UIHandler.UI_EXIT);
          }
		}
		 
	}
	
	
    /**
     * The int argument is ignored.
     */
    public static void vRetFE(int id){
    	vRetFE(true);
    }
    public static boolean vRetFE(boolean enc) {
    	
        // Uses the static ctx from onCreate; CLEAR_TOP removes any activities above an existing
        // EvsalinAdStart in the task.
        Intent myIntent = new Intent(ctx, EvsalinAdStart.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(myIntent);

        return true;
    }

    private void showResultToast( final String msg ) {
        // runOnUiThread lets this be called from any thread.
        runOnUiThread( new Runnable() {
          public void run() {
            Toast toast = Toast.makeText( EvsalinAdStart.this, msg,
        	 Toast.LENGTH_LONG );
            toast.show();
          }
        } ); // end of toast message
      }// end of showResultToast

      //alert
      private void showAlert( final String msg ) {	 
    	  try
         {
        	  AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(GLO_APP_NAME);
            alertDialogBuilder
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                  // The Ok button only dismisses the dialog.
                  public void onClick(DialogInterface dialog,int id) {
                	  
                  }
                });
 
               alertDialogBuilder.show();
        }catch( Exception e )
        {
        }
      }// end of showAlert
      
      
      static class UIHandler extends Handler {
    	    /**
    	     * The weak reference keeps messages still in the queue from holding a finished
    	     * activity in memory.
    	     */
    	    private final WeakReference<EvsalinAdStart> mTarget;

    	    /**
    	     * These ids are the values passed to sendUIMessage and switched on in handleMessage.
    	     */
    	    private static final int SHOW_DIALOG_TOAST = 1;
    	    private static final int UI_START_MAIN_GM = 2;
    	    private static final int UI_DIALOG_ALERT = 3;
    	    private static final int UI_DIALOG_ERR_AND_EXIT = 4;
    	    private static final int UI_EXIT = 5;


    	    UIHandler(EvsalinAdStart target) {
            mTarget = new WeakReference<EvsalinAdStart>(target);
    	    }

    	    final void exitApp()
    	    {
    	    	EvsalinAdStart target = mTarget.get();
    	    	target.finish() ;    	        		
    	    }
    	    
    	    @Override
    	    public void handleMessage(Message msg) {
    		    EvsalinAdStart target = mTarget.get();
    	        switch (msg.what) {
    		    case SHOW_DIALOG_TOAST:
                     target.showResultToast(msg.obj.toString());
                     break;
    	        case UI_START_MAIN_GM: {
        	     target.nStart();
    	        }
    	        break;
    	        
    	        case UI_DIALOG_ALERT: {
    	           target.showAlert(msg.obj.toString());
    	        }
    	        break;
    	        case UI_EXIT:
    	           exitApp();
    	           break;
    		    case UI_DIALOG_ERR_AND_EXIT: {
    	        	  if(msg.obj.toString() == ""){
    	        		  exitApp();	 
    	        	  }else{
    	        		  
	    	          	// This dialog can't be cancelled, and its Ok button only dismisses it
	    	          	// without finishing the activity.
	    	          	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(target);
	    	            alertDialogBuilder.setTitle(GLO_APP_NAME);
	    	            alertDialogBuilder
	    	                .setMessage(msg.obj.toString())
	    	                .setCancelable(false)
	    	                .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
	    	                  public void onClick(DialogInterface dialog,int id) {
	    	                  }
	    	                });
	    	 
	    	               alertDialogBuilder.show();
    	        	  }
    	           break;
    	        }
    	    }
    	        // Runs after the switch for every message, whatever its id.
    	        super.handleMessage(msg);
        }
}
}
