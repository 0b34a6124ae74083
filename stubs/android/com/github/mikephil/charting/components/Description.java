// Stand-in for the chart library (not served by any registry): only the enabled flag is used.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
