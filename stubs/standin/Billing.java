/*
 * Pays from the paid flag alone and opens no payment page, unlike Alipay or WeChat Pay, where the
 * user must complete the payment before success is reported.
 */
package standin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.BnLog;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.MyCommon;

/**
 * A stand-in for the channel's and the platform cashier's payment services (billing is not
 * rebuilt). Every payment is logged and answered on the main thread: 33 "支付未完成" (unpaid) by
 * default, or 32 "支付成功" once a test has called setPaid(true).
 */
public final class Billing {
    /**
     * Whether payments succeed. Only a test's own call to setPaid may set it; nothing in the app
     * does.
     */
    private static boolean paid;

    /**
     * Only a test's own call may set this. true makes every later payment answer 32; false (the
     * default) makes it answer 33.
     */
    public static void setPaid(boolean value) {
        paid = value;
    }

    /**
     * Pays order with method ("channel" from the channel, "alipay" or "wechat" from the platform
     * cashier). The answer carries the order's yh_order_id, or "" when it has none.
     */
    public static void pay(Activity activity, String method, HashMap<String, Object> order, final ICallback callback) {
        Object id = order.get("yh_order_id");
        final String orderId = id == null ? "" : id.toString();
        final boolean success = paid;
        BnLog.i("Billing pay , method : " + method + " , yh_order_id : " + orderId + " , amount : " + order.get("amount"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!success) {
                    callback.onFinished(33, MyCommon.jsonData("支付未完成", orderId, 33, "Billing"));
                    return;
                }
                JSONObject data = MyCommon.jsonMsg("支付成功");
                try {
                    data.put("yh_order_id", orderId);
                } catch (Throwable catchLog) {
                    BnLog.catchLog(catchLog);
                }
                callback.onFinished(32, data);
            }
        });
    }
}
