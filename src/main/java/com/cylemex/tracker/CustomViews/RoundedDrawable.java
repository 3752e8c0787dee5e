/*
 * Draws the bitmap by filling a shape with a clamped BitmapShader, so the image takes the shape's
 * outline without clipping the canvas. Each draw recomputes the shader matrix from the current
 * bounds, border width and scale type. It fills an oval or a rounded rectangle, then strokes the
 * border along the same shape in the color for the current state. Setters only store a value and
 * invalidate, so changes appear on the next draw.
 */
package com.cylemex.tracker.CustomViews;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView.ScaleType;

/**
 * A bitmap drawn with rounded corners (or as an oval) inside a border, scaled to its bounds by its scale type.
 * RoundedImageView wraps its images and, when asked, its background in one.
 */
class RoundedDrawable extends Drawable {
    private final Bitmap bitmap;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused across draws and reset each time, so no transform carries over from a previous draw.
     */
    private final Matrix shaderMatrix = new Matrix();
    private float cornerRadius;
    private int borderWidth;
    private ColorStateList borderColors;
    private boolean oval;
    private ScaleType scaleType = ScaleType.FIT_XY;

    RoundedDrawable(Bitmap bitmap, float cornerRadius, int border, ColorStateList borderColors, boolean oval) {
        this.bitmap = bitmap;
        this.cornerRadius = cornerRadius;
        this.borderWidth = border;
        this.borderColors = borderColors;
        this.oval = oval;
        // CLAMP repeats the bitmap's edge pixels wherever the shape reaches beyond the scaled
        // image, as it can when the image is fitted and centered.
        bitmapPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Wraps a bitmap drawable; a RoundedDrawable or a drawable with no bitmap comes back as it is.
     */
    static Drawable fromDrawable(Drawable drawable, float cornerRadius, int border, ColorStateList borderColors, boolean oval) {
        // A null drawable, or any drawable without a bitmap, is returned unchanged.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return new RoundedDrawable(((BitmapDrawable) drawable).getBitmap(), cornerRadius, border, borderColors, oval);
        }
        return drawable;
    }

    ScaleType getScaleType() {
        return scaleType;
    }

    void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType == null ? ScaleType.FIT_XY : scaleType;
        invalidateSelf();
    }

    void setCornerRadius(float radius) {
        cornerRadius = radius;
        invalidateSelf();
    }

    void setBorderWidth(int width) {
        borderWidth = width;
        invalidateSelf();
    }

    void setBorderColors(ColorStateList colors) {
        borderColors = colors;
        invalidateSelf();
    }

    void setOval(boolean oval) {
        this.oval = oval;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        RectF area = new RectF(bounds);
        // The shape is inset by half the border so the stroke, centered on the shape's edge, stays
        // inside the bounds. With 100x100 bounds and a 4px border, the shape spans 2 to 98 and the
        // stroke covers 0 to 4 at each edge.
        area.inset(borderWidth / 2f, borderWidth / 2f);
        RectF source = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        shaderMatrix.reset();
        if (scaleType == ScaleType.CENTER_CROP) {
            // Scales the image to cover the shape and centers it, cropping any overflow. A 200x100
            // bitmap in a 96x96 area gets max(0.48, 0.96) = 0.96 and becomes 192x96, so 48 is
            // cropped from each side.
            float scale = Math.max(area.width() / source.width(), area.height() / source.height());
            shaderMatrix.setScale(scale, scale);
            shaderMatrix.postTranslate(area.centerX() - source.width() * scale / 2, area.centerY() - source.height() * scale / 2);
        } else if (scaleType == ScaleType.FIT_XY) {
            // FIT_XY stretches the image to fill the area; every other scale type fits the whole
            // image and centers it.
            shaderMatrix.setRectToRect(source, area, Matrix.ScaleToFit.FILL);
        } else {
            shaderMatrix.setRectToRect(source, area, Matrix.ScaleToFit.CENTER);
        }
        bitmapPaint.getShader().setLocalMatrix(shaderMatrix);
        if (oval) {
            canvas.drawOval(area, bitmapPaint);
        } else {
            canvas.drawRoundRect(area, cornerRadius, cornerRadius, bitmapPaint);
        }
        if (borderWidth > 0 && borderColors != null) {
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderColors.getColorForState(getState(), borderColors.getDefaultColor()));
            if (oval) {
                canvas.drawOval(area, borderPaint);
            } else {
                canvas.drawRoundRect(area, cornerRadius, cornerRadius, borderPaint);
            }
        }
    }

    /**
     * Reports stateful only when the border colors vary by state, because that is the only part of
     * the drawing that depends on state.
     */
    @Override
    public boolean isStateful() {
        return borderColors != null && borderColors.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        invalidateSelf();
        return isStateful();
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        bitmapPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        bitmapPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always translucent, because the corners or the oval leave transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
