package prj.iyinghun.platform.sdk.oaid;

import android.content.Context;

import com.bun.miitmdid.core.JLibrary;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.lang.reflect.Method;

import prj.iyinghun.platform.sdk.common.BnLog;
import prj.iyinghun.platform.sdk.iapi.ICallback;

public class MiitUtilsV1013 extends MiitApi implements IIdentifierListener {
    private int code;


    /**
     * Volatile, so the double-checked lock in getInstance never hands out a partly built instance.
     */
    private static volatile MiitUtilsV1013 bnMiitHelper;

    public static MiitUtilsV1013 getInstance() {
        if (bnMiitHelper == null) {
            synchronized (MiitUtilsV1013.class) {
                if (bnMiitHelper == null) {
                    bnMiitHelper = new MiitUtilsV1013();
                }
            }
        }
        return bnMiitHelper;
    }

    /**
     * 初始化函数
     *
     * @param context  应用上下文
     * @param callback 初始化OAID、VAID、AAID结束后的回调
     */
    @Override
    public void init(Context context, ICallback callback) {
        try {
            BnLog.d("[MiitUtils] init MiitUtils start, version : v1.0.13");
            // Stored before getData, because getData reports through callback().
            mCallback = callback;
            // Must run before InitSdk is called for this SDK.
            JLibrary.InitEntry(context);
            getData(context);
        } catch (Throwable throwable) {
            BnLog.catchLog("[MiitUtils] init MiitUtils error " + throwable.getMessage(), throwable);
            callback(MiitApi.Type.FAIL);
        }
    }

    /**
     * 初始化OAID、VAID、AAID
     */
    public void getData(Context context) {
        try {
            // Reflection turns a missing SDK class into FAIL instead of a crash. The listener type
            // must match the com.bun.supplier interface this class implements.
            Method initSdk = Class.forName("com.bun.miitmdid.core.MdidSdkHelper").getMethod("InitSdk", Context.class, boolean.class, IIdentifierListener.class);
            code = (Integer) initSdk.invoke(null, context, false, this);
            BnLog.d("[MiitUtils] get data result is " + code);
            // 0: OnSupport has set the IDs already. INIT_ERROR_RESULT_DELAY: it sets them later on
            // this instance, where the caller reads them. Any other code is an error.
            boolean started = code == 0 || code == INIT_ERROR_RESULT_DELAY;
            BnLog.d("[MiitUtils] init MiitUtils " + (started ? "Success" : "Fail") + ", version : v1.0.13");
            callback(started ? MiitApi.Type.SUCCESS : MiitApi.Type.FAIL);
        } catch (Throwable throwable) {
            BnLog.catchLog("[MiitUtils] init MiitUtils fail, version : v1.0.13", throwable);
            callback(MiitApi.Type.FAIL);
        }
    }


    /**
     * @param isSupport 是否获取成功
     * @param supplier  实例对象
     */
    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        // When isSupport is false or there is no supplier, the IDs keep their previous values,
        // which are empty at first.
        if (isSupport && supplier != null) {
            try {
                setOaid(supplier.getOAID());
                setVaid(supplier.getVAID());
                setAaid(supplier.getAAID());
                BnLog.d("[MiitUtils] get data , " + "OAID : " + getOaid() + " , " + "VAID : " + getVaid() + " , " + "AAID : " + getAaid());
            } catch (Throwable th) {
                BnLog.catchLog(th);
            }
        }
    }

}
