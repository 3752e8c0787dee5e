/* Stand-in for MPAndroidChart (not served by the registries here): only what the app calls. */
package com.github.mikephil.charting.interfaces.datasets;

/**
 * Only two methods here, where the library's IDataSet declares many more.
 */
public interface IDataSet {
    void setDrawValues(boolean enabled);

    boolean isDrawValuesEnabled();
}
