// Stand-in for the cocos2d-android engine (not served by any registry): a sprite shows one asset image.
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;

public class CCSprite extends CCNode {
	private CCTexture2D texture;
	private boolean flipX;
	private int opacity = 255;

	protected CCSprite() {
	}

	public CCSprite(String filename) {
		texture = CCTextureCache.sharedTextureCache().addImage(filename);
		setContentSize(texture.width, texture.height);
	}

	public static CCSprite sprite(String filename) {
		return new CCSprite(filename);
	}

	public void setTexture(CCTexture2D tex) {
		texture = tex;
	}

	public CCTexture2D getTexture() {
		return texture;
	}

	/**
	 * The flip is only recorded here and shows up in describe as "(flipped)", while the engine
	 * mirrors the drawn texture.
	 */
	public void setFlipX(boolean flip) {
		flipX = flip;
	}

	public void setOpacity(int o) {
		opacity = o;
	}

	public int getOpacity() {
		return opacity;
	}

	@Override
	public String describe() {
		if (opacity == 0)
			return null;
		return texture.name + (flipX ? " (flipped)" : "");
	}
}
