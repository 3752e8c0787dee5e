/* Stand-in for MPAndroidChart (not served by the registries here): only what the app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.Locale;

/**
 * A pie chart view: one slice per entry in its data set's colours, an optional hole, the values (as percentages when
 * asked) and the entry labels; the no-data text when there is nothing to draw.
 */
public class PieChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PieData data;
    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.BLACK;
    private float[] offsets = new float[4];
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private float holeRadius = 50f;
    private float rotationAngle = 270f;
    private int entryLabelColor = Color.WHITE;
    private Typeface entryLabelTypeface;
    private float entryLabelTextSize = 13f;
    private boolean drawEntryLabels = true;
    private boolean usePercentValues;
    private OnChartValueSelectedListener listener;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        offsets = new float[]{left, top, right, bottom};
    }

    /**
     * Ignored here, as are the centre-text, transparent-circle, rotation and tap-highlight
     * settings below; MPAndroidChart applies each of them.
     */
    public void setDragDecelerationFrictionCoef(float coef) {
    }

    public void setCenterTextTypeface(Typeface typeface) {
    }

    public void setCenterTextSize(float size) {
    }

    public void setDrawCenterText(boolean enabled) {
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Redraws at once and ignores the duration and easing, unlike the library, which animates the
     * slices in over the given time.
     */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
    }

    public void setEntryLabelTypeface(Typeface typeface) {
        entryLabelTypeface = typeface;
    }

    public void setEntryLabelTextSize(float size) {
        entryLabelTextSize = size;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        noDataTextColor = color;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public PieData getData() {
        return data;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public void highlightValues(Highlight[] highlights) {
        if (highlights == null && listener != null) {
            listener.onNothingSelected();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? width : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, Math.max(height, 1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float sum = data == null ? 0 : data.getDataSet().getYValueSum();
        if (sum <= 0) {
            textPaint.setColor(noDataTextColor);
            textPaint.setTextSize(14 * density);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        float left = offsets[0] * density, top = offsets[1] * density;
        float w = getWidth() - left - offsets[2] * density, h = getHeight() - top - offsets[3] * density;
        float radius = Math.min(w, h) / 2f;
        float cx = left + w / 2f, cy = top + h / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        PieDataSet set = data.getDataSet();
        float angle = rotationAngle;
        for (int i = 0; i < set.getEntries().size(); i++) {
            float sweep = set.getEntries().get(i).getY() / sum * 360f;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, paint);
            angle += sweep;
        }
        if (drawHole) {
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
        }
        angle = rotationAngle;
        float textRadius = drawHole ? radius * (1 + holeRadius / 100f) / 2f : radius * 0.6f;
        for (int i = 0; i < set.getEntries().size(); i++) {
            float value = set.getEntries().get(i).getY();
            double middle = Math.toRadians(angle + value / sum * 180f);
            angle += value / sum * 360f;
            float x = cx + (float) (textRadius * Math.cos(middle)), y = cy + (float) (textRadius * Math.sin(middle));
            textPaint.setTextAlign(Paint.Align.CENTER);
            if (set.isDrawValuesEnabled() && value > 0) {
                float shown = usePercentValues ? value / sum * 100f : value;
                textPaint.setColor(data.getValueTextColor());
                textPaint.setTextSize(data.getValueTextSize() * density);
                textPaint.setTypeface(data.getValueTypeface());
                canvas.drawText(usePercentValues && data.getValueFormatter() != null ? data.getValueFormatter().format(shown)
                        : String.format(Locale.US, "%.0f", shown), x, y, textPaint);
                y += data.getValueTextSize() * density;
            }
            if (drawEntryLabels && value > 0) {
                textPaint.setColor(entryLabelColor);
                textPaint.setTextSize(entryLabelTextSize * density);
                textPaint.setTypeface(entryLabelTypeface);
                canvas.drawText(set.getEntries().get(i).getLabel(), x, y, textPaint);
            }
        }
    }
}
