/*
 * Shows one non-cancelable AlertDialog with the given text and a single closing button.
 */
package prj.iyinghun.platform.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A plain message with one "确定" button that closes it. Back and outside taps do not close it.
 */
public class MessageDialog {
    private final Activity activity;
    private String message;

    public MessageDialog(Activity activity) {
        this.activity = activity;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void show() {
        // A new dialog is built on every show, and the message is read at that moment, so
        // setMessage must come first.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
