// Stand-in for the status-view library (not served by any registry): a plain RelativeLayout.
package com.classic.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MultipleStatusView extends RelativeLayout {
    public MultipleStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
