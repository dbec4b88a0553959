/*
 * Stand-in for ItemizedOverlay of the device's maps library (com.google.android.maps), which no
 * registry serves. It draws no map and no markers. The app is compiled against it; it is not
 * packaged with the app, where the device's own library takes its place.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of markers on a MapView. A subclass gives its items through size() and createItem(i) and
 * calls populate() once they are all there; a tap on item i calls onTap(i).
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> {
	final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
	}

	/** Sets the marker's bounds so that the middle of its bottom edge stands on the point. */
	protected static Drawable boundCenterBottom(Drawable balloon) {
		int w = balloon.getIntrinsicWidth();
		int h = balloon.getIntrinsicHeight();
		balloon.setBounds(-w / 2, -h, w - w / 2, 0);
		return balloon;
	}

	/** Reads the items from createItem(0 .. size()-1). */
	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** A tap on item index; true when handled. */
	protected boolean onTap(int index) {
		return false;
	}
}
