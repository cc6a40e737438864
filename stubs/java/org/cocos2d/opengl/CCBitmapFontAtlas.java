// Stand-in for the cocos2d-android engine (not served by any registry): a bitmap-font label, sized
// like a label in the default typeface.
package org.cocos2d.opengl;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.types.CGSize;

public class CCBitmapFontAtlas extends CCLabel {
	private CCBitmapFontAtlas(String text, String fntFile) {
		// The .fnt file is treated only as a font name, at a fixed size of 24. The engine reads
		// the glyphs and their texture from that file.
		super(text, CGSize.zero(), fntFile, 24);
	}

	public static CCBitmapFontAtlas bitmapFontAtlas(String text, String fntFile) {
		return new CCBitmapFontAtlas(text, fntFile);
	}
}
