/* Stand-in for MPAndroidChart (not served by the registries here): only what the app calls. */
package com.github.mikephil.charting.highlight;

/** A selected value of a chart. */
public class Highlight {
}
