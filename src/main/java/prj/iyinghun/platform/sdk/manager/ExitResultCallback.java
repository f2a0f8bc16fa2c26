/*
 * Exit-result callback that acts only on code 27. It uploads online time when ChannelManager
 * reports isRequestYh, then passes 27 with a new exit message to the callback held in the
 * ExitHolder.
 */
package prj.iyinghun.platform.sdk.manager;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.statistics.StatisticsUploader;

final class ExitResultCallback implements ICallback {

    private ExitHolder holder;

    ExitResultCallback(ExitHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onFinished(int code, JSONObject message) {
        if (code == 27) {
            if (ChannelManager.getInstance().isRequestYh()) {
                StatisticsUploader.getInstance().uploadOnlineTime();
            }
            holder.callback.onFinished(27, MyCommon.jsonMsg("退出游戏"));
        }
    }
}
