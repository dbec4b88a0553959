package com.talrotia.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout inside a flipped page. Every touch over it also goes to the page's gesture
 * detector, so a horizontal fling over it turns the page while its children keep their touches.
 */
public class MyRelativeLayout extends RelativeLayout {
	private GestureDetector gestureDetector;

	public MyRelativeLayout(Context context) {
		super(context);
	}

	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees the whole gesture, also the parts a child takes.
		boolean flung = gestureDetector != null && gestureDetector.onTouchEvent(ev);
		boolean handled = super.dispatchTouchEvent(ev);
		// A plain RelativeLayout refuses the down event, which would stop the gesture here.
		return handled || flung
				|| (gestureDetector != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN);
	}
}
