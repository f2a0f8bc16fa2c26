/*
 * Init-result callback that, only on code 0, passes the held InitHolder's activity, owner
 * orientation, debug flag, extra and callback to the loaded channel's IAppStatus.init.
 */
package prj.iyinghun.platform.sdk.manager;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.iapi.ICallback;

final class InitResultCallback implements ICallback {

    private InitHolder holder;

    InitResultCallback(InitHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onFinished(int code, JSONObject message) {
        if (code == 0) {
            YH_Common.channelAPI.getIAppStatus().init(holder.activity, holder.owner.orientation, holder.debug, holder.extra, holder.callback);
        }
    }
}
