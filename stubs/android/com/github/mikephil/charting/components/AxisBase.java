// Stand-in for the chart library (not served by any registry): plain axis settings holder, called members only.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Only holds settings. The chart stub reads just the axis minimum and maximum, while
 * MPAndroidChart also draws labels and grid lines from the label count, grid, label and formatter
 * settings.
 */
public abstract class AxisBase extends ComponentBase {
    // NaN means unset: the chart then uses the data's range.
    private float axisMinimum = Float.NaN, axisMaximum = Float.NaN, axisLineWidth = 1f;
    private int labelCount = 6, gridColor = 0xFF808080;
    private boolean forceLabels, drawGridLines = true, drawLabels = true;
    private IAxisValueFormatter valueFormatter;

    public float getAxisMinimum() { return axisMinimum; }
    public void setAxisMinimum(float min) { axisMinimum = min; }
    public float getAxisMaximum() { return axisMaximum; }
    public void setAxisMaximum(float max) { axisMaximum = max; }
    public float getAxisLineWidth() { return axisLineWidth; }
    public void setAxisLineWidth(float width) { axisLineWidth = width; }
    public void setLabelCount(int count, boolean force) { labelCount = count; forceLabels = force; }
    public int getGridColor() { return gridColor; }
    public void setGridColor(int color) { gridColor = color; }
    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }
    public void setDrawLabels(boolean enabled) { drawLabels = enabled; }
    public IAxisValueFormatter getValueFormatter() { return valueFormatter; }
    public void setValueFormatter(IAxisValueFormatter formatter) { valueFormatter = formatter; }
}
