/*
 * buy builds the cashier and a quit dialog, fills in the product text, wires the method choice,
 * confirm and close buttons, and shows the cashier full screen. Confirm runs two steps in order:
 * first AppStatusManager.requestOrder, then, on code 38, Billing.pay with the order id and sign
 * added to orderInfo. Every path, including cancel in the quit dialog, ends in the local result
 * callback, which closes both dialogs and forwards only the first outcome. The listeners share
 * state through one-element arrays, since the anonymous classes can only read final locals.
 */
package prj.iyinghun.platform.sdk.buy;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.BnLog;
import prj.iyinghun.platform.sdk.common.UIManager;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.AppStatusManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;

import standin.Billing;

/**
 * The platform's own cashier. A full-screen dialog shows the product name and amount and lets the
 * player choose Alipay (the default) or WeChat. Confirm requests a platform order and pays it with
 * the chosen method; close asks first and then cancels. The callback gets exactly one result:
 * 32 paid, 33 failed (msg and yh_order_id), 34 cancelled.
 */
public final class BuyHandler {
    private static final BuyHandler INSTANCE = new BuyHandler();

    public static BuyHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Shows the cashier for orderInfo ("product_name" and "amount" are shown as given). On a
     * successful order, yh_order_id and sign are put into orderInfo before paying.
     */
    public void buy(final Activity activity, final HashMap<String, Object> orderInfo, final ICallback callback) {
        BnLog.i("BuyHandler buy Start");
        final Dialog cashier = new Dialog(activity);
        cashier.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cashier.setContentView(UIManager.getLayout(activity, "iyh_activity_buy"));
        // Not cancelable, so back presses and outside touches leave it open; only the close path
        // or a result closes it.
        cashier.setCancelable(false);
        // The quit dialog is built now but shown only from the close button.
        final Dialog quitDialog = new Dialog(activity);
        quitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        quitDialog.setContentView(UIManager.getLayout(activity, "iyh_dialog_buy_quit"));
        quitDialog.setCancelable(false);

        // Every outcome goes through here: both dialogs close and only the first result reaches
        // the caller, so a pay answer arriving after a cancel is dropped.
        final ICallback result = new ICallback() {
            private boolean answered;

            @Override
            public void onFinished(int code, JSONObject data) {
                if (answered) {
                    return;
                }
                answered = true;
                quitDialog.dismiss();
                cashier.dismiss();
                BnLog.i("BuyHandler buy Result : " + code + " , " + data);
                callback.onFinished(code, data);
            }
        };

        // A missing product_name or amount shows as empty text; other values show through
        // toString, so an Integer 6 shows "6".
        TextView productName = (TextView) cashier.findViewById(UIManager.getID(activity, "iyh_tv_product_name"));
        Object name = orderInfo.get("product_name");
        productName.setText(name == null ? "" : name.toString());
        TextView productAmount = (TextView) cashier.findViewById(UIManager.getID(activity, "iyh_tv_product_amount"));
        Object amount = orderInfo.get("amount");
        productAmount.setText(amount == null ? "" : amount.toString());

        // [0] is the chosen method, "alipay" or "wechat".
        final String[] method = {"alipay"};
        final View aliSelect = cashier.findViewById(UIManager.getID(activity, "iyh_iv_ali_buyment_select"));
        final View wxSelect = cashier.findViewById(UIManager.getID(activity, "iyh_iv_wx_buyment_select"));
        // The starting marks match the default alipay choice in method[0].
        aliSelect.setVisibility(View.VISIBLE);
        wxSelect.setVisibility(View.GONE);
        cashier.findViewById(UIManager.getID(activity, "iyh_ali_view")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method[0] = "alipay";
                aliSelect.setVisibility(View.VISIBLE);
                wxSelect.setVisibility(View.GONE);
            }
        });
        cashier.findViewById(UIManager.getID(activity, "iyh_wx_view")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method[0] = "wechat";
                wxSelect.setVisibility(View.VISIBLE);
                aliSelect.setVisibility(View.GONE);
            }
        });

        // [0] is set by the first confirm; later confirms are ignored.
        final boolean[] paying = {false};
        cashier.findViewById(UIManager.getID(activity, "iyh_btn_ok")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (paying[0]) {
                    return;
                }
                paying[0] = true;
                // Read at confirm time, so tapping the other method while the order is in flight
                // does not change how it is paid.
                final String payMethod = method[0];
                BnLog.i("BuyHandler requestOrder Start , method : " + payMethod);
                AppStatusManager.getInstance().requestOrder(orderInfo, new ICallback() {
                    @Override
                    public void onFinished(int code, JSONObject data) {
                        // Any code other than 38 is a failed order: the reply's msg, or "" when
                        // there is no reply, is shown as a toast and reported as 33 with an empty
                        // order id.
                        if (code != 38) {
                            String msg = data == null ? "" : data.optString("msg");
                            MyCommon.showText(activity, msg);
                            result.onFinished(33, MyCommon.jsonData(msg, "", 33, "BuyHandler"));
                            return;
                        }
                        // A missing orderId or sign is stored as ""; orderInfo is the caller's
                        // map, so the caller sees these keys after buy.
                        orderInfo.put("yh_order_id", data.optString("orderId", ""));
                        orderInfo.put("sign", data.optString("sign", ""));
                        Billing.pay(activity, payMethod, orderInfo, new ICallback() {
                            @Override
                            public void onFinished(int payCode, JSONObject payData) {
                                // The order id is read from the pay reply, not from orderInfo, and
                                // is "" when absent.
                                String orderId = payData.optString("yh_order_id", "");
                                if (payCode == 32) {
                                    // The reply's msg is passed on, with a fixed success text when
                                    // it is absent.
                                    JSONObject paid = MyCommon.jsonMsg(payData.optString("msg", "支付成功"));
                                    try {
                                        paid.put("yh_order_id", orderId);
                                    } catch (Throwable catchLog) {
                                        BnLog.catchLog(catchLog);
                                    }
                                    result.onFinished(32, paid);
                                    return;
                                }
                                // Any pay code other than 32 is reported as 33, with the reply's
                                // message or a fixed failure text, and the order id.
                                result.onFinished(33, MyCommon.jsonData(payData.optString("msg", "支付失败"), orderId, 33, "BuyHandler"));
                            }
                        });
                    }
                });
            }
        });

        cashier.findViewById(UIManager.getID(activity, "iyh_btn_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close never cancels on its own; it only asks through the quit dialog.
                quitDialog.show();
            }
        });
        quitDialog.findViewById(UIManager.getID(activity, "iyh_dialog_buy_quit_btn_continue")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue hides only the quit dialog; the cashier and any payment in flight carry
                // on.
                quitDialog.dismiss();
            }
        });
        quitDialog.findViewById(UIManager.getID(activity, "iyh_dialog_buy_quit_btn_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel answers 34 even while a payment is in flight; a later pay answer is then
                // dropped by result.
                result.onFinished(34, MyCommon.jsonData("支付取消", "", 34, "BuyHandler"));
            }
        });

        cashier.show();
        // The full-screen size is set on the window once the dialog is shown.
        cashier.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
