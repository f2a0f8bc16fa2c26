/*
 * init must give the callback before show, because every button and form result is passed to it
 * directly. show checks hintType first, then verifyNameType. A notice's right button chains on to
 * showRealName, so one request may open two dialogs in turn. Each dialog is closed before its
 * result is passed on. The tag of the entity comes back unchanged with every result, so the caller
 * can tell requests apart.
 */
package prj.iyinghun.platform.sdk.realname;

import android.app.Activity;
import android.text.TextUtils;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.BnLog;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.realname.entity.VerifyNameHintEntity;
import prj.iyinghun.platform.sdk.realname.view.HintDialog;
import prj.iyinghun.platform.sdk.ui.RealNameDialog;

/**
 * Shows the dialogs VerifyNameV3Manager asks for: a notice first (hintType != 0) whose confirm
 * opens the real-name form, or the form directly (verifyNameType != 0). Results go back by tag
 * through OnVerifyNameCallBack: vnSure when verified, vnCannel when refused.
 */
public class VerifyNameV3ShowAdapter {

    public interface OnVerifyNameCallBack {
        void vnCannel(String tag);

        void vnSure(String tag);
    }

    /**
     * Set by init and replaced by each later call; one adapter reports to one callback.
     */
    private OnVerifyNameCallBack onVerifyNameCallBack;
    private int countdownState = 0; // 游客倒计时状态，1倒计时中，0停止

    private void showLog(String msg) {
        BnLog.d("[VerifyNameV3ShowAdapter] " + msg);
    }

    public void init(OnVerifyNameCallBack onVerifyNameCallBack) {
        this.onVerifyNameCallBack = onVerifyNameCallBack;
    }

    /**
     * @param type 1 可关闭，2 取消即退出游戏（由 VerifyNameV3Manager.vnCannel 处理）
     */
    public void show(final VerifyNameHintEntity entity, final int type) {
        // type is only logged here; what it means is left to whoever handles vnCannel.
        showLog("show , tag : " + entity.tag + " , type : " + type + " , hintType : " + entity.hintType + " , verifyNameType : " + entity.verifyNameType);
        if (entity.hintType != 0) {
            final HintDialog hintDialog = new HintDialog(entity.context);
            // The empty title hides the notice's title line, so only the content shows.
            hintDialog.setData("", entity.contentHint);
            // HintDialog puts the first label on the right button, so the confirm label goes right
            // and the cancel label left.
            hintDialog.setOnClick(entity.sureHint, entity.cancelHint);
            hintDialog.setOnClickListener(new HintDialog.OnClickListener() {
                @Override
                public void clickLeft() {
                    hintDialog.dismiss();
                    // Refusing the notice reports cancel without ever opening the form.
                    onVerifyNameCallBack.vnCannel(entity.tag);
                }

                @Override
                public void clickRight() {
                    hintDialog.dismiss();
                    showRealName(entity);
                }
            });
            hintDialog.showDialog();
            return;
        }
        // When hintType and verifyNameType are both 0, nothing is shown and no callback is ever
        // made for this tag.
        if (entity.verifyNameType != 0) {
            showRealName(entity);
            return;
        }
        showLog("show nothing , no hintType and no verifyNameType , tag : " + entity.tag);
    }

    private void showRealName(final VerifyNameHintEntity entity) {
        // entity.context must be an Activity; any other Context throws ClassCastException here.
        RealNameDialog dialog = new RealNameDialog((Activity) entity.context, new ICallback() {
            @Override
            public void onFinished(int code, JSONObject message) {
                showLog("real name result " + code + " , tag : " + entity.tag);
                // Only code 1 counts as verified; any other code is passed on as vnCannel.
                if (code == 1) {
                    onVerifyNameCallBack.vnSure(entity.tag);
                } else {
                    onVerifyNameCallBack.vnCannel(entity.tag);
                }
            }
        });
        if (entity.contentHint != null) {
            dialog.setContentHint(entity.contentHint);
        }
        if (!TextUtils.isEmpty(entity.cancelVn)) {
            dialog.setCancelText(entity.cancelVn);
        }
        dialog.show();
    }

    /**
     * @param state 1 游客倒计时进行中，0 已停止
     */
    public void setCountdownState(int state) {
        this.countdownState = state;
        showLog("countdown state : " + countdownState);
    }
}
