package com.nortavo.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * The columnists' pictures for the Gallery of CommentPersonal, position i showing imageIds[i].
 * After createReflectedImages each picture stands on a faded mirror image of its lower half.
 */
public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	private Integer[] mImageIds;
	private Bitmap[] mReflected;

	public ImageAdapter(Context context, Integer[] imageIds) {
		mContext = context;
		mImageIds = imageIds;
		mReflected = new Bitmap[imageIds.length];
	}

	/** Builds, for every picture, the picture with its reflection below it. */
	public void createReflectedImages() {
		final int gap = 4;
		for (int i = 0; i < mImageIds.length; i++) {
			Bitmap picture = BitmapFactory.decodeResource(mContext.getResources(), mImageIds[i]);
			if (picture == null) {
				continue;
			}
			int w = picture.getWidth();
			int h = picture.getHeight();
			int mirrorHeight = h / 2;
			Bitmap result = Bitmap.createBitmap(w, h + gap + mirrorHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			canvas.drawBitmap(picture, 0, 0, null);
			if (mirrorHeight > 0) {
				// The lower half, upside down, right under the picture.
				Matrix flip = new Matrix();
				flip.preScale(1, -1);
				Bitmap mirror = Bitmap.createBitmap(picture, 0, h - mirrorHeight, w, mirrorHeight, flip, false);
				int top = h + gap;
				canvas.drawBitmap(mirror, 0, top, null);
				// Fade it out: keep from about half opacity at its top to nothing at its bottom.
				Paint fade = new Paint();
				fade.setShader(new LinearGradient(0, top, 0, top + mirrorHeight, 0x80FFFFFF, 0x00FFFFFF,
						Shader.TileMode.CLAMP));
				fade.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
				canvas.drawRect(0, top, w, top + mirrorHeight, fade);
			}
			mReflected[i] = result;
		}
	}

	@Override
	public int getCount() {
		return mImageIds.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
		if (mReflected[position] != null) {
			iv.setImageBitmap(mReflected[position]);
		} else {
			iv.setImageResource(mImageIds[position]);
		}
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return iv;
	}
}
