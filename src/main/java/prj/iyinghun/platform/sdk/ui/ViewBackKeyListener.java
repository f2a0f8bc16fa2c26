package prj.iyinghun.platform.sdk.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ViewBackKeyListener implements DialogInterface.OnKeyListener {
    private ProtocolView owner;

    ViewBackKeyListener(ProtocolView owner) {
    }

    @Override // android.content.DialogInterface.OnKeyListener
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back events with repeat count 0 return true and are consumed.
        // Held-key repeats and all other keys return false and go to default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (event.getRepeatCount() != 0) {
            return false;
        }
        return true;
    }
}
