// Stand-in for the cocos2d-android engine (not served by any registry): a named list of frame images.
package org.cocos2d.nodes;

import java.util.ArrayList;
import java.util.List;

public class CCAnimation {
	public final String name;
	public final List<String> frames = new ArrayList<String>();

	private CCAnimation(String name) {
		this.name = name;
	}

	public static CCAnimation animation(String name) {
		return new CCAnimation(name);
	}

	public void addFrame(String filename) {
		// Only the file name is kept. Nothing is read from assets here, so a missing frame image
		// gives no error at this point.
		frames.add(filename);
	}
}
