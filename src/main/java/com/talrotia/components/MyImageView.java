/*
 * Builds button backgrounds whose pressed and focused states show a greyscale copy of the button
 * image. setbg puts the resource drawable as it stands in the enabled and empty states, and a
 * MyDrawable in the pressed and focused states. MyDrawable is an inner class because it reads the
 * outer view's context to open the raw image resource. It scales that image by
 * ConnectionTool.density and draws it with zero saturation.
 */
package com.talrotia.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.nortavo.android.ConnectionTool;

import java.io.IOException;
import java.io.InputStream;

public class MyImageView extends View {

	Context context;

	public MyImageView(Context context) {
		super(context);
		this.context = context;
	}

	/* Builds a state list background for a button from the given image id */
	public StateListDrawable setbg(int imageid) {
		StateListDrawable bg = new StateListDrawable();

		// drawables for each state; selected and pressed are greyed out
		Drawable normal = getResources().getDrawable(imageid);
		Drawable selected = new MyDrawable(imageid);
		Drawable pressed = new MyDrawable(imageid);

		// StateListDrawable uses the first state set that matches the view's current states, so
		// the order matters. Pressed must come before the plain enabled entry, or an enabled,
		// pressed button would match ENABLED_STATE_SET and show the normal image. EMPTY_STATE_SET
		// matches anything, so it comes last.
		bg.addState(View.PRESSED_ENABLED_STATE_SET, pressed); // state 1 pressed
		bg.addState(ENABLED_FOCUSED_STATE_SET, selected); // state 2
		bg.addState(ENABLED_STATE_SET, normal); // state 3
		bg.addState(FOCUSED_STATE_SET, selected); // state 4 focus
		bg.addState(EMPTY_STATE_SET, normal); // state 5
		return bg;
	}

	public class MyDrawable extends Drawable {

		private Bitmap bitmap;
		private Shader shader;

		public MyDrawable(int imageID) {
			InputStream is = context.getResources().openRawResource(imageID);
			// The finally block closes the stream even if decoding throws.
			try {
				bitmap = BitmapFactory.decodeStream(is);
			} finally {
				try {
					is.close();
				} catch (IOException e) {
				}
			}

			// scale the icon by screen density
			Matrix matrix = new Matrix();
			matrix.reset();
			matrix.postScale(ConnectionTool.density, ConnectionTool.density);
			// Filtering is on, and the result is a new scaled bitmap: at density 2, a 24x24 icon
			// becomes 48x48.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);

			shader = new LinearGradient(0, 0, 0, 0, new int[] { 0xFFCCCCCC,
					0xFFCCCCCC }, null, Shader.TileMode.MIRROR);
		}

		@Override
		public void draw(Canvas canvas) {
			canvas.drawColor(Color.TRANSPARENT);

			// draw the bitmap in greyscale
			Paint p = new Paint();
			ColorMatrix cm = new ColorMatrix();
			// Saturation 0 turns every pixel into its grey equivalent.
			cm.setSaturation(0);
			p.setColorFilter(new ColorMatrixColorFilter(cm));
			// Draws at a fixed offset of (1,1) in canvas coordinates, regardless of the drawable's
			// bounds.
			canvas.drawBitmap(bitmap, 1, 1, p);
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}

		@Override
		public int getOpacity() {
			return 0;
		}

	}

}
