/* Stand-in for MPAndroidChart (not served by the registries here): only what the app calls. */
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.Collections;
import java.util.List;

/** One pie data set with the look of its value texts. */
public class PieData {
    final PieDataSet dataSet;
    PercentFormatter formatter;
    float valueTextSize = 10f;
    int valueTextColor = Color.BLACK;
    Typeface valueTypeface;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    public List<IDataSet> getDataSets() {
        return Collections.<IDataSet>singletonList(dataSet);
    }

    /**
     * Takes only a PercentFormatter here, where the library accepts any value formatter.
     */
    public void setValueFormatter(PercentFormatter formatter) {
        this.formatter = formatter;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setValueTypeface(Typeface typeface) {
        valueTypeface = typeface;
    }

    public PercentFormatter getValueFormatter() {
        return formatter;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public Typeface getValueTypeface() {
        return valueTypeface;
    }
}
