/*
 * Maps the payment-switch reply to 48 only when ret is 0 and content.switch equals 1. Every other
 * outcome gives 49, including an error ret, a missing content object, a parse error or a network
 * failure, and parse errors are also uploaded through UploadCrash.
 */
package prj.iyinghun.platform.sdk.manager;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.BnLog;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.iapi.OkHttpInterface;
import prj.iyinghun.platform.sdk.statistics.UploadCrash;

final class IsOpenCallback implements OkHttpInterface.CallBack {
    private AppStatusManager manager;
    private ICallback callback;


    IsOpenCallback(AppStatusManager manager,ICallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(int code, Call call, Response response, String content) {
        try {
            BnLog.d("Request isOpen Response : " + content);
            JSONObject json = new JSONObject(content);
            // ret defaults to 1, so a reply without ret counts as closed.
            if (json.optInt("ret", 1) == 0) {
                // A missing switch field reads as 0 and gives 49.
                if (json.optJSONObject("content").optInt("switch", 0) != 1) {
                    this.callback.onFinished(49, null);
                    return;
                }
                this.callback.onFinished(48, null);
            } else {
                this.callback.onFinished(49, null);
            }
        } catch (Throwable e) {
            BnLog.catchLog("Request isOpen Fail...", e);
            this.callback.onFinished(49, null);
            UploadCrash.getInstance().uploadErrInfo("isOpen接口-解析数据异常", e, true);
        }
    }

    @Override
    public final void onFailure(int code, Call call, String msg) {
        BnLog.d("Request isOpen Fail...");
        this.callback.onFinished(49, null);
    }

}
