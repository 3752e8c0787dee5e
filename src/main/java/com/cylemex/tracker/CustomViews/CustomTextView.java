/*
 * Text view that loads its typeface from the app's assets/fonts folder, by a file name given
 * either in XML through the CustomTextView styleable or at run time through setFont.
 */
package com.cylemex.tracker.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cylemex.tracker.R;

public class CustomTextView extends TextView {

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(attrs);
    }

    public CustomTextView(Context context) {
        super(context);
        applyFont(null);
    }

    /**
     * fontName is a path under assets/fonts: "Light.ttf" loads fonts/Light.ttf.
     */
    public void setFont(String fontName) {
        Typeface tf = Typeface.createFromAsset(getContext()
                .getAssets(), "fonts/" + fontName);
        setTypeface(tf);
    }

    private void applyFont(AttributeSet attrs) {
        if (attrs != null) {
            // Index 1 of the styleable holds the font name; if it is absent the default typeface
            // stays. The array is recycled whether or not a font was set.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView);
            String fontName = a.getString(1);
            if (fontName != null) {
                Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
                setTypeface(tf);
            }
            a.recycle();
        }
    }
}
