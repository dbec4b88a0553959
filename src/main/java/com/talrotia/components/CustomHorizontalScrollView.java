package com.talrotia.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * A horizontal menu strip with an arrow at each end. An arrow shows while more of the strip lies
 * past that end, and hides (INVISIBLE, so the strip keeps its place) once that end is reached.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {
	private ImageView iv_left;
	private ImageView iv_right;

	public CustomHorizontalScrollView(Context context) {
		super(context);
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIv_left(ImageView iv_left) {
		this.iv_left = iv_left;
	}

	public void setIv_right(ImageView iv_right) {
		this.iv_right = iv_right;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		showArrows();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		showArrows();
	}

	private void showArrows() {
		if (getChildCount() == 0) {
			return;
		}
		int scrollX = getScrollX();
		// More lies to the right while the child's right edge is past the visible width.
		int hidden = getChildAt(0).getWidth() - getWidth();
		if (iv_left != null) {
			iv_left.setVisibility(scrollX > 0 ? View.VISIBLE : View.INVISIBLE);
		}
		if (iv_right != null) {
			iv_right.setVisibility(scrollX < hidden ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
