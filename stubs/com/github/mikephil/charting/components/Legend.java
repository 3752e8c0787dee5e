/* Stand-in for MPAndroidChart (not served by the registries here): only what the app calls. */
package com.github.mikephil.charting.components;

/** The chart's legend, which the stand-in does not draw: its settings are taken and not kept. */
public class Legend extends ComponentBase {
    /**
     * One value per enum here; the library also offers BOTTOM, LEFT, HORIZONTAL and others.
     */
    public enum LegendVerticalAlignment { TOP }

    public enum LegendHorizontalAlignment { RIGHT }

    public enum LegendOrientation { VERTICAL }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
    }

    public void setOrientation(LegendOrientation orientation) {
    }

    public void setDrawInside(boolean drawInside) {
    }

    public void setXEntrySpace(float space) {
    }

    public void setYEntrySpace(float space) {
    }
}
