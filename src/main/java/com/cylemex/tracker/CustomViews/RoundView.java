/*
 * View that draws one filled circle in a color read from the NewCircleView styleable, at index 0
 * with opaque black as default. The circle sits centered in the area left after padding, and its
 * diameter is the smaller of the usable width and height, so in a wide view it touches only the
 * top and bottom padding.
 */
package com.cylemex.tracker.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cylemex.tracker.R;

public class RoundView extends View {
    Paint p;
    int color;

    public RoundView(Context context) {
        this(context, null);
    }

    public RoundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Recycled in finally so the array is released even if reading the color throws.
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.NewCircleView, 0, 0);

        try {
            color = a.getColor(0, 0xFF000000);
        } finally {
            a.recycle();
        }
        initPaint();
    }

    public void initPaint() {
        p = new Paint();
        p.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas != null) {
            int width = getWidth();
            int height = getHeight();
            int paddingLeft = getPaddingLeft();
            int paddingRight = getPaddingRight();
            int paddingTop = getPaddingTop();
            int paddingBottom = getPaddingBottom();

            int usableWidth = width - (paddingLeft + paddingRight);
            int usableHeight = height - (paddingTop + paddingBottom);
            // Example: a 120 x 80 view with 10 px padding on every side leaves 100 x 60, giving
            // radius 30 and center (60, 40).
            int radius = Math.min(usableWidth, usableHeight) / 2;
            int cx = paddingLeft + (usableWidth / 2);
            // paddingTop to account for padding
            int cy = paddingTop + (usableHeight / 2);
            // Set on each draw, so a new value in color shows on the next draw without calling
            // initPaint.
            p.setColor(color);
            canvas.drawCircle(cx, cy, radius, p);
        }
    }
}
