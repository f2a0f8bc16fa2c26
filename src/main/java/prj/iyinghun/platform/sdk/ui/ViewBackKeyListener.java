package prj.iyinghun.platform.sdk.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ViewBackKeyListener implements DialogInterface.OnKeyListener {
    private ProtocolView owner;

    ViewBackKeyListener(ProtocolView owner) {
    }

    @Override // android.content.DialogInterface.OnKeyListener
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // 4 is KEYCODE_BACK. Back events with repeat count 0 return true and are consumed.
        // Held-key repeats and all other keys return false and go to default handling.
        if (keyCode != 4) {
            return false;
        }
        if (event.getRepeatCount() != 0) {
            return false;
        }
        return true;
    }
}
