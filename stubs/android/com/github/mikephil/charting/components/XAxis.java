// Stand-in for the chart library (not served by any registry): plain data holder, called members only.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { BOTTOM }

    private XAxisPosition position = XAxisPosition.BOTTOM;
    private boolean drawAxisLine = true;

    public XAxisPosition getPosition() { return position; }
    public void setPosition(XAxisPosition position) { this.position = position; }
    public void setDrawAxisLine(boolean enabled) { drawAxisLine = enabled; }
}
