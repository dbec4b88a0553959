package com.talrotia.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView inside a flipped page. It scrolls up and down as usual, and also hands every touch
 * to the page's gesture detector, so a horizontal fling over it still turns the page.
 */
public class MyScrollView extends ScrollView {
	private GestureDetector gestureDetector;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees the whole gesture, also the parts a child or the scrolling takes.
		boolean flung = gestureDetector != null && gestureDetector.onTouchEvent(ev);
		boolean handled = super.dispatchTouchEvent(ev);
		// Keeping the down event makes the rest of the gesture come here even where nothing
		// below takes it.
		return handled || flung
				|| (gestureDetector != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN);
	}
}
