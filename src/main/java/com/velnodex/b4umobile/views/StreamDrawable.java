package com.velnodex.b4umobile.views;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Draws a bitmap with rounded corners, inset by margin on every side, optionally over a shadow.
 * It has no intrinsic size, so the ImageView gives it its whole area and the bitmap is scaled
 * here according to scaleType. A radius of at least half the side gives a circle.
 */
public class StreamDrawable extends Drawable {
	private final Bitmap mBitmap;
	private final float mRadius;
	private final int mMargin;
	private final boolean mShadowed;
	private final ImageView.ScaleType mScaleType;
	private final BitmapShader mShader;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private final RectF mShadowRect = new RectF();

	public StreamDrawable(Bitmap bm, int radius, int margin, boolean shadowed, ImageView.ScaleType scaleType) {
		mBitmap = bm;
		mRadius = radius;
		mMargin = margin;
		mShadowed = shadowed;
		mScaleType = scaleType;
		mShader = new BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		mPaint.setShader(mShader);
		mShadowPaint.setColor(0x40000000);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		mRect.set(bounds.left + mMargin, bounds.top + mMargin, bounds.right - mMargin, bounds.bottom - mMargin);
		// The shadow is the same shape moved down; the image gives up that much height.
		float shadow = mShadowed ? Math.max(2, mMargin / 2f) : 0;
		mRect.bottom -= shadow;
		float bw = mBitmap.getWidth(), bh = mBitmap.getHeight();
		float rw = mRect.width(), rh = mRect.height();
		Matrix m = new Matrix();
		if (bw > 0 && bh > 0 && rw > 0 && rh > 0) {
			if (mScaleType == ImageView.ScaleType.FIT_XY) {
				m.setScale(rw / bw, rh / bh);
				m.postTranslate(mRect.left, mRect.top);
			} else {
				float scale;
				if (mScaleType == ImageView.ScaleType.CENTER_CROP)
					scale = Math.max(rw / bw, rh / bh);
				else if (mScaleType == ImageView.ScaleType.CENTER || mScaleType == ImageView.ScaleType.MATRIX)
					scale = 1f;
				else if (mScaleType == ImageView.ScaleType.CENTER_INSIDE)
					scale = Math.min(1f, Math.min(rw / bw, rh / bh));
				else // FIT_CENTER, FIT_START, FIT_END
					scale = Math.min(rw / bw, rh / bh);
				// Centred; when the image is smaller than the area the corners follow the image.
				float dw = bw * scale, dh = bh * scale;
				float left = mRect.left + (rw - dw) / 2, top = mRect.top + (rh - dh) / 2;
				if (dw < rw) mRect.set(left, mRect.top, left + dw, mRect.bottom);
				if (dh < rh) mRect.set(mRect.left, top, mRect.right, top + dh);
				m.setScale(scale, scale);
				m.postTranslate(left, top);
			}
		}
		mShader.setLocalMatrix(m);
		mShadowRect.set(mRect);
		mShadowRect.offset(0, shadow);
	}

	@Override
	public void draw(Canvas canvas) {
		if (mShadowed)
			canvas.drawRoundRect(mShadowRect, mRadius, mRadius, mShadowPaint);
		canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
