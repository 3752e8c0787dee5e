/* Stand-in for the ShapeRipple library that the app kept under its own package (its source is not in this project). */
package com.cylemex.tracker.shaperipplelibrary.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;

/** A ripple drawn as a circle. */
public class DefaultRippleShape extends BaseShape {
    @Override
    public void draw(Canvas canvas, float x, float y, float radius, Paint paint) {
        canvas.drawCircle(x, y, radius, paint);
    }
}
