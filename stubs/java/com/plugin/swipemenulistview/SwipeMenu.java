/*
 * Small stand-in for the SwipeMenuListView library (com.plugin.swipemenulistview), written from
 * this app's callers.
 */
package com.plugin.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/** The menu items of one list row, in the order they were added. */
public class SwipeMenu {

	private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return items;
	}

	public SwipeMenuItem getMenuItem(int index) {
		return items.get(index);
	}
}
