// Stand-in for the chart library (not served by any registry): used only as a formatter parameter type.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
