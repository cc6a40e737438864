// Stand-in for the cocos2d-android engine (not served by any registry): a scene that shows its inner
// scene for the fade's duration, then leaves the inner scene running. The colour is not drawn.
package org.cocos2d.transitions;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.types.ccColor3B;

public class CCFadeTransition extends CCScene {
	private final CCScene inScene;

	public CCFadeTransition(float duration, CCScene scene, ccColor3B color) {
		inScene = scene;
		addChild(scene);
		schedule("finish");
		this.duration = duration;
	}

	private final float duration;
	private float elapsed;

	public void finish(float dt) {
		elapsed += dt;
		if (elapsed >= duration) {
			unscheduleAllSelectors();
			removeAllChildren(false);
			CCDirector.sharedDirector().replaceScene(inScene);
		}
	}
}
