// Stand-in for the cocos2d-android engine (not served by any registry): an item showing its normal
// image, or its selected one while held.
package org.cocos2d.menus;

import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;

public class CCMenuItemImage extends CCMenuItem {
	private final CCTexture2D normal, pressed;

	private CCMenuItemImage(String normalImage, String selectedImage, Object target, String selector) {
		super(target, selector);
		normal = CCTextureCache.sharedTextureCache().addImage(normalImage);
		pressed = CCTextureCache.sharedTextureCache().addImage(selectedImage);
		setContentSize(normal.width, normal.height);
	}

	public static CCMenuItemImage item(String normalImage, String selectedImage) {
		return new CCMenuItemImage(normalImage, selectedImage, null, null);
	}

	public static CCMenuItemImage item(String normalImage, String selectedImage, Object target, String selector) {
		return new CCMenuItemImage(normalImage, selectedImage, target, selector);
	}

	@Override
	public String describe() {
		return (selected ? pressed : normal).name;
	}
}
