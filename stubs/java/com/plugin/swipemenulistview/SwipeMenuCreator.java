/*
 * Small stand-in for the SwipeMenuListView library (com.plugin.swipemenulistview), written from
 * this app's callers.
 */
package com.plugin.swipemenulistview;

/** Fills the swipe menu of one list row. */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
