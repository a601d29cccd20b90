/*
 * Text view that, when inflated from layout XML, shows its text in Verdana.ttf with bold style
 * requested. A view created with only a Context passes null to init and keeps the default
 * typeface.
 */
package com.velnodex.b4umobile.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Show Text view with Speial Font
 */
public class VerdanaBoldSmooth extends TextView {

	public VerdanaBoldSmooth(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public VerdanaBoldSmooth(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public VerdanaBoldSmooth(Context context) {
		super(context);
		init(null);
	}

	private void init(AttributeSet attrs) {
		if (attrs != null) {
			Typeface tf = Typeface.createFromAsset(getContext().getAssets(),
					"Verdana.ttf");
			// The regular Verdana.ttf file is used rather than a bold file, so the bold look comes
			// from the style request alone.
			setTypeface(tf, Typeface.BOLD);
		}
	}
}
