// Stand-in for the cocos2d-android engine (not served by any registry).
package org.cocos2d.config;

import android.view.View;
import android.view.ViewGroup;

import org.cocos2d.nodes.CCDirector;

public class ccMacros {
	/** Ends the director and takes its view out of its parent. */
	public static void CC_DIRECTOR_END() {
		View view = CCDirector.sharedDirector().getOpenGLView();
		CCDirector.sharedDirector().end();
		if (view != null && view.getParent() instanceof ViewGroup)
			((ViewGroup) view.getParent()).removeView(view);
	}
}
