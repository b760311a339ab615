// Stand-in for the shjc GUI library's TextView2: a plain TextView usable from XML.
package com.shjc.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextView2 extends TextView {
    public TextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
