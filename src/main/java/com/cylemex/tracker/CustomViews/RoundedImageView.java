/*
 * Image view that wraps each image set through setImageDrawable, setImageBitmap or
 * setImageResource, and optionally its background, in a RoundedDrawable with this view's corner
 * radius, border width, border colors, oval flag and scale type. Those settings are read from the
 * RoundedImageView styleable in the constructor and kept in fields. Each setter updates its field
 * and pushes the value into whichever current drawables are RoundedDrawable instances, and into
 * the background one only when roundBackground is set. The view keeps the requested scale type
 * itself but hands ImageView FIT_XY for every type except MATRIX.
 */
package com.cylemex.tracker.CustomViews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cylemex.tracker.R;

/**
 * Rounded ImageView
 */
public class RoundedImageView extends ImageView {

    private boolean roundBackground = false;
    /**
     * Indexed by the styleable's scale type integer, so the order must match that attribute's
     * values: 0 is MATRIX through 7 is CENTER_INSIDE.
     */
    private static final ScaleType[] SCALE_TYPES = {
            ScaleType.MATRIX,
            ScaleType.FIT_XY,
            ScaleType.FIT_START,
            ScaleType.FIT_CENTER,
            ScaleType.FIT_END,
            ScaleType.CENTER,
            ScaleType.CENTER_CROP,
            ScaleType.CENTER_INSIDE
    };

    private Drawable backgroundDrawable;
    private Drawable drawable;
    private ScaleType scaleType;
    private boolean oval = false;
    private int cornerRadius = 0;
    private int borderWidth = 0;
    private ColorStateList borderColors = ColorStateList.valueOf(0xFF000000);

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);

        // Styleable indices used here: 0 scale type, 1 border color, 2 border width, 3 corner
        // radius, 4 oval, 5 round background.
        int index = a.getInt(0, -1);
        if (index >= 0) {
            setScaleType(SCALE_TYPES[index]);
        }

        // -1 marks a missing attribute; it and any other negative value become 0 below.
        cornerRadius = a.getDimensionPixelSize(3, -1);
        borderWidth = a.getDimensionPixelSize(2, -1);

        // Sanity checks
        if (cornerRadius < 0) {
            cornerRadius = 0;
        }
        if (borderWidth < 0) {
            borderWidth = 0;
        }

        borderColors = a.getColorStateList(1);
        if (borderColors == null) {
            borderColors = ColorStateList.valueOf(0xFF000000);
        }
        roundBackground = a.getBoolean(5, false);
        oval = a.getBoolean(4, false);
        // These fields can hold drawables here only if the superclass constructor called the
        // overridden setters; those calls ran before the attributes were read, so the drawables
        // are configured again with the values just read.
        if (drawable instanceof RoundedDrawable) {
            applyAttributes((RoundedDrawable) drawable);
        }
        if (roundBackground) {
            // A background stored before roundBackground was known is plain, so it goes through
            // setBackgroundDrawable again to be wrapped.
            if (!(backgroundDrawable instanceof RoundedDrawable)) {
                setBackgroundDrawable(backgroundDrawable);
            }
            if (backgroundDrawable instanceof RoundedDrawable) {
                applyAttributes((RoundedDrawable) backgroundDrawable);
            }
        }

        a.recycle();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    public ScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Null is rejected before any state changes.
        if (scaleType == null) {
            throw new NullPointerException();

        }

        if (this.scaleType != scaleType) {
            this.scaleType = scaleType;

            // The requested type stays in this.scaleType and is given to the RoundedDrawable
            // below, while ImageView sees FIT_XY for every type except MATRIX, which reaches the
            // default case unchanged.
            switch (scaleType) {
                case CENTER:
                case CENTER_CROP:
                case CENTER_INSIDE:
                case FIT_CENTER:
                case FIT_START:
                case FIT_END:
                case FIT_XY:
                    super.setScaleType(ScaleType.FIT_XY);
                    break;
                default:
                    super.setScaleType(scaleType);
                    break;
            }
            if (drawable instanceof RoundedDrawable && ((RoundedDrawable) drawable).getScaleType() != scaleType) {
                ((RoundedDrawable) drawable).setScaleType(scaleType);
            }
            if (backgroundDrawable instanceof RoundedDrawable
                    && ((RoundedDrawable) backgroundDrawable).getScaleType() != scaleType) {

                ((RoundedDrawable) backgroundDrawable).setScaleType(scaleType);
            }

            setWillNotCacheDrawing(true);
            requestLayout();
            invalidate();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {

        // If wrapping throws, the view is left with no image instead of the unwrapped drawable.
        if (drawable != null) {
            try {
                this.drawable = RoundedDrawable.fromDrawable(drawable, cornerRadius, borderWidth, borderColors, oval);

                applyAttributes((RoundedDrawable) this.drawable);
            } catch (Exception e) {
                this.drawable = null;
            }
        } else {
            this.drawable = null;
        }
        // The wrapped drawable, not the argument, is what ImageView holds and returns from
        // getDrawable.
        super.setImageDrawable(this.drawable);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {

        if (bitmap != null) {
            drawable = new RoundedDrawable(bitmap, cornerRadius, borderWidth, borderColors, oval);
            applyAttributes((RoundedDrawable) drawable);
        } else {
            drawable = null;
        }
        super.setImageDrawable(drawable);
    }

    @Override
    public void setBackground(Drawable background) {
        // Sends both background entry points through the same wrapping logic.
        setBackgroundDrawable(background);
    }

    private void applyAttributes(RoundedDrawable drawable) {
        drawable.setScaleType(scaleType);
        drawable.setCornerRadius((float) cornerRadius);
        drawable.setBorderWidth(borderWidth);
        drawable.setBorderColors(borderColors);
        drawable.setOval(oval);
    }

    @Override
    @Deprecated
    public void setBackgroundDrawable(Drawable background) {

        // Wrapping happens only while roundBackground is on; otherwise the plain background is
        // kept, so that setRoundBackground can wrap it later.
        if (roundBackground && background != null) {
            this.backgroundDrawable = RoundedDrawable.fromDrawable(background, cornerRadius, borderWidth, borderColors, oval);

            applyAttributes((RoundedDrawable) backgroundDrawable);

        } else {
            this.backgroundDrawable = background;
        }
        super.setBackgroundDrawable(backgroundDrawable);
    }


    public int getCornerRadius() {
        return cornerRadius;
    }

    /**
     * The new radius reaches the background only while roundBackground is on, matching when the
     * background is wrapped.
     */
    public void setCornerRadius(int radius) {
        if (cornerRadius == radius) {
            return;
        }
        cornerRadius = radius;

        if (drawable instanceof RoundedDrawable) {
            ((RoundedDrawable) drawable).setCornerRadius((float) radius);
        }
        if (roundBackground && backgroundDrawable instanceof RoundedDrawable) {
            ((RoundedDrawable) backgroundDrawable).setCornerRadius((float) radius);
        }
    }


    public int getBorder() {
        return borderWidth;
    }


    public int getBorderColor() {
        // Only the default color of the state list is returned.
        return borderColors.getDefaultColor();
    }

    public void setBorderColor(int color) {
        setBorderColors(ColorStateList.valueOf(color));
    }


    public ColorStateList getBorderColors() {
        return borderColors;
    }

    public void setBorderColors(ColorStateList colors) {
        if (borderColors.equals(colors)) {
            return;
        }

        borderColors = (colors != null) ? colors : ColorStateList.valueOf(0xFF000000);
        if (drawable instanceof RoundedDrawable) {
            ((RoundedDrawable) drawable).setBorderColors(colors);
        }
        if (roundBackground && backgroundDrawable instanceof RoundedDrawable) {
            ((RoundedDrawable) backgroundDrawable).setBorderColors(colors);
        }

        // A redraw is requested only when the border has width, since otherwise no border is
        // drawn.
        if (borderWidth > 0) {
            invalidate();
        }
    }


    /**
     * Equal widths return early; otherwise the image, and the background when roundBackground is
     * on, get the width before the view redraws.
     */
    public void setBorderWidth(int width) {
        if (borderWidth == width) {
            return;
        }

        borderWidth = width;
        if (drawable instanceof RoundedDrawable) {
            ((RoundedDrawable) drawable).setBorderWidth(width);
        }
        if (roundBackground && backgroundDrawable instanceof RoundedDrawable) {
            ((RoundedDrawable) backgroundDrawable).setBorderWidth(width);
        }
        invalidate();
    }


    public void setOval(boolean oval) {
        this.oval = oval;
        if (drawable instanceof RoundedDrawable) {
            ((RoundedDrawable) drawable).setOval(oval);
        }
        if (roundBackground && backgroundDrawable instanceof RoundedDrawable) {
            ((RoundedDrawable) backgroundDrawable).setOval(oval);
        }
        invalidate();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // super.setImageResource sets a plain drawable; reading it back and passing it to
        // setImageDrawable wraps it like any other image.
        setImageDrawable(getDrawable());
    }


    /**
     * Turning on wraps the current background or reapplies settings to one already wrapped;
     * turning off keeps the RoundedDrawable but sets its border width and corner radius to 0.
     */
    public void setRoundBackground(boolean roundBackground) {
        if (this.roundBackground == roundBackground) {
            return;
        }
        this.roundBackground = roundBackground;
        if (roundBackground) {
            if (backgroundDrawable instanceof RoundedDrawable) {
                applyAttributes((RoundedDrawable) backgroundDrawable);
            } else {
                setBackgroundDrawable(backgroundDrawable);
            }
        } else {
            if (backgroundDrawable instanceof RoundedDrawable) {
                ((RoundedDrawable) backgroundDrawable).setBorderWidth(0);
                ((RoundedDrawable) backgroundDrawable).setCornerRadius(0.0F);
            }
        }
        invalidate();
    }

}
