package com.nortavo.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * One state of a bottom-bar tab: its icon above its label, both painted in the colour of a shade.
 * The tab host sets the width of a tab (width) and of the screen (screen_width) before it builds
 * the tabs; the label starts at a size that follows the screen width and shrinks until it fits
 * the tab.
 */
public class RadioStateDrawable extends Drawable {
	public static int width;
	public static int screen_width;

	// Colours of the shades 0..4: grey, black, white, blue, orange.
	private static final int[] SHADES = { 0xFF8C8C8C, 0xFF000000, 0xFFFFFFFF, 0xFF3B7BD0, 0xFFF39800 };

	private Drawable icon;
	private String label;
	private boolean highlighted;
	private int color;
	private Paint textPaint;

	public RadioStateDrawable(Context context, int iconId, String label, boolean highlighted, int shade) {
		this.icon = context.getResources().getDrawable(iconId).mutate();
		this.label = label;
		this.highlighted = highlighted;
		this.color = SHADES[shade];
		icon.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(color);
		textPaint.setTextAlign(Paint.Align.CENTER);
		// About 11 sp on a phone held upright: a 320 px screen gives 10 px, a 1080 px one 33.75.
		textPaint.setTextSize(screen_width / 32f);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		int w = b.width() > 0 ? b.width() : width;
		int h = b.height();
		if (highlighted) {
			canvas.drawColor(Color.argb(48, Color.red(color), Color.green(color), Color.blue(color)));
		}
		while (label != null && textPaint.getTextSize() > 6 && textPaint.measureText(label) > w - 4) {
			textPaint.setTextSize(textPaint.getTextSize() - 1);
		}
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float textHeight = fm.descent - fm.ascent;
		// The icon takes the room above the label, keeping its own proportions.
		float room = Math.max(1, h - textHeight - 6);
		int iw = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : (int) room;
		int ih = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : (int) room;
		float scale = Math.min(1f, Math.min(room / ih, (float) w / iw));
		iw = (int) (iw * scale);
		ih = (int) (ih * scale);
		int left = b.left + (w - iw) / 2;
		int top = b.top + 2;
		icon.setBounds(left, top, left + iw, top + ih);
		icon.draw(canvas);
		if (label != null) {
			canvas.drawText(label, b.left + w / 2f, top + ih + 2 - fm.ascent, textPaint);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return width;
	}

	@Override
	public void setAlpha(int alpha) {
		textPaint.setAlpha(alpha);
		icon.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
