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

/**
 * Result codes: 0 start the game, 1 a board message exists, 2 an update URL exists, 3 a channel
 * switch on a non-Fx game, 65 any error. ret 2 only shows a dialog and makes no callback.
 */
final class InitCallback implements OkHttpInterface.CallBack {
    private AppStatusManager manager;
    private ICallback callback;

    InitCallback(AppStatusManager manager,ICallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(int chn, Call call, Response response, String content) {
        try {
            JSONObject jSONObject = new JSONObject(content);
            // Unlike the other callbacks, a missing ret defaults to 0 and counts as success. A
            // missing content then throws and ends as 65.
            int optInt = jSONObject.optInt("ret");
            if (optInt == 0) {
                String optString = jSONObject.optJSONObject("content").optString("boardMsg");
                String optString2 = jSONObject.optJSONObject("content").optString("updateUrl");
                String optString3 = jSONObject.optJSONObject("content").optString("h5Url");
                String optString4 = jSONObject.optJSONObject("content").optString("gameSpiritUrl");
                int optInt2 = jSONObject.optJSONObject("content").optInt("showGameSpirit", 0);
                String optString5 = jSONObject.optJSONObject("content").optString("tobnapp");
                int optInt3 = jSONObject.optJSONObject("content").optInt("isChecking", 0);
                int optInt4 = jSONObject.optJSONObject("content").optInt("gdt_report", 0);
                String optString6 = jSONObject.optJSONObject("content").optString("orientation");
                JSONObject optJSONObject = jSONObject.optJSONObject("content").optJSONObject("is_verify_v3");
                jSONObject.optJSONObject("content").optInt("isForce");
                int optInt6 = jSONObject.optJSONObject("content").optInt("isSwBn", 0);
                int optInt7 = jSONObject.optJSONObject("content").optInt("open_real_name", 1);
                final boolean switchBn = optInt6 == 1;
                // replace_lp is parsed in its own try, so a bad array does not fail init.
                try {
                    if (jSONObject.optJSONObject("content").has("replace_lp")) {
                        JSONArray optJSONArray = jSONObject.optJSONObject("content").optJSONArray("replace_lp");
                        if (optJSONArray != null) {
                            ChannelManager.getInstance().setReplaceH5Url(optJSONArray);
                            BnLog.d("H5Game replace_lp Success");
                        }
                    }
                } catch (Throwable catchLog) {
                    BnLog.catchLog("H5Game replace_lp Fail , Data parsing exception", catchLog);
                }
                // Every setting is stored before any callback, so the values are already set when
                // the caller gets any code.
                ChannelManager.getInstance().setToBnAppKey(optString5);
                ChannelManager.getInstance().setH5GameUrl(optString3);
                ChannelManager.getInstance().setGameSpiritUrl(optString4);
                ChannelManager.getInstance().setInitData(jSONObject);
                ChannelManager.getInstance().setSwitchChannel(switchBn);
                ChannelManager.getInstance().setIsChecking(optInt3);
                ChannelManager.getInstance().setIsOpenGdtBuy(optInt4);
                ChannelManager.getInstance().setIsOpenRealName(optInt7);
                ChannelManager.getInstance().setOrientation(optString6);
                if (optInt2 == 1) {
                    ChannelManager.getInstance().setShowGameSpiritButton(true);
                } else {
                    ChannelManager.getInstance().setShowGameSpiritButton(false);
                }
                ChannelManager.getInstance().setShowGameSpiritButton(optInt2 == 1);
                ChannelManager.getInstance().setInitVerify_v3(optJSONObject);
                BnLog.i("isSwBn : " + switchBn);
                // When the switch is on for a non-Fx game, init stops here with code 3 and skips
                // notice and update handling. On an Fx game the Bn channel loads and the normal
                // flow continues.
                if (switchBn) {
                    if (!ChannelManager.getInstance().isFxGame()) {

                        BnLog.i("Current is BnGame And SwBn");
                        this.callback.onFinished(3, jSONObject);
                        return;
                    }
                    YH_Common.getInstance().loadBnChannel();
                }
                // A board message wins over an update URL: when both are present the code is 1.
                if (!TextUtils.isEmpty(optString)) {
                    this.callback.onFinished(1, jSONObject);
                } else if (TextUtils.isEmpty(optString2)) {
                    this.callback.onFinished(0, MyCommon.jsonMsg("开始游戏"));
                } else {
                    this.callback.onFinished(2, jSONObject);
                }
            } else if (optInt == 2) {
                // The message is shown on the init activity and the callback is not called.
                final String optString7 = jSONObject.optString("msg");
                final Activity initActivity = YH_Common.getInstance().getInitActivity();

                final MessageDialog dialog = new MessageDialog(initActivity);
                dialog.setMessage(optString7);
                dialog.show();
            } else {
                this.callback.onFinished(65, MyCommon.jsonMsg(jSONObject.optString("msg")));
            }
        } catch (Throwable catchLog) {
            BnLog.catchLog(catchLog);
            this.callback.onFinished(65, MyCommon.jsonMsg("初始化配置错误"));
            UploadCrash.getInstance().uploadErrInfo("初始化-初始化接口数据解析失败", catchLog);
        }
    }

    @Override
    public final void onFailure(int num, Call call, String jsonError) {
        this.callback.onFinished(65, MyCommon.jsonMsg("请求初始化配置失败"));
    }


}
