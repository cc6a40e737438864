// Stand-in for the cocos2d-android engine (not served by any registry): a texture is the asset's
// name and pixel size; nothing is uploaded to a GPU.
package org.cocos2d.opengl;

public class CCTexture2D {
	public final String name;
	public final int width, height;

	public CCTexture2D(String name, int width, int height) {
		this.name = name;
		this.width = width;
		this.height = height;
	}
}
