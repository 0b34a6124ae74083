// Stand-in for the chart library (not served by any registry): plain data holder, called members only.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import java.util.ArrayList;
import java.util.List;

/**
 * The chart stub reads only the values, color and line width. Circle, value, fill, highlight and
 * mode settings are stored but have no drawn effect, unlike in MPAndroidChart.
 */
public class LineDataSet implements ILineDataSet {
    public enum Mode { CUBIC_BEZIER }

    private List<Entry> values;
    private final String label;
    private int color = 0xFF000000, highLightColor, circleColor, fillColor, fillAlpha;
    private float lineWidth = 1f, circleRadius, valueTextSize;
    private boolean drawCircles = true, drawCircleHole = true, drawValues = true;
    private Mode mode;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    private IValueFormatter valueFormatter;

    /** Keeps the given list itself, so entries added to it later are part of the set. */
    public LineDataSet(List<Entry> values, String label) { setValues(values); this.label = label; }

    @Override public List<Entry> getValues() { return values; }
    public void setValues(List<Entry> values) { this.values = values != null ? values : new ArrayList<Entry>(); }
    public int getEntryCount() { return values.size(); }
    @Override public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    @Override public float getLineWidth() { return lineWidth; }
    public void setLineWidth(float width) { lineWidth = width; }
    public int getHighLightColor() { return highLightColor; }
    public void setHighLightColor(int color) { highLightColor = color; }
    public Mode getMode() { return mode; }
    public void setMode(Mode mode) { this.mode = mode; }
    public IValueFormatter getValueFormatter() { return valueFormatter; }
    public void setValueFormatter(IValueFormatter formatter) { valueFormatter = formatter; }
    public void setAxisDependency(YAxis.AxisDependency dependency) { axisDependency = dependency; }
    public void setCircleColor(int color) { circleColor = color; }
    public void setCircleRadius(float radius) { circleRadius = radius; }
    public void setDrawCircles(boolean enabled) { drawCircles = enabled; }
    public void setDrawCircleHole(boolean enabled) { drawCircleHole = enabled; }
    public void setDrawValues(boolean enabled) { drawValues = enabled; }
    public void setValueTextSize(float size) { valueTextSize = size; }
    public void setFillAlpha(int alpha) { fillAlpha = alpha; }
    public void setFillColor(int color) { fillColor = color; }
}
