// Stand-in for the cocos2d-android engine (not served by any registry): a window-sized layer of
// items; it sits at the window's centre until placed and takes touches that go down on its items.
package org.cocos2d.menus;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGSize;

public class CCMenu extends CCLayer {
	private CCMenu(CCMenuItem... items) {
		CGSize win = CCDirector.sharedDirector().winSize();
		setPosition(win.width / 2, win.height / 2);
		setIsTouchEnabled(true);
		for (CCMenuItem item : items)
			addChild(item);
	}

	public static CCMenu menu(CCMenuItem... items) {
		return new CCMenu(items);
	}

	public void alignItemsHorizontally(float padding) {
		float width = -padding;
		for (CCNode child : children_)
			width += child.getContentSize().width * child.getScaleX() + padding;
		float x = -width / 2;
		for (CCNode child : children_) {
			float w = child.getContentSize().width * child.getScaleX();
			child.setPosition(x + w / 2, 0);
			x += w + padding;
		}
	}

	/** The topmost enabled, visible item under a point in world space, or null. */
	public CCMenuItem itemAt(float x, float y) {
		for (int i = children_.size() - 1; i >= 0; i--) {
			CCNode child = children_.get(i);
			if (child instanceof CCMenuItem && ((CCMenuItem) child).isEnabled() && child.isShown()
					&& child.contains(x, y))
				return (CCMenuItem) child;
		}
		return null;
	}
}
