package prj.iyinghun.platform.sdk.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class PopupBackKeyListener implements DialogInterface.OnKeyListener {
    private PopupHelper owner;

    PopupBackKeyListener(PopupHelper owner) {
    }

    @Override // android.content.DialogInterface.OnKeyListener
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only back events with repeat count 0 are consumed; held-key repeats and other keys
        // return false and are passed on.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (event.getRepeatCount() != 0) {
            return false;
        }
        return true;
    }
}
