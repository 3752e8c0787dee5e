/* Stand-in for MPAndroidChart (not served by the registries here): only what the app calls. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/** The slices of a pie with their colours, the i-th colour (cycled) for the i-th entry. */
public class PieDataSet implements IDataSet {
    final List<PieEntry> entries;
    List<Integer> colors = new ArrayList<>();
    boolean drawValues = true;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
        colors.add(Color.rgb(140, 234, 255));
    }

    /** The stand-in draws the slices without gaps or a selection shift. */
    public void setSliceSpace(float sliceSpace) {
    }

    public void setSelectionShift(float shift) {
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    public float getYValueSum() {
        float sum = 0;
        for (PieEntry entry : entries) {
            sum += entry.getY();
        }
        return sum;
    }

    @Override
    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return drawValues;
    }
}
