/* Stand-in for MPAndroidChart (not served by the registries here): only what the app calls. */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    /** A colour from its "#rrggbb" (or "#aarrggbb") text. */
    public static int rgb(String hex) {
        return Color.parseColor(hex.startsWith("#") ? hex : "#" + hex);
    }
}
