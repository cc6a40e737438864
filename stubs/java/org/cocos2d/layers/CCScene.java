// Stand-in for the cocos2d-android engine (not served by any registry): the root of what the director runs.
package org.cocos2d.layers;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGSize;

public class CCScene extends CCNode {
	protected CCScene() {
		relativeAnchor = false;
		CGSize win = CCDirector.sharedDirector().winSize();
		setContentSize(win.width, win.height);
	}

	public static CCScene node() {
		return new CCScene();
	}
}
