/* Stand-in for MPAndroidChart (not served by the registries here): only what the app calls. */
package com.github.mikephil.charting.formatter;

import java.util.Locale;

/** Shows a value as a percentage with one decimal. */
public class PercentFormatter {
    public String format(float percent) {
        return String.format(Locale.US, "%.1f %%", percent);
    }
}
