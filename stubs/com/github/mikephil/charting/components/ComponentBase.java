/* Stand-in for MPAndroidChart (not served by the registries here): only what the app calls. */
package com.github.mikephil.charting.components;

public class ComponentBase {
    protected boolean enabled = true;
    protected float yOffset;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }
}
