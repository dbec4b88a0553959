/*
 * Stand-in for MapView of the device's maps library (com.google.android.maps), which no registry
 * serves. It draws no map: it lists its overlays' items by title, and a tap on one calls its
 * overlay's onTap for that item. The app is compiled against it; it is not packaged with the app,
 * where the device's own library takes its place.
 */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The map view. In place of a map it shows one row a marker: the items of each overlay in
 * getOverlays(), in order, with the item's title as the row's text. Adding an overlay fills the
 * rows; a tap on a row goes to onTap(index) of the row's overlay.
 */
public class MapView extends FrameLayout {
	private final MapController controller = new MapController();
	private final LinearLayout rows;
	private final List<ItemizedOverlay<? extends OverlayItem>> overlays = new ArrayList<ItemizedOverlay<? extends OverlayItem>>() {
		@Override
		public boolean add(ItemizedOverlay<? extends OverlayItem> overlay) {
			boolean added = super.add(overlay);
			showItems();
			return added;
		}
	};

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(context);
		scroll.addView(rows);
		addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public MapController getController() {
		return controller;
	}

	public List<ItemizedOverlay<? extends OverlayItem>> getOverlays() {
		return overlays;
	}

	/** No map, so no zoom controls. */
	public void setBuiltInZoomControls(boolean on) {
	}

	private void showItems() {
		rows.removeAllViews();
		float density = getResources().getDisplayMetrics().density;
		int pad = (int) (12 * density);
		for (final ItemizedOverlay<? extends OverlayItem> overlay : overlays) {
			for (int i = 0; i < overlay.items.size(); i++) {
				final int index = i;
				TextView row = new TextView(getContext());
				row.setText(overlay.items.get(i).getTitle());
				row.setTextSize(18);
				row.setPadding(pad, pad, pad, pad);
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						overlay.onTap(index);
					}
				});
				rows.addView(row);
			}
		}
	}
}
