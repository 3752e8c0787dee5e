/*
 * Feeds every touch to a ScaleGestureDetector that sets the view's scaleX and scaleY. It also
 * tracks raw screen positions to move the view's translation during a one-finger drag. A drag
 * starts only if the view is already zoomed past minScale when the finger goes down.
 */
package com.cylemex.tracker.CustomViews;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Pinch-zooms the touched view between minScale and maxScale, and while zoomed in, drags it with one finger.
 * onDrag is true while such a drag is under way.
 */
public class ZoomTouchListener implements View.OnTouchListener {
    public float maxScale = 3f;
    public float minScale = 1f;
    public boolean onDrag;
    private ScaleGestureDetector scaleDetector;
    private float lastX, lastY;

    @Override
    public boolean onTouch(final View view, MotionEvent event) {
        // Created on the first touch, using that view's context. The listener keeps that first
        // view, so one instance scales only one view.
        if (scaleDetector == null) {
            scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // The new scale is clamped: at scale 2.5 with a factor of 1.5, the result 3.75
                    // becomes maxScale 3.
                    float scale = Math.max(minScale, Math.min(maxScale, view.getScaleX() * detector.getScaleFactor()));
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    return true;
                }
            });
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                onDrag = view.getScaleX() > minScale;
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are used because view-relative ones would shift as the
                // translation moves the view. Moves with more than one pointer are ignored, so a
                // pinch does not pan.
                if (onDrag && event.getPointerCount() == 1) {
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                }
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onDrag = false;
                break;
        }
        // Always consuming the event means the view's own touch handling, such as clicks, never
        // runs.
        return true;
    }
}
