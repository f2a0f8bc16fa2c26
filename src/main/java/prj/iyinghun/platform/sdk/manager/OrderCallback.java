package prj.iyinghun.platform.sdk.manager;

import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.BnLog;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.iapi.OkHttpInterface;
import prj.iyinghun.platform.sdk.statistics.UploadCrash;

/**
 * Forwards the order response: code 38 with orderId, sign, notifyUrl and exchangeRate, code 39
 * with a message otherwise. A missing ret counts as failure.
 */
final class OrderCallback implements OkHttpInterface.CallBack {
    private AppStatusManager manager;
    private ICallback callback ;

    OrderCallback(AppStatusManager manager,ICallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(int chn, Call call, Response response, String content) {
        try {
            BnLog.d("Request OrderInfo Response : " + content);
            JSONObject jSONObject = new JSONObject(content);
            if (jSONObject.optInt("ret", 1) == 0) {
                String optString = jSONObject.optJSONObject("content").optString("orderId", "");
                String optString2 = jSONObject.optJSONObject("content").optString("sign", "");
                String optString3 = jSONObject.optJSONObject("content").optString("notifyUrl", "");
                String optString4 = jSONObject.optJSONObject("content").optString("exchangeRate", "");
                // The order is rejected only when orderId, sign and notifyUrl are all empty. If
                // any one is present it succeeds, and the missing ones pass on as empty strings.
                // exchangeRate is never checked.
                if (TextUtils.isEmpty(optString) && TextUtils.isEmpty(optString2) && TextUtils.isEmpty(optString3)) {
                    this.callback.onFinished(39, MyCommon.jsonMsg("下单返回参数有误"));
                    return;
                }
                JSONObject jSONObject2 = new JSONObject();
                jSONObject2.put("orderId", optString);
                jSONObject2.put("sign", optString2);
                jSONObject2.put("notifyUrl", optString3);
                jSONObject2.put("exchangeRate", optString4);
                this.callback.onFinished(38, jSONObject2);
            } else {
                // A non-zero ret forwards the server's msg text.
                this.callback.onFinished(39, MyCommon.jsonMsg(jSONObject.optString("msg")));
            }
        } catch (Throwable catchLog) {
            BnLog.catchLog("GET OrderInfo Fail...", catchLog);
            this.callback.onFinished(39, MyCommon.jsonMsg("下单失败"));
            UploadCrash.getInstance().uploadErrInfo("下单-下单接口数据解析异常", catchLog, true);
        }
    }

    @Override
    public final void onFailure(int num, Call call, String jsonError) {
        BnLog.d("Request OrderInfo Fail...");
        this.callback.onFinished(39, MyCommon.jsonMsg("请求下单失败"));
    }


}
