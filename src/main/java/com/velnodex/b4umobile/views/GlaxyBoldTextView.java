/*
 * Text view that, when inflated from layout XML, loads the Galaxie.ttf asset and shows its text in
 * that face. The context-only constructor passes null attributes to init, so a view built in code
 * keeps the default typeface.
 */
package com.velnodex.b4umobile.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Show Text view with Speial Font
 */
public class GlaxyBoldTextView extends TextView {

    public GlaxyBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public GlaxyBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public GlaxyBoldTextView(Context context) {
        super(context);
        init(null);
    }

    /**
     * The font is loaded from assets again for every view instance, including each view inflated
     * in a list.
     */
    private void init(AttributeSet attrs) {
        if (attrs != null) {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "Galaxie.ttf");
            // Bold is requested on top of Galaxie.ttf.
            setTypeface(tf, Typeface.BOLD);
        }
    }
}
