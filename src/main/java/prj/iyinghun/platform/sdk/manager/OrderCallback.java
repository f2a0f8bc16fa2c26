/*
 * Turns the order reply into code 38 with a new object holding orderId, sign, notifyUrl and
 * exchangeRate. Code 39 with a message covers an error ret, a reply lacking all three of orderId,
 * sign and notifyUrl, a parse error and a network failure.
 */
package prj.iyinghun.platform.sdk.manager;

import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.BnLog;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.iapi.OkHttpInterface;
import prj.iyinghun.platform.sdk.statistics.UploadCrash;

final class OrderCallback implements OkHttpInterface.CallBack {
    private AppStatusManager manager;
    private ICallback callback ;

    OrderCallback(AppStatusManager manager,ICallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(int code, Call call, Response response, String content) {
        try {
            BnLog.d("Request OrderInfo Response : " + content);
            JSONObject json = new JSONObject(content);
            // ret defaults to 1, so a reply without ret is handled as a failed order.
            if (json.optInt("ret", 1) == 0) {
                String orderId = json.optJSONObject("content").optString("orderId", "");
                String sign = json.optJSONObject("content").optString("sign", "");
                String notifyUrl = json.optJSONObject("content").optString("notifyUrl", "");
                String exchangeRate = json.optJSONObject("content").optString("exchangeRate", "");
                // The order is rejected only when all three fields are empty. For example, orderId
                // "" and sign "" with notifyUrl "u" still gives 38, with an empty orderId.
                if (TextUtils.isEmpty(orderId) && TextUtils.isEmpty(sign) && TextUtils.isEmpty(notifyUrl)) {
                    this.callback.onFinished(39, MyCommon.jsonMsg("下单返回参数有误"));
                    return;
                }
                // The result holds only these four fields, with "" for any missing one, not the
                // whole reply.
                JSONObject order = new JSONObject();
                order.put("orderId", orderId);
                order.put("sign", sign);
                order.put("notifyUrl", notifyUrl);
                order.put("exchangeRate", exchangeRate);
                this.callback.onFinished(38, order);
            } else {
                this.callback.onFinished(39, MyCommon.jsonMsg(json.optString("msg")));
            }
        } catch (Throwable e) {
            // Parse failures report 39 and are uploaded through UploadCrash with the extra true
            // flag.
            BnLog.catchLog("GET OrderInfo Fail...", e);
            this.callback.onFinished(39, MyCommon.jsonMsg("下单失败"));
            UploadCrash.getInstance().uploadErrInfo("下单-下单接口数据解析异常", e, true);
        }
    }

    @Override
    public final void onFailure(int code, Call call, String msg) {
        BnLog.d("Request OrderInfo Fail...");
        this.callback.onFinished(39, MyCommon.jsonMsg("请求下单失败"));
    }


}
