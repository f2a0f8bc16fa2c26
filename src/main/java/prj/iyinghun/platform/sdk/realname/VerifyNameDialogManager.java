/*
 * A lazily created singleton keeps a list of listeners under its own lock. show opens a
 * RealNameDialog for the given entity, and its result is fanned out to a snapshot of the
 * listeners. A listener stays bound across shows until it calls unbind, so every show reaches
 * every listener bound at the time the result arrives.
 */
package prj.iyinghun.platform.sdk.realname;

import android.app.Activity;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import prj.iyinghun.platform.sdk.common.BnLog;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.realname.entity.VerifyNameHintEntity;
import prj.iyinghun.platform.sdk.ui.RealNameDialog;

/**
 * Shows the real-name form for checks outside the login flow (the payment check) and tells every
 * bound listener the result: sure when verified, cancel when the player closed the form.
 */
public class VerifyNameDialogManager {

    public interface OnVerifyNameCallBack {
        void sure();

        void cancel();
    }

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile VerifyNameDialogManager instance;
    private final List<OnVerifyNameCallBack> callBacks = new ArrayList<>();

    public static VerifyNameDialogManager getInstance() {
        if (instance == null) {
            synchronized (VerifyNameDialogManager.class) {
                if (instance == null) {
                    instance = new VerifyNameDialogManager();
                }
            }
        }
        return instance;
    }

    public void bind(OnVerifyNameCallBack callBack) {
        synchronized (callBacks) {
            // Binding the same listener twice keeps one entry, so it is called once per result.
            if (!callBacks.contains(callBack)) {
                callBacks.add(callBack);
            }
        }
    }

    public void unbind(OnVerifyNameCallBack callBack) {
        synchronized (callBacks) {
            callBacks.remove(callBack);
        }
    }

    public void show(VerifyNameHintEntity entity) {
        BnLog.d("[VerifyNameDialogManager] show , tag : " + entity.tag);
        // entity.context must be an Activity; any other Context throws ClassCastException here.
        RealNameDialog dialog = new RealNameDialog((Activity) entity.context, new ICallback() {
            @Override
            public void onFinished(int code, JSONObject message) {
                BnLog.d("[VerifyNameDialogManager] real name result : " + code);
                // A copy, because a listener may unbind itself while being called.
                List<OnVerifyNameCallBack> copy;
                synchronized (callBacks) {
                    copy = new ArrayList<>(callBacks);
                }
                for (OnVerifyNameCallBack callBack : copy) {
                    // Only code 1 counts as verified; every other code, including errors, is
                    // reported as cancel.
                    if (code == 1) {
                        callBack.sure();
                    } else {
                        callBack.cancel();
                    }
                }
            }
        });
        // hintType, verifyNameType and the button labels of the entity are not used here; the form
        // is always shown directly.
        if (entity.contentHint != null) {
            dialog.setContentHint(entity.contentHint);
        }
        if (!TextUtils.isEmpty(entity.cancelVn)) {
            dialog.setCancelText(entity.cancelVn);
        }
        dialog.show();
    }
}
