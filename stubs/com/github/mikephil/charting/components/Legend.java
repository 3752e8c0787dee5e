/* Stand-in for MPAndroidChart (not served by the registries here): only what the app calls. */
package com.github.mikephil.charting.components;

/** The chart's legend: one coloured box and label per entry, drawn by the chart when enabled. */
public class Legend extends ComponentBase {
    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }

    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }

    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    LegendOrientation orientation = LegendOrientation.HORIZONTAL;
    boolean drawInside;
    float xEntrySpace = 6f;
    float yEntrySpace;

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
        verticalAlignment = alignment;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
        horizontalAlignment = alignment;
    }

    public void setOrientation(LegendOrientation orientation) {
        this.orientation = orientation;
    }

    public void setDrawInside(boolean drawInside) {
        this.drawInside = drawInside;
    }

    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    public void setYEntrySpace(float space) {
        yEntrySpace = space;
    }
}
