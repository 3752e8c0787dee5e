/* Stand-in for the ShapeRipple library that the app kept under its own package (its source is not in this project). */
package com.cylemex.tracker.shaperipplelibrary.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;

/** How one ripple is drawn, centred at x, y. */
public abstract class BaseShape {
    public abstract void draw(Canvas canvas, float x, float y, float radius, Paint paint);
}
