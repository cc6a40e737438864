// Stand-in for the cocos2d-android engine (not served by any registry): a menu item that calls its
// target's public method by name, with the item as its one argument, when activated.
package org.cocos2d.menus;

import org.cocos2d.nodes.CCNode;

public class CCMenuItem extends CCNode {
	private final Object target;
	private final String selector;
	private boolean enabled = true;
	protected boolean selected;

	protected CCMenuItem(Object target, String selector) {
		this.target = target;
		this.selector = selector;
	}

	public void setIsEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void activate() {
		if (target != null)
			invoke(target, selector, this);
	}
}
