// Stand-in for html-textview's HtmlTextView 1.x (org.sufficientlysecure, not served by any
// registry): a TextView showing HTML rendered by android.text.Html, with clickable links.
// RemoteImageGetter fetches nothing: each <img> becomes an empty placeholder.
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

public class HtmlTextView extends TextView {

    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressWarnings("deprecation")
    public void setHtmlFromString(String html, RemoteImageGetter imageGetter) {
        String source = html == null ? "" : html;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            setText(Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY, imageGetter, null));
        else
            setText(Html.fromHtml(source, imageGetter, null));
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static class RemoteImageGetter implements Html.ImageGetter {
        public RemoteImageGetter() {
        }

        @Override
        public Drawable getDrawable(String source) {
            Drawable placeholder = new ColorDrawable(Color.TRANSPARENT);
            placeholder.setBounds(0, 0, 0, 0);
            return placeholder;
        }
    }
}
