/*
 * Handles a cancel tap: it closes the owning ProtocolView's fragment with result 2, then reports
 * status 0 and a cancel message to that fragment's callback.
 */
package prj.iyinghun.platform.sdk.ui;

import android.view.View;

import prj.iyinghun.platform.sdk.manager.MyCommon;

final class CancelClickListener implements View.OnClickListener {
    private ProtocolView owner;

    CancelClickListener(ProtocolView owner) {
        this.owner = owner;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        this.owner.finishWithResult(2);
        // The callback is read from the fragment after dismiss has been requested, so the fragment
        // must still hold it at this point.
        ProtocolView.callbackOf(this.owner).onFinished(0, MyCommon.jsonMsg("实名取消"));
    }
}
