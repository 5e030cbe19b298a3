// Stand-in for the material library's bottom sheet dialog (its resources need a newer resource
// compiler than Debian's aapt): a plain Dialog that holds a BottomSheetBehavior.
package com.google.android.material.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.widget.FrameLayout;

public class BottomSheetDialog extends Dialog {

    private final BottomSheetBehavior<FrameLayout> behavior = new BottomSheetBehavior<>();

    public BottomSheetDialog(Context context) {
        super(context);
    }

    public BottomSheetBehavior<FrameLayout> getBehavior() {
        return behavior;
    }
}
