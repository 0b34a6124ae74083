// Stand-in for the chart library (not served by any registry): a View that holds data and settings and draws plain polylines.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import java.util.List;

/**
 * Draws each data set only as a straight polyline scaled to fill the whole view. Unlike
 * MPAndroidChart, it draws no axes, labels, grid, limit lines, legend, description, circles,
 * values or cubic curves. It also ignores the touch, scale and grid-background flags.
 */
public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.BLACK;
    private boolean touchEnabled = true, scaleEnabled = true, drawGridBackground = true, highlightPerDragEnabled = true;

    public LineChart(Context context) { super(context); }
    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }
    public LineData getData() { return data; }

    /** Also recomputes the data's bounds, since callers refill the lists behind it and set it again. */
    public void setData(LineData data) {
        this.data = data;
        if (data != null) data.notifyDataChanged();
    }

    public void notifyDataSetChanged() { invalidate(); }
    public void setNoDataText(String text) { noDataText = text; }
    public void setNoDataTextColor(int color) { noDataTextColor = color; }
    /**
     * Only stored, since this stub handles no touch input. MPAndroidChart uses these flags to
     * enable its drag, zoom and highlight gestures.
     */
    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }
    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }
    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }
    public boolean isHighlightPerDragEnabled() { return highlightPerDragEnabled; }
    public void setHighlightPerDragEnabled(boolean enabled) { highlightPerDragEnabled = enabled; }

    // The viewport is not modelled: the whole axis range is always drawn.
    public void moveViewTo(float xValue, float yValue, YAxis.AxisDependency axis) { }
    public void moveViewToX(float xValue) { }
    public void setVisibleXRangeMaximum(float maxXRange) { }

    @Override
    protected void onDraw(Canvas canvas) {
        int entries = 0;
        for (int i = 0; data != null && i < data.getDataSetCount(); i++) entries += data.getDataSetByIndex(i).getValues().size();
        if (entries == 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(noDataTextColor);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(12 * getResources().getDisplayMetrics().density);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float x0 = orElse(xAxis.getAxisMinimum(), data.getXMin()), x1 = orElse(xAxis.getAxisMaximum(), data.getXMax());
        float y0 = orElse(axisLeft.getAxisMinimum(), data.getYMin()), y1 = orElse(axisLeft.getAxisMaximum(), data.getYMax());
        float sx = getWidth() / (x1 > x0 ? x1 - x0 : 1f), sy = getHeight() / (y1 > y0 ? y1 - y0 : 1f);
        paint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            List<Entry> values = set.getValues();
            Path path = new Path();
            for (int j = 0; j < values.size(); j++) {
                float px = (values.get(j).getX() - x0) * sx, py = getHeight() - (values.get(j).getY() - y0) * sy;
                if (j == 0) path.moveTo(px, py); else path.lineTo(px, py);
            }
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth());
            canvas.drawPath(path, paint);
        }
    }

    private static float orElse(float axisValue, float dataValue) { return Float.isNaN(axisValue) ? dataValue : axisValue; }
}
