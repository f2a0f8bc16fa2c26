/*
 * Wraps a non-cancelable AlertDialog that is built each time show is called. setBoardMsg supplies
 * the text. bindCallback must be called before the confirm button can be pressed when forceMsg is
 * not 1, because the click reads both the handler and the message.
 */
package prj.iyinghun.platform.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.BnLog;
import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * The init notice ("公告"). With forceMsg 1 its only button leaves the game. Otherwise "确定"
 * closes it and hands the init result on to the bound handler: 2 when the init reply also has an
 * update URL, else 0.
 */
public class ForceMsgDialog {
    private final Activity activity;
    private final int forceMsg;
    private String boardMsg;
    private ICallback handler;
    private JSONObject message;

    public ForceMsgDialog(Activity activity, int forceMsg) {
        this.activity = activity;
        this.forceMsg = forceMsg;
    }

    public void setBoardMsg(String boardMsg) {
        this.boardMsg = boardMsg;
    }

    /**
     * handler gets the follow-up code with message, the init reply.
     */
    public void bindCallback(ICallback handler, JSONObject message) {
        this.handler = handler;
        this.message = message;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("公告")
                .setMessage(boardMsg)
                .setCancelable(false);
        // Only the value 1 forces an exit; every other value, 0 included, gives the confirm path.
        if (forceMsg == 1) {
            builder.setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BnLog.d("ForceMsgDialog , exit game");
                    // The activity is finished and then the app's own process is killed, so the
                    // game cannot continue.
                    activity.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
        } else {
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Reads updateUrl from the content object of the bound message. A missing or
                    // empty updateUrl gives code 0; any non-empty value gives 2.
                    String updateUrl = message.optJSONObject("content").optString("updateUrl");
                    int code = TextUtils.isEmpty(updateUrl) ? 0 : 2;
                    BnLog.d("ForceMsgDialog , confirm , code : " + code);
                    // The dialog is dismissed before the handler runs, so a handler that opens the
                    // next dialog does not stack it over this one.
                    handler.onFinished(code, message);
                }
            });
        }
        builder.show();
    }
}
