/* Stand-in for the ShapeRipple library that the app kept under its own package (its source is not in this project): draws
 * expanding, fading ripples of its shape while started, in random colours from the given list when asked. */
package com.cylemex.tracker.shaperipplelibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.cylemex.tracker.shaperipplelibrary.shapes.BaseShape;
import com.cylemex.tracker.shaperipplelibrary.shapes.DefaultRippleShape;

import java.util.List;
import java.util.Random;

public class ShapeRipple extends View {
    /**
     * Ripple count and period are fixed here, while the ShapeRipple library lets them be set
     * through setRippleCount and setRippleDuration.
     */
    private static final int RIPPLES = 3;
    private static final long PERIOD = 1500;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private final int[] rippleColors = new int[RIPPLES];
    private BaseShape shape = new DefaultRippleShape();
    private boolean randomColor;
    private List<Integer> colors;
    private long startTime = -1;

    public ShapeRipple(Context context) {
        super(context);
    }

    public ShapeRipple(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRippleShape(BaseShape shape) {
        this.shape = shape;
    }

    public void setEnableRandomColor(boolean enable) {
        randomColor = enable;
    }

    public void setRippleRandomColors(List<Integer> colors) {
        this.colors = colors;
    }

    public void startRipple() {
        startTime = SystemClock.uptimeMillis();
        for (int i = 0; i < RIPPLES; i++) {
            pickColor(i);
        }
        invalidate();
    }

    public void stopRipple() {
        startTime = -1;
        invalidate();
    }

    private void pickColor(int i) {
        boolean fromList = randomColor && colors != null && !colors.isEmpty();
        rippleColors[i] = fromList ? colors.get(random.nextInt(colors.size())) : Color.LTGRAY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (startTime < 0) {
            return;
        }
        long elapsed = SystemClock.uptimeMillis() - startTime;
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < RIPPLES; i++) {
            float phase = ((elapsed + i * PERIOD / RIPPLES) % PERIOD) / (float) PERIOD;
            if (phase < 0.02f) {
                pickColor(i);
            }
            paint.setColor(rippleColors[i]);
            paint.setAlpha((int) (255 * (1 - phase)));
            shape.draw(canvas, getWidth() / 2f, getHeight() / 2f, maxRadius * phase, paint);
        }
        postInvalidateDelayed(16);
    }
}
