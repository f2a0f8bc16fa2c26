/*
 * Handles a verification result for the ProtocolView reached through the VerifyClickListener's
 * owner: status 36 shows a success toast and closes the view with result 1, without calling the
 * fragment's callback itself; any other status only shows the msg from the result.
 */
package prj.iyinghun.platform.sdk.ui;

import android.widget.Toast;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.iapi.ICallback;

final class VerifyCallback implements ICallback {
    private VerifyClickListener owner;

    VerifyCallback(VerifyClickListener owner) {
        this.owner = owner;
    }

    @Override // prj.iyinghun.platform.sdk.iapi.ICallback
    public final void onFinished(int status, JSONObject object) {
        if (status == 36) {
            Toast.makeText(ProtocolView.contextOf(this.owner.owner), "认证成功", Toast.LENGTH_SHORT).show();
            this.owner.owner.finishWithResult(1);
            return;
        }
        String message = object.optString("msg", "");
        Toast.makeText(ProtocolView.contextOf(this.owner.owner), message, Toast.LENGTH_SHORT).show();
    }
}
