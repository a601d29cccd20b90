/*
 * Volley network image view that wraps each non-null bitmap it receives in a StreamDrawable, built
 * from its radius, margin, shadow flag and scale type. For circular images it can also stroke an
 * outline circle on top. Resources and other drawables are first turned into bitmaps and funnelled
 * through setImageBitmap, which is the one place the wrapping happens. For circular views the
 * radius is recomputed from the view size, and when the view has no size yet the wrapping waits
 * for the first layout pass.
 */
package com.velnodex.b4umobile.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import com.android.volley.toolbox.NetworkImageView;
import com.velnodex.b4umobile.R;

public class RoundImageView extends NetworkImageView {
	private int mRadius;
	private int mMargin;
	private Paint mCirclePaint;
	private StreamDrawable mDrawable;
	private boolean isCircular;
	private boolean isShadowed;
	private boolean drawCircle;// draws an outline circle around circular images
	private int mCircleColor;

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.RoundImageView);
		// These are indexes into R.styleable.RoundImageView. Defaults are radius 4, margin 0, no
		// circle, no shadow and outline colour white.
		mRadius = a.getInt(R.styleable.RoundImageView_radius, 4);
		mMargin = a.getInt(R.styleable.RoundImageView_margin, 0);
		isCircular = a.getBoolean(R.styleable.RoundImageView_isCircular, false);
		isShadowed = a.getBoolean(R.styleable.RoundImageView_isShadowed, false);
		drawCircle = a.getBoolean(R.styleable.RoundImageView_drawCircle, false);
		mCircleColor = a.getColor(R.styleable.RoundImageView_circleColor, Color.WHITE);

		// Reads android:src directly, so an XML image also goes through setImageResource and gets
		// wrapped; the view has no size yet here, so a circular view takes the deferred layout
		// path.
		int resourceId = attrs != null ? attrs.getAttributeResourceValue(
				"http://schemas.android.com/apk/res/android", "src", 0) : 0;
		if (resourceId != 0) {
			setImageResource(resourceId);
		}
		a.recycle();
		mCirclePaint = new Paint();
		mCirclePaint.setStrokeWidth(4.0f);
		mCirclePaint.setAntiAlias(true);
		mCirclePaint.setColor(mCircleColor);
		mCirclePaint.setStyle(Paint.Style.STROKE);
		// This is applied only at construction, so a later setCircular(true) leaves isShadowed as
		// it was.
		if (isCircular)
			isShadowed = false;
	}

	/**
	 * Takes effect only for the next bitmap set, because the radius is baked into the drawable at
	 * that moment; circular views overwrite it from their size anyway.
	 */
	public void setRadius(int mRadius) {
		this.mRadius = mRadius;
	}

	public void setCircular(boolean isCircle) {
		isCircular = isCircle;

	}

	public int getRadius() {
		return mRadius;
	}

	public boolean isCircular() {
		return isCircular;
	}

	public int getmMargin() {
		return mMargin;
	}

	public void setmMargin(int mMargin) {
		this.mMargin = mMargin;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (isCircular) {
			// The circle is centred in the view with a radius of half the height minus 1.8; for
			// example, a 100 px tall view gets a radius of 48.2.
			if (drawCircle)
				canvas.drawCircle(getWidth() * 1.0f / 2, getHeight() * 1.0f / 2,
						getHeight() * 1.0f / 2 - 1.8f, mCirclePaint);
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {

		if (bm != null) {
			if (isCircular) {
				// Integer halves, with the larger one kept: a 120x80 view gives a radius of 60,
				// and an unlaid-out 0x0 view gives 0.
				mRadius = Math.max(getWidth() / 2, getHeight() / 2);
				if (mRadius == 0) {
					// not laid out yet: build the drawable once the size is known
					getViewTreeObserver().addOnGlobalLayoutListener(
							new ViewTreeObserver.OnGlobalLayoutListener() {
								@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
								@Override
								public void onGlobalLayout() {

									mRadius = Math.max(getWidth() / 2,
											getHeight() / 2);

									// Uses the size known after layout, together with bm captured
									// from the enclosing call.
									mDrawable = new StreamDrawable(bm,
											mRadius, mMargin, isShadowed,
											getScaleType());

									// The listener removes itself, so the drawable is built only
									// once; below Jelly Bean only the older method name exists.
									if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
										getViewTreeObserver()
												.removeGlobalOnLayoutListener(
														this);
									} else {
										getViewTreeObserver()
												.removeOnGlobalLayoutListener(
														this);
									}
									// Calls ImageView's setImageDrawable through the outer class's
									// super, which skips this class's own override.
									RoundImageView.super.setImageDrawable(mDrawable);
								}
							});
				} else {
					mDrawable = new StreamDrawable(bm, mRadius, mMargin,
							isShadowed, getScaleType());
					// Going to super skips the type checks in the override below.
					super.setImageDrawable(mDrawable);
				}

			} else {
				mDrawable = new StreamDrawable(bm, mRadius, mMargin, isShadowed,
						getScaleType());
				super.setImageDrawable(mDrawable);
			}
		} else {
			// A null bitmap clears the image, as the image loader expects for a row without one.
			mDrawable = null;
			// This has to go to super directly, because the override below returns early on null.
			super.setImageDrawable(null);
		}
	}

	@Override
	public void setImageResource(int resId) {
		// BitmapFactory returns null for a resource it cannot decode, and that null then clears
		// the view.
		setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// Null is ignored here, so clearing the image has to go through setImageBitmap(null).
		if (drawable == null)
			return;

		if (drawable instanceof BitmapDrawable) {
			setImageBitmap(((BitmapDrawable) drawable).getBitmap());
		} else if (drawable instanceof StreamDrawable) {
			// It is already wrapped, so it is shown as is.
			super.setImageDrawable(drawable);
		} else {
			// Other drawables are rasterised at their intrinsic size, and a size of -1 falls back
			// to 60 px; for example, a 24 by -1 drawable becomes a 24x60 bitmap.
			Bitmap b = Bitmap
					.createBitmap(
							drawable.getIntrinsicWidth() == -1 ? 60 : drawable
									.getIntrinsicWidth(),
							drawable.getIntrinsicHeight() == -1 ? 60 : drawable
									.getIntrinsicHeight(),
							Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(b);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
			setImageBitmap(b);
		}
	}
}
