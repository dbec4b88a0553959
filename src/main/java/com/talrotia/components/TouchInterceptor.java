/*
 * Reorders rows by drag and drop in a ListView. onInterceptTouchEvent checks each press and, when
 * it lands in the drag icon's column of a data row, calls startDrag and takes over the gesture.
 * onTouchEvent then passes each move to dragTo and ends with stopDrag. The fields from mDragImage
 * to mDownY are drag state set by startDrag, and they mean something only while mDragImage is
 * non-null.
 */
package com.talrotia.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.nortavo.android.R;

/**
 * The portfolio list. While a row shows its drag_icon, pressing the row on the icon and moving
 * drags a copy of the row along the list; letting go reports drop(from, to) with the row indexes
 * (header rows not counted). Near the top or bottom edge the list scrolls along.
 */
public class TouchInterceptor extends ListView {
	/**
	 * Also gates dragging: no press starts a drag while this is null.
	 */
	private DropListener mDropListener;
	/**
	 * Non-null exactly while a drag runs; onTouchEvent uses it as the drag flag.
	 */
	private BitmapDrawable mDragImage;
	/**
	 * The row's rectangle when the drag began, in list coordinates; dragTo offsets a copy so this
	 * stays the reference.
	 */
	private Rect mDragBounds;
	private int mFirstDragPos;
	private int mDragPos;
	/**
	 * The y of the press; the image moves by the current y minus this value.
	 */
	private int mDownY;

	public TouchInterceptor(Context context) {
		super(context);
	}

	public TouchInterceptor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mDropListener != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int pos = pointToPosition(x, y);
			// pointToPosition gives INVALID_POSITION (-1) off the rows, and this range rejects it
			// along with header and footer rows.
			if (pos >= getHeaderViewsCount() && pos < getCount() - getFooterViewsCount()) {
				// Children are indexed from the first visible row, so the adapter position minus
				// getFirstVisiblePosition finds the row's view.
				View row = getChildAt(pos - getFirstVisiblePosition());
				View handle = row.findViewById(R.id.drag_icon);
				if (handle != null && handle.getVisibility() == View.VISIBLE) {
					Rect r = new Rect(0, 0, handle.getWidth(), handle.getHeight());
					// Converts the icon's own bounds into the list's coordinates so they can be
					// compared with the touch x.
					offsetDescendantRectToMyCoords(handle, r);
					// Anywhere in the row across the icon's width counts as the icon.
					if (x >= r.left && x < r.right) {
						// Returning true takes the rest of the gesture for onTouchEvent. Example:
						// with one header, a press on adapter position 3 drags row index 2.
						startDrag(row, pos - getHeaderViewsCount(), y);
						return true;
					}
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragImage == null) {
			return super.onTouchEvent(ev);
		}
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			dragTo(y);
			break;
		case MotionEvent.ACTION_UP:
			// Moves to the release point first so mDragPos reflects where the finger let go, then
			// removes the image before reporting.
			dragTo(y);
			stopDrag();
			mDropListener.drop(mFirstDragPos, mDragPos);
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture ends the drag without calling drop.
			stopDrag();
			break;
		}
		return true;
	}

	private void startDrag(View row, int rowIndex, int y) {
		// Bitmap.createBitmap rejects a zero width or height, so a row not yet laid out gets a
		// one-pixel floor.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, row.getWidth()), Math.max(1, row.getHeight()),
				Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(bitmap));
		mDragImage = new BitmapDrawable(getResources(), bitmap);
		// 192 of 255, about three quarters opaque.
		mDragImage.setAlpha(192);
		mDragBounds = new Rect(row.getLeft(), row.getTop(), row.getRight(), row.getBottom());
		mDragImage.setBounds(mDragBounds);
		// The overlay draws the copy above the rows without changing the list's layout.
		getOverlay().add(mDragImage);
		mFirstDragPos = rowIndex;
		mDragPos = rowIndex;
		mDownY = y;
	}

	private void dragTo(int y) {
		Rect r = new Rect(mDragBounds);
		// Example: row top 200, press at 220 and finger at 300 put the image top at 280.
		r.offset(0, y - mDownY);
		mDragImage.setBounds(r);
		invalidate();

		int rows = getCount() - getHeaderViewsCount() - getFooterViewsCount();
		// Probes the middle of the list's width at y; a y between rows, such as on a divider,
		// keeps the previous mDragPos.
		int pos = pointToPosition(getWidth() / 2, y);
		if (pos != INVALID_POSITION) {
			mDragPos = pos - getHeaderViewsCount();
		} else if (y < 0) {
			mDragPos = getFirstVisiblePosition() - getHeaderViewsCount();
		} else if (y >= getHeight() || (getChildCount() > 0 && y > getChildAt(getChildCount() - 1).getBottom())) {
			mDragPos = getLastVisiblePosition() - getHeaderViewsCount();
		}
		// Clamps into the data rows: with one header showing at the top, a y above the list gives
		// -1, which becomes 0.
		mDragPos = Math.max(0, Math.min(mDragPos, rows - 1));

		// Example: a 1200 px list has 200 px edge bands and scrolls 50 px for each move or release
		// inside one, so scrolling happens only as events arrive.
		int edge = getHeight() / 6;
		if (y < edge) {
			scrollListBy(-edge / 4);
		} else if (y > getHeight() - edge) {
			scrollListBy(edge / 4);
		}
	}

	private void stopDrag() {
		// Nulling the image returns onTouchEvent to normal list handling.
		getOverlay().remove(mDragImage);
		mDragImage = null;
		invalidate();
	}

	public interface DropListener {
		/**
		 * Both indexes exclude header rows; to equals from when the row is dropped where it
		 * started.
		 */
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}
}
