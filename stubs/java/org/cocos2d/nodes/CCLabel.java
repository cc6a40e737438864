// Stand-in for the cocos2d-android engine (not served by any registry): a text label, sized by the
// typeface of the named font (from assets when there, else by family name). Nothing is drawn.
package org.cocos2d.nodes;

import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.IOException;

import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class CCLabel extends CCSprite {
	public enum TextAlignment {
		LEFT, CENTER, RIGHT
	}

	private final Paint paint = new Paint();
	private final CGSize dimensions;
	private String text;

	protected CCLabel(String text, CGSize dimensions, String fontName, float fontSize) {
		this.dimensions = dimensions;
		paint.setTextSize(fontSize);
		paint.setTypeface(typeface(fontName));
		setString(text);
	}

	private static Typeface typeface(String fontName) {
		AssetManager assets = CCDirector.sharedDirector().getActivity().getAssets();
		try {
			assets.open(fontName).close();
			return Typeface.createFromAsset(assets, fontName);
		} catch (IOException e) {
			return Typeface.create(fontName, Typeface.NORMAL);
		}
	}

	/**
	 * The alignment argument is ignored in this stub, while the engine uses it to place the text
	 * within the given dimensions.
	 */
	public static CCLabel makeLabel(String text, CGSize dimensions, TextAlignment alignment, String fontName,
			float fontSize) {
		return new CCLabel(text, dimensions, fontName, fontSize);
	}

	public static CCLabel makeLabel(String text, String fontName, float fontSize) {
		return new CCLabel(text, CGSize.zero(), fontName, fontSize);
	}

	public void setString(String s) {
		text = s;
		if (dimensions.width > 0 && dimensions.height > 0)
			setContentSize(dimensions.width, dimensions.height);
		else
			setContentSize(paint.measureText(s), Math.max(paint.getFontSpacing(), paint.getTextSize()));
	}

	public void setColor(ccColor3B color) {
		paint.setColor(0xFF000000 | color.r << 16 | color.g << 8 | color.b);
	}

	@Override
	public String describe() {
		return getOpacity() == 0 ? null : "\"" + text + "\"";
	}
}
