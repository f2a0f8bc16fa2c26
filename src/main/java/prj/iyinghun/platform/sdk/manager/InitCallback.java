/*
 * Turns the init request's reply into ChannelManager settings and a single callback code. A ret of
 * 0 stores the content fields and then returns 3, 1, 2 or 0 depending on channel switching, board
 * message and update URL. A ret of 2 shows the server message in a dialog with no callback. Any
 * other ret, a parse error or a network failure gives 65.
 */
package prj.iyinghun.platform.sdk.manager;

import android.app.Activity;
import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.BnLog;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.iapi.OkHttpInterface;
import prj.iyinghun.platform.sdk.statistics.UploadCrash;
import prj.iyinghun.platform.sdk.ui.MessageDialog;

final class InitCallback implements OkHttpInterface.CallBack {
    private AppStatusManager manager;
    /**
     * Receives the init result. No call is made on it when ret is 2.
     */
    private ICallback callback;

    InitCallback(AppStatusManager manager,ICallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(int code, Call call, Response response, String content) {
        try {
            JSONObject json = new JSONObject(content);
            // optInt defaults to 0 here, so a reply without ret takes the success branch. If
            // content is then missing, the exception is caught and code 65 is returned.
            int ret = json.optInt("ret");
            if (ret == 0) {
                String boardMsg = json.optJSONObject("content").optString("boardMsg");
                String updateUrl = json.optJSONObject("content").optString("updateUrl");
                String h5Url = json.optJSONObject("content").optString("h5Url");
                String gameSpiritUrl = json.optJSONObject("content").optString("gameSpiritUrl");
                int showGameSpirit = json.optJSONObject("content").optInt("showGameSpirit", 0);
                String toBnAppKey = json.optJSONObject("content").optString("tobnapp");
                int isChecking = json.optJSONObject("content").optInt("isChecking", 0);
                int gdtReport = json.optJSONObject("content").optInt("gdt_report", 0);
                String orientation = json.optJSONObject("content").optString("orientation");
                JSONObject verifyV3 = json.optJSONObject("content").optJSONObject("is_verify_v3");
                int isSwBn = json.optJSONObject("content").optInt("isSwBn", 0);
                int openRealName = json.optJSONObject("content").optInt("open_real_name", 1);
                final boolean switchBn = isSwBn == 1;
                // replace_lp is parsed in its own try block so that a bad value only logs and the
                // rest of init continues.
                try {
                    if (json.optJSONObject("content").has("replace_lp")) {
                        JSONArray replaceLp = json.optJSONObject("content").optJSONArray("replace_lp");
                        if (replaceLp != null) {
                            ChannelManager.getInstance().setReplaceH5Url(replaceLp);
                            BnLog.d("H5Game replace_lp Success");
                        }
                    }
                } catch (Throwable e) {
                    BnLog.catchLog("H5Game replace_lp Fail , Data parsing exception", e);
                }
                ChannelManager.getInstance().setToBnAppKey(toBnAppKey);
                ChannelManager.getInstance().setH5GameUrl(h5Url);
                ChannelManager.getInstance().setGameSpiritUrl(gameSpiritUrl);
                // The whole reply is kept in ChannelManager, not only the fields read here.
                ChannelManager.getInstance().setInitData(json);
                ChannelManager.getInstance().setSwitchChannel(switchBn);
                ChannelManager.getInstance().setIsChecking(isChecking);
                ChannelManager.getInstance().setIsOpenGdtBuy(gdtReport);
                ChannelManager.getInstance().setIsOpenRealName(openRealName);
                ChannelManager.getInstance().setOrientation(orientation);
                if (showGameSpirit == 1) {
                    ChannelManager.getInstance().setShowGameSpiritButton(true);
                } else {
                    ChannelManager.getInstance().setShowGameSpiritButton(false);
                }
                ChannelManager.getInstance().setShowGameSpiritButton(showGameSpirit == 1);
                ChannelManager.getInstance().setInitVerify_v3(verifyV3);
                BnLog.i("isSwBn : " + switchBn);
                // With switching on, a game that is not an Fx game returns 3 with the full reply
                // and stops here. An Fx game instead loads the Bn channel and continues to the
                // normal result.
                if (switchBn) {
                    if (!ChannelManager.getInstance().isFxGame()) {

                        BnLog.i("Current is BnGame And SwBn");
                        this.callback.onFinished(3, json);
                        return;
                    }
                    YH_Common.getInstance().loadBnChannel();
                }
                // The board message wins over the update URL. For example, a non-empty boardMsg
                // with an updateUrl still gives 1; with no boardMsg, an empty updateUrl gives 0
                // and a non-empty one gives 2.
                if (!TextUtils.isEmpty(boardMsg)) {
                    this.callback.onFinished(1, json);
                } else if (TextUtils.isEmpty(updateUrl)) {
                    this.callback.onFinished(0, MyCommon.jsonMsg("开始游戏"));
                } else {
                    this.callback.onFinished(2, json);
                }
            } else if (ret == 2) {
                // The server message is shown on the init activity, and the game gets no callback
                // on this path.
                final String msg = json.optString("msg");
                final MessageDialog dialog = new MessageDialog(YH_Common.getInstance().getInitActivity());
                dialog.setMessage(msg);
                dialog.show();
            } else {
                this.callback.onFinished(65, MyCommon.jsonMsg(json.optString("msg")));
            }
        } catch (Throwable e) {
            // A parse failure reports 65 and also uploads the error through UploadCrash.
            BnLog.catchLog(e);
            this.callback.onFinished(65, MyCommon.jsonMsg("初始化配置错误"));
            UploadCrash.getInstance().uploadErrInfo("初始化-初始化接口数据解析失败", e);
        }
    }

    @Override
    public final void onFailure(int code, Call call, String msg) {
        this.callback.onFinished(65, MyCommon.jsonMsg("请求初始化配置失败"));
    }


}
