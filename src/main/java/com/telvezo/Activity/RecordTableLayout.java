/*
 * Extends TableLayout to draw a grey rectangle around its first three rows on each redraw. The
 * left edge comes from the width kept in the static TradeStatusActivity.layoutWidth; the first
 * layout to draw records its own width there. Later layouts offset their border by how much wider
 * they are than that recorded width.
 */
package com.telvezo.Activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TableLayout;

import com.nortavo.android.R;

class RecordTableLayout extends TableLayout {
	final int NUM_OF_ROW = 3;
	private int statusBgColor = 0;
	public static int bgHeight = 0;
	public Paint paintBG = null;
	
	public RecordTableLayout(Context ctx) {
		super(ctx);
		
		// ViewGroups skip onDraw unless this flag is cleared.
		setWillNotDraw(false);
		paintBG = new Paint();
	}
	
	public RecordTableLayout(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		
		setWillNotDraw(false);
		paintBG = new Paint();
	}

	public int getStatusBgColor() {
		return statusBgColor;
	}

	public void setStatusBgColor(int passedColor) {
		statusBgColor = passedColor;
		if( paintBG == null )
			paintBG = new Paint();
		paintBG.setColor(passedColor);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Missing children count as 0 height, and 2 is added so the bottom line sits just below
		// the rows.
		int bgH = 0;
		for (int i=0; i<NUM_OF_ROW; i++) {
			View v = this.getChildAt(i);
			if (v != null) {
				bgH = bgH + v.getHeight();
			}
		}
		if (bgH >= 0) {
			bgH = bgH + 2;
		}
		// Border around the first rows of the record
		Paint paint = new Paint();
		paint.setColor(getResources().getColor(R.color.trdsts_tv_gray));
		int right = getWidth() - 6;
		// Example: with a recorded width of 480 and this layout at 500, the left edge is at 20;
		// the first layout to draw gets 0.
		int drawMargin = 0;
		if( TradeStatusActivity.layoutWidth == 0 ){
			TradeStatusActivity.layoutWidth = getWidth();
			drawMargin = getWidth() - TradeStatusActivity.layoutWidth;
		}
		else
			drawMargin = getWidth() - TradeStatusActivity.layoutWidth;
		canvas.drawLine(drawMargin, 0, right, 0, paint);
		canvas.drawLine(drawMargin, 0, drawMargin, bgH, paint);
		canvas.drawLine(right, 0, right, bgH, paint);
		canvas.drawLine(drawMargin, bgH, right, bgH, paint);
	}
		
}
