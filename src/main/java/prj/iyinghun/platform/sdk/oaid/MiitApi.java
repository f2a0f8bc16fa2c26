/*
 * Holds the three device IDs and the completion callback that each version-specific subclass
 * shares. A subclass fills the IDs through the setters and reports how its start went through
 * callback. The getters turn a null or empty value into "".
 */
package prj.iyinghun.platform.sdk.oaid;

import android.content.Context;
import android.text.TextUtils;

import prj.iyinghun.platform.sdk.iapi.ICallback;

public class MiitApi {
    /**
     * The IDs start empty, so the getters return "" until a supplier fills them.
     */
    private String oaid = "";
    private String vaid = "";
    private String aaid = "";
    public ICallback mCallback;
    /** What MdidSdkHelper.InitSdk returns when the IDs will reach OnSupport later. */
    public static final int INIT_ERROR_RESULT_DELAY = 1008614;

    public class Type {
        public static final int SUCCESS = 0;
        public static final int FAIL = -1;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setVaid(String vaid) {
        this.vaid = vaid;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    /**
     * TextUtils.isEmpty is also true for null, so a null passed to setOaid reads back as "" and
     * never as null.
     */
    public String getOaid() {
        if (TextUtils.isEmpty(oaid)) {
            return "";
        }
        return oaid;
    }


    public String getVaid() {
        if (TextUtils.isEmpty(vaid)) {
            return "";
        }
        return vaid;
    }


    public String getAaid() {
        if (TextUtils.isEmpty(aaid)) {
            return "";
        }
        return aaid;
    }

    /**
     * Does nothing while mCallback is unset; otherwise it passes value as the first argument of
     * onFinished, with null as the second.
     */
    public void callback(int value) {
        if (mCallback != null) {
            mCallback.onFinished(value, null);
        }
    }

    /**
     * Empty here; each subclass overrides it with its own start sequence.
     */
    public void init(Context context, ICallback callback){

    }
}
