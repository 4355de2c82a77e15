// Stand-in for the htmltextview library's HtmlHttpImageGetter; not the real library. Nothing is
// fetched: each <img> becomes an empty drawable.
package org.sufficientlysecure.htmltextview;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

public class HtmlHttpImageGetter implements Html.ImageGetter {
    public HtmlHttpImageGetter(TextView textView) {
    }

    @Override
    public Drawable getDrawable(String source) {
        Drawable drawable = new ColorDrawable(Color.TRANSPARENT);
        drawable.setBounds(0, 0, 0, 0);
        return drawable;
    }
}
