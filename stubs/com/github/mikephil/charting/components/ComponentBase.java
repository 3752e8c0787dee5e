/* Stand-in for MPAndroidChart (not served by the registries here): only what the app calls. */
package com.github.mikephil.charting.components;

/** A part of the chart that the stand-in does not draw: its settings are taken and not kept. */
public class ComponentBase {
    public void setEnabled(boolean enabled) {
    }

    public void setYOffset(float yOffset) {
    }
}
