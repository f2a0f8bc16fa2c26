/*
 * Decides whether a payment may go ahead for the order map given at construction and reports the
 * outcome to the listener: 1 with a fixed message on success, or 2 with an error message. For type
 * 3, getLimitResult first requires real-name data from the user, from the channel info, or from
 * the channel's flag. If none is present, it shows a verification dialog and continues only after
 * sure. getLimitFromPay then posts signed order, game and device parameters to the pre-request URL
 * and maps the reply's ret code to a result. The listener must be set before calling, because
 * results are dropped while it is null.
 */
package prj.iyinghun.platform.sdk.realname;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import org.json.JSONObject;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.BnLog;
import prj.iyinghun.platform.sdk.common.HttpParam;
import prj.iyinghun.platform.sdk.iapi.OkHttpInterface;
import prj.iyinghun.platform.sdk.manager.COMMON_URL;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import prj.iyinghun.platform.sdk.network.OkHttpClientInstance;
import prj.iyinghun.platform.sdk.realname.entity.VerifyNameHintEntity;
import prj.iyinghun.platform.sdk.realname.view.HintDialog;
import prj.iyinghun.platform.sdk.statistics.CommonParams;

public class VerifNameLimitHelper {
    private Context context;
    /**
     * Keys read are amount, role_id, role_name, server_id, product_id, role_level and vip_level; a
     * missing key puts a null value into the request.
     */
    private HashMap<String, Object> order;
    private OnVerifNameHelperListener onVerifNameHelperListener;

    public VerifNameLimitHelper(Context context, HashMap<String, Object> order) {
        this.context = context;
        this.order = order;
    }

    /**
     * Only type 3 runs the real-name check; any other type goes straight to the server request.
     */
    public void getLimitResult(final int type) {
        if (type == 3) {
            String realName = UserInfo.getInstance().getReal_name();
            String IdCard = UserInfo.getInstance().getIdCard();

            String cpRealName = UserInfo.getInstance().getChannelRealNameInfo().getReal_name();
            String cpIdCard = UserInfo.getInstance().getChannelRealNameInfo().getIdCard();
            boolean isRealName = UserInfo.getInstance().getChannelRealNameInfo().isRealName();
            BnLog.d("getLimitResult , current user realNameInfo : " + "Name : " + realName + " , " + "idCard : " + IdCard);
            BnLog.d("getLimitResult , current user ChannelRealNameInfo : " + "isRealName : " + isRealName + " , " + "Name : " + cpRealName + " , " + "idCard : " + cpIdCard);
            // Blocks only when all three sources fail: the user's name or ID card is empty, the
            // channel's name or ID card is empty, and the channel flag is false. Example: a user
            // with a name but no ID card still passes when the channel info has both.
            if ((TextUtils.isEmpty(realName) || TextUtils.isEmpty(IdCard)) && (TextUtils.isEmpty(cpRealName) || TextUtils.isEmpty(cpIdCard)) && !isRealName) {
                SpannableStringBuilder contentStr = new SpannableStringBuilder("根据国家相关法规，请先进行实名验证。\n");
                SpannableStringBuilder spannableString1 = new SpannableStringBuilder("未完成将无法进行付款。");
                // Each span covers its own builder's full length before the append, so the
                // appended second sentence keeps its red color after the black first one.
                contentStr.setSpan(new ForegroundColorSpan(Color.BLACK), 0, contentStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString1.setSpan(new ForegroundColorSpan(Color.RED), 0, spannableString1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentStr.append(spannableString1);
                VerifyNameHintEntity entity = new VerifyNameHintEntity();
                entity.cancelVn = "暂不充值";
                entity.contentHint = contentStr;
                entity.verifyNameType = 1;
                entity.tag = "pay";
                entity.context = context;
                // Bound before show so that the answer to this dialog reaches this listener.
                VerifyNameDialogManager.getInstance().bind(new VerifyNameDialogManager.OnVerifyNameCallBack() {
                    @Override
                    public void sure() {
                        VerifyNameDialogManager.getInstance().unbind(this);
                        // After verification, the flow continues to the same server request as a
                        // user who was already verified.
                        getLimitFromPay(type);
                    }

                    @Override
                    public void cancel() {
                        // Unbound on either answer, so this listener gets no further events.
                        VerifyNameDialogManager.getInstance().unbind(this);
                        getErrorResult("支付失败, 暂不充值");
                    }
                });
                VerifyNameDialogManager.getInstance().show(entity);
            } else {
                BnLog.d("getLimitResult , current user isRealName");
                getLimitFromPay(type);
            }
        } else {
            getLimitFromPay(type);
        }
    }


    /**
     * Limitation of pay
     */
    private void getLimitFromPay(final int type) {
        HashMap<String, Object> params = new HashMap<>();
        // info and channel are nested as URL-encoded JSON strings inside the form.
        String info = HttpParam.map2JsonURLEncodeString(CommonParams.getInfoParams());
        params.put("gameId", ChannelManager.getInstance().getGameID());
        params.put("channelId", ChannelManager.getInstance().getChannelID());
        params.put("appId", ChannelManager.getInstance().getAppID());
        params.put("userId", UserInfo.getInstance().getUid());
        params.put("amount", order.get("amount"));
        params.put("roleId", order.get("role_id"));
        params.put("roleName", order.get("role_name"));
        params.put("serverId", order.get("server_id"));
        params.put("productId", order.get("product_id"));
        params.put("roleLevel", order.get("role_level"));
        params.put("sdkVersion", ChannelManager.getInstance().getMySDKVersion());
        params.put("gameVersion", ChannelManager.getInstance().getGameVersion());
        params.put("vipLevel", order.get("vip_level"));
        params.put("channel", HttpParam.map2JsonURLEncodeString(CommonParams.getChannelParams()));
        params.put("info", info);
        // The sign covers every parameter put so far, so it must be added last; any parameter
        // added after it would not be signed.
        String sign = MyCommon.getSign(params);
        params.put("sign", sign);

        OkHttpClientInstance.getInstance().post(COMMON_URL.URL.PRE_REQUEST, params, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int requestId, Call call, Response response, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A reply without ret defaults to 1 and so fails; a reply without msg uses the
                    // default text.
                    int retNum = jsonObject.optInt("ret", 1);
                    String msg = jsonObject.optString("msg", "该账号 暂时不能使用支付功能");

                    // Every type turns the reply into a result. ret 0 allows payment, 2 shows the
                    // server message as HTML before failing, and any other value fails.
                    if (retNum == 0) {
                        getSuccessResult();
                    } else if(retNum == 2) {
                        YH_Common.getInstance();
                        // This dialog opens on the login activity, not on the context given to the
                        // constructor.
                        Activity activity = YH_Common.getLoginActivity();
                        HintDialog hintDialog = new HintDialog(activity);
                        hintDialog.setData("", msg);
                        hintDialog.isHtmlText(true);
                        hintDialog.setOnClick("", "暂不充值");
                        // The failure is reported from clickLeft only, after the dialog closes.
                        hintDialog.setOnClickListener(new HintDialog.OnClickListener() {
                            @Override
                            public void clickLeft() {
                                hintDialog.dismiss();
                                getErrorResult("充值失败，" + msg);
                            }

                            @Override
                            public void clickRight() {

                            }
                        });
                        hintDialog.showDialog();
                    } else {
                        getErrorResult("充值失败，" + msg);
                    }


                } catch (Throwable throwable) {
                    // An unparsable reply fails like a failed request.
                    BnLog.catchLog(throwable);
                    getErrorResult("充值失败 , 服务器异常 请稍候重试");
                }
            }

            @Override
            public void onFailure(int requestId, Call call, String error) {
                // A network failure reports the same message as an unparsable reply.
                getErrorResult("充值失败 , 服务器异常 请稍候重试");
            }
        });
    }

    /**
     * Code "1" with type 1 closes the timer and then succeeds; code "1" with any other type fails;
     * any other code succeeds.
     */
    private void afterLimit(int type, String code) {
        if ("1".equals(code)) {
            if (type != 1) {
                getErrorResult("支付失败");
                return;
            } else {
                VerifyNameManagerAdapter.getInstance().closeTime();
            }
        }
        getSuccessResult();
    }

    final void getSuccessResult() {
        if (onVerifNameHelperListener != null) {
            onVerifNameHelperListener.onLimitResultListener(1, "验证成功");
        }
    }

    final void getErrorResult(String msg) {
        if (onVerifNameHelperListener != null) {
            onVerifNameHelperListener.onLimitResultListener(2, msg);
        }
    }

    public void setOnVerifNameHelperListener(OnVerifNameHelperListener onVerifNameHelperListener) {
        this.onVerifNameHelperListener = onVerifNameHelperListener;
    }

    /**
     * type is 1 for success and 2 for failure, with a message to show.
     */
    public interface OnVerifNameHelperListener {
        public void onLimitResultListener(int type, String msg);
    }

}
