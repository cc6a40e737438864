// Stand-in for the cocos2d-android engine (not served by any registry): an item that shows one of its
// sub-items and moves to the next one each time it is activated.
package org.cocos2d.menus;

import org.cocos2d.types.CGSize;

public class CCMenuItemToggle extends CCMenuItem {
	private final CCMenuItem[] items;
	private int index;

	private CCMenuItemToggle(Object target, String selector, CCMenuItem[] items) {
		super(target, selector);
		this.items = items;
		setSelectedIndex(0);
	}

	public static CCMenuItemToggle item(Object target, String selector, CCMenuItem... items) {
		return new CCMenuItemToggle(target, selector, items);
	}

	public void setSelectedIndex(int i) {
		index = i;
		CGSize s = items[i].getContentSize();
		setContentSize(s.width, s.height);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		items[index].setSelected(selected);
	}

	@Override
	public void activate() {
		setSelectedIndex((index + 1) % items.length);
		super.activate();
	}

	@Override
	public String describe() {
		return items[index].describe();
	}
}
