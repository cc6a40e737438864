/*
 * Android entry activity that hosts the cocos2d game. onCreate makes the window full screen,
 * attaches a GL view to the director, sets the screen scale and runs a logo scene, which hands
 * over to the splash and then the menu. The lifecycle callbacks pause and resume the director and
 * music and tear down game data on destroy. Back and volume keys are handled here. Exit
 * confirmations are built as dialogs posted through a static Handler.
 */
package org.project.SuperKing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.evsalin.sdk.lib.and.EvsalinAdStart;
import com.flurry.android.FlurryAgent;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.config.ccMacros;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.project.Common.Macros;

public class SuperKing extends Activity {
	
	private AudioManager audio;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);   	
		// Created on the thread running onCreate; dialogs are posted to it so they are built on
		// that thread.
		mHandler = new Handler();
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);     
		
        m_glSurfaceView = new CCGLSurfaceView(this);        
        setContentView(m_glSurfaceView);        
        // The GL view must be attached to the director before the first scene runs.
        CCDirector.sharedDirector().attachInView(m_glSurfaceView);     
        DisplayMetrics dmetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dmetrics);        
        CCDirector.sharedDirector().setDisplayFPS(false);             
        // The screen scale comes from the display metrics before GameDoc.initialize and before any
        // sprite is built.
        Macros.INIT_SIZE_SCALE(dmetrics);

        GameDoc.initialize(); //calls when startup
        
        //start with the logo screen
        CCScene scene = CCScene.node();
        scene.addChild(new SuperKing.StartView());
        CCDirector.sharedDirector().runWithScene(scene);
        
        // Hardware volume keys control the music stream; audio is used by dispatchKeyEvent.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audio=(AudioManager)getSystemService(AUDIO_SERVICE);
        
	}
	
	
	public static class StartView extends CCLayer
	{
		/**
		 * Static and replaced every time a StartView is built.
		 */
		public static CCSprite mLogo;
		public StartView()
		{
			mLogo = CCSprite.sprite("nordedex-logo.png");
			Macros.LOCATE_NODE_CENTER(this, mLogo);			
			// Shows the logo for half a second, then startMenu swaps in the splash scene.
			runAction(
					CCSequence.actions(
					CCDelayTime.action(0.5f),
					CCCallFunc.action(this, "startMenu")));
		}

		public void startMenu()
		{
			CCScene scene = CCScene.node();
			scene.addChild(new SplashLayer());			
			CCDirector.sharedDirector().replaceScene(scene);			
		}
	}
	
    @Override
    public void onStart() {
    	super.onStart();
    	FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();        
        FlurryAgent.onEndSession(this);        
    }
    
	@Override
	public void onPause() 
	{		
		super.onPause();		
		// Pauses the director, then the game layer if one exists, then the music.
		CCDirector.sharedDirector().pause();
		if(GameDoc.gl != null){
			GameDoc.gl.onPause(null);
		}
		SoundManager.sharedSoundManager().pauseMusic();
	}

	@Override
	public void onResume() 
	{		
		super.onResume();	
		CCDirector.sharedDirector().resume();		
		SoundManager.sharedSoundManager().resumeMusic();
	}

	@Override
	public void onDestroy() 
	{		
		super.onDestroy();		
		GameDoc.uninitialize();	
		CCTextureCache.sharedTextureCache().removeAllTextures();		
	}
	/**
	 * Returns null before onCreate has run.
	 */
	public static Handler GetHandler() {
		return mHandler;
	}	

	
	
	public void showExitMenuScreen()
	{	
		// The positive button is labelled Cancel and does nothing. Yes sends the game layer to the
		// menu, so GameDoc.gl must be set when Yes is tapped.
		GetHandler().post(new Runnable() 
		{@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(CCDirector.sharedDirector().getActivity())
				.setTitle("Exit To Main Menu?").setCancelable(false)
				.setPositiveButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								
							}
						}).setNegativeButton("Yes",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {		
								
								GameDoc.gl.gotoMenu();
								
								}
						});
				AlertDialog alert = builder.create();
				alert.show();						
			}		
		});
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// During a game, Back pauses the game layer. Outside a game it opens the exit dialog, and
		// bExitMsgOn blocks another dialog until one of its buttons clears the flag.
		if  (keyCode==KeyEvent.KEYCODE_BACK) {
			if(GameDoc.gl != null){
				GameDoc.gl.onPause(null);
			}
			else{
				//NOT process parent class's super.onKeyDown
				if(!GameDoc.bExitMsgOn) {
					GameDoc.bExitMsgOn = true;
					GetHandler().post(new Runnable() {
						@Override
						public void run() {
							AlertDialog.Builder builder = new AlertDialog.Builder(CCDirector.sharedDirector().getActivity())
							.setTitle("Exit The Game?").setCancelable(false)
							.setPositiveButton("Cancel",
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									CCDirector.sharedDirector().resume();
									GameDoc.bExitMsgOn = false;
								}								
							}).setNegativeButton("Yes",
									new DialogInterface.OnClickListener() {
								// Yes clears the flag, tears down GameDoc and all textures, ends
								// the director, then calls EvsalinAdStart.vRetFE(0).
								public void onClick(DialogInterface dialog, int whichButton) {
									GameDoc.bExitMsgOn = false;
									GameDoc.uninitialize();
									CCTextureCache.sharedTextureCache().removeAllTextures();
									CCDirector.sharedDirector().end();
									ccMacros.CC_DIRECTOR_END();
									EvsalinAdStart.vRetFE(0); 
								}
							});
							AlertDialog alert = builder.create();
							alert.show();
							GameDoc.bExitMsgOn = true;
							
						}
					});
				}
			}			
		}
		
	    // Returning true consumes every key, so Back never reaches the default handling that would
	    // close the activity.
	    return true;

	}
	
	private static Handler mHandler;	
	public CCGLSurfaceView m_glSurfaceView;
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) { 
		int action = event.getAction(); 
		int keyCode = event.getKeyCode(); 
		// Volume is changed only on key-up, but both the down and up events are consumed, so the
		// system's own volume handling is skipped.
		switch (keyCode) { 
		  case KeyEvent.KEYCODE_VOLUME_UP: 
		   if (action == KeyEvent.ACTION_UP) { 
		     //volume up Button pressed 
			   audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		   } 
		   return true; 
		  case KeyEvent.KEYCODE_VOLUME_DOWN: 
		  if (action == KeyEvent.ACTION_UP) { 
		   //volume down Button pressed 
			  audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI); 
		  } 
		  return true; 
		  default: 
		   return super.dispatchKeyEvent(event); 
		} 
		} 
	
	
}
