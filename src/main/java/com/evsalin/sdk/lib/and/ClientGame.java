/*
 * Shows a full-screen activity whose only content is a text label saying the game has started,
 * built in code with a linear layout instead of an inflated XML layout.
 */
package com.evsalin.sdk.lib.and;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ClientGame extends Activity 
{
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		LinearLayout llMain; LinearLayout.LayoutParams llMainP;
		llMain = new LinearLayout(this);
		llMainP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		llMain.setLayoutParams(llMainP);
		
		TextView tv = new TextView(this);
		tv.setText("Game Started");
		llMain.addView(tv);
		
		setContentView(llMain);
	}
}
