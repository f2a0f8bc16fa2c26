/*
 * A Runnable that builds and shows a two-button exit confirmation dialog. It must run on the UI
 * thread, as AlertDialog requires. Only the positive button reports back to the caller; the
 * negative one just closes the dialog.
 */
package prj.iyinghun.platform.sdk.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * Shows the platform's exit dialog. Confirm reports 27; cancel only closes it.
 */
final class ExitDialogTask implements Runnable {
    private final Activity activity;
    private final ICallback callback;

    ExitDialogTask(AppStatusManager manager, Activity activity, ICallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        // setCancelable(false) stops the back key and outside touches from closing the dialog, so
        // one of the two buttons must be pressed.
        new AlertDialog.Builder(activity).setTitle("退出游戏").setMessage("确定要退出游戏吗？").setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The dialog is dismissed before the callback, then code 27 goes out with
                        // a msg-only JSON object.
                        callback.onFinished(27, MyCommon.jsonMsg("退出游戏"));
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling never calls the callback, so the caller gets no result when
                        // the player stays in the game.
                        dialog.dismiss();
                    }
                }).show();
    }
}
