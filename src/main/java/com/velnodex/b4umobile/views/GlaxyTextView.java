/*
 * Text view that, when inflated from layout XML, shows its text in the Galaxie.ttf asset at normal
 * style. Every constructor routes through init, and only the context-only one passes null, which
 * leaves the default typeface.
 */
package com.velnodex.b4umobile.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Show Text view with Speial Font
 */
public class GlaxyTextView extends TextView {

    public GlaxyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public GlaxyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public GlaxyTextView(Context context) {
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(),
                    "Galaxie.ttf");
            // No style flag is passed here, unlike the bold variant, so the weight is whatever the
            // font file itself has.
            setTypeface(tf);
        }
    }
}
