// Stand-in for the cocos2d-x engine's ResizeLayout (a FrameLayout), so the project's code runs without the engine.
package org.cocos2dx.lib;

import android.content.Context;
import android.widget.FrameLayout;

public class ResizeLayout extends FrameLayout {
    public ResizeLayout(Context context) {
        super(context);
    }
}
