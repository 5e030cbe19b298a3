// Stand-in for the material library's bottom sheet behaviour: keeps the settings a
// BottomSheetDialog is given.
package com.google.android.material.bottomsheet;

import android.view.View;

public class BottomSheetBehavior<V extends View> {

    public static final int STATE_EXPANDED = 3;

    private boolean skipCollapsed;
    private boolean draggable = true;
    private int state = STATE_EXPANDED;

    public void setSkipCollapsed(boolean skipCollapsed) {
        this.skipCollapsed = skipCollapsed;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setState(int state) {
        this.state = state;
    }
}
