/*
 * Adapts OkHttp's Callback into two abstract handlers that carry a status code. Transport failures
 * arrive with code -1 and a Chinese message. Non-2xx responses arrive with the HTTP status and
 * message. 2xx responses arrive with the whole body as a string. The nested CallBack interface has
 * the same two methods, but this class does not implement it.
 */
package prj.iyinghun.platform.sdk.iapi;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class OkHttpInterface implements Callback {
    public abstract void onSuccess(int code, Call call, Response response, String result);
    public abstract void onFailure(int code, Call call, String msg);

    public interface CallBack {
        void onSuccess(int code, Call call, Response response, String result);
        void onFailure(int code, Call call, String msg);
    }

    @Override
    public void onFailure(Call call, IOException exception) {
        // Example: an IOException whose message is exactly "timeout" becomes "网络异常 , 连接超时"; an
        // empty message leaves just "网络异常".
        String errorMsg = "网络异常";
        if (!TextUtils.isEmpty(exception.getMessage())) {
            errorMsg += " , " + (exception.getMessage().equals("timeout") ? "连接超时" : exception.getMessage());
        }
        onFailure(-1, call, errorMsg);
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            // isSuccessful is true only for codes 200 through 299.
            if (!response.isSuccessful()) {
                String errorMsg = "服务器异常 , " + response.message();
                // The response is closed before the failure handler runs because its body is not
                // handed on.
                response.close();
                onFailure(response.code(), call, errorMsg);
            } else {
                // The body is read fully into a string here. A read that fails is reported as a
                // network error; any other Throwable, from either handler, is caught and dropped.
                onSuccess(response.code(), call, response, response.body().string());
            }
        } catch (IOException e) {
            onFailure(call, e);
        } catch (Throwable e) {
        }
    }
}
