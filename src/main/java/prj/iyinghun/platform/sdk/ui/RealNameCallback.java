/*
 * Handles the result of a real-name verification and reaches the ProtocolView through the
 * DismissClickListener's owner. On status 36 it shows a success toast, stores the name and ID
 * number on UserInfo, and requests the real-name info again; only when that request answers does
 * it refresh the view, close it with result 1 and report status 1 with a success message to the
 * fragment's callback. Any other status refreshes the view and shows the msg field from data as a
 * toast, leaving the dialog open.
 */
package prj.iyinghun.platform.sdk.ui;

import android.widget.Toast;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.BnLog;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.AppStatusManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.manager.YH_Common;

final class RealNameCallback implements ICallback {
    final DismissClickListener dismissListener;
    private String idCard;
    private String realName;

    RealNameCallback(DismissClickListener dismissListener, String realName, String idCard) {
        this.dismissListener = dismissListener;
        this.realName = realName;
        this.idCard = idCard;
    }

    @Override // prj.iyinghun.platform.sdk.iapi.ICallback
    public final void onFinished(int status, JSONObject data) {
        // Status 36 is the only value taken as success here; every other value goes to the failure
        // path below.
        if (status == 36) {
            Toast.makeText(ProtocolView.contextOf(this.dismissListener.owner), "认证成功", Toast.LENGTH_SHORT).show();
            UserInfo.getInstance().setReal_name(this.realName);
            UserInfo.getInstance().setIdCard(this.idCard);
            // The real-name info is requested again before the dialog closes. The inner callback
            // finishes with result 1 and reports success whatever infoStatus is.
            AppStatusManager.getInstance().requestRealNameInfo(YH_Common.getInstance().getLoginActivity(), true, new ICallback() {
                @Override // prj.iyinghun.platform.sdk.iapi.ICallback
                public final void onFinished(int infoStatus, JSONObject infoData) {
                    BnLog.d("RealName Success , request info Success");
                    RealNameCallback.this.dismissListener.owner.refresh();
                    RealNameCallback.this.dismissListener.owner.finishWithResult(1);
                    ProtocolView.callbackOf(RealNameCallback.this.dismissListener.owner).onFinished(1, MyCommon.jsonMsg("实名认证成功"));
                }
            });
            return;
        }
        this.dismissListener.owner.refresh();
        // data is read without a null check, so a non-success status must come with a data object;
        // a missing msg shows an empty toast.
        String message = data.optString("msg", "");
        Toast.makeText(ProtocolView.contextOf(this.dismissListener.owner), message, Toast.LENGTH_SHORT).show();
    }
}
