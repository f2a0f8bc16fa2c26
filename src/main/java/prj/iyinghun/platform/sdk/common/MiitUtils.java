/*
 * Picks whichever of three OAID SDK adapters is usable at runtime and then serves the OAID, VAID
 * and AAID from it. init builds a candidate list newest first, getData tries the head of that list
 * and on a failed callback drops it and recurses to the next, and the first adapter to report
 * SUCCESS is kept in mMiitApi. The id getters return empty strings until that has happened. The
 * list, mMiitApi and isInit are shared state on one lazily created instance.
 */
package prj.iyinghun.platform.sdk.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.oaid.MiitApi;
import prj.iyinghun.platform.sdk.oaid.MiitUtilsV1010;
import prj.iyinghun.platform.sdk.oaid.MiitUtilsV1013;
import prj.iyinghun.platform.sdk.oaid.MiitUtilsV1022;

/**
 * 工信部帮助类
 */
public class MiitUtils {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile MiitUtils bnMiitHelper;
    /**
     * Set only from a successful callback, so calling init again before any adapter succeeds
     * rebuilds the list and starts over.
     */
    private boolean isInit = false;
    private List<MiitApi> list;
    private MiitApi mMiitApi = null;

    public static MiitUtils getInstance() {
        if (bnMiitHelper == null) {
            synchronized (MiitUtils.class) {
                if (bnMiitHelper == null) {
                    bnMiitHelper = new MiitUtils();
                }
            }
        }
        return bnMiitHelper;
    }

    public void init(final Context context) {
        try {
            BnLog.d("[MiitUtils] init MiitUtils start");
            if (isInit) {
                BnLog.d("[MiitUtils] init MiitUtils Fail , isInit = true");
                return;
            }
            list = new ArrayList<>();
            // Order sets priority: 1.0.22 is tried first and 1.0.10 last; versions whose classes
            // are absent add null entries that getData skips.
            list.add(getMiitApi("1.0.22"));
            list.add(getMiitApi("1.0.13"));
            list.add(getMiitApi("1.0.10"));

            getData(context);

        } catch (Throwable e) {
            BnLog.catchLog("[MiitUtils] init MiitUtils error " + e.getMessage(), e);
        }
    }

    public void getData(final Context context) {

        try {
            // Ends the chain once every candidate has been removed; the getters then keep
            // returning empty strings.
            if (list == null || list.size() <= 0) {
                BnLog.d("[MiitUtils] init MiitUtils Fail, oaid list size = 0");
                return;
            }
            final MiitApi api = list.get(0);
            // Null entries come from getMiitApi when a version's classes are missing.
            if (api == null) {
                list.remove(0);
                getData(context);
                return;
            }

            api.init(context, new ICallback() {
                @Override
                public void onFinished(int code, JSONObject data) {
                    // Example: if 1.0.22 reports a non-success code, it is removed and 1.0.13
                    // becomes the head and is tried next.
                    if (code == MiitApi.Type.SUCCESS) {
                        BnLog.d("[MiitUtils] init MiitUtils End");
                        mMiitApi = api;
                        isInit = true;
                    } else {
                        list.remove(0);
                        getData(context);
                    }

                }
            });
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    public MiitApi getMiitApi(String version) {
        // Each case probes a listener class that marks one SDK version; if Class.forName throws,
        // that version is treated as absent and null is returned.
        switch (version) {
            case "1.0.10":
                try {
                    Class.forName("com.bun.miitmdid.core.IIdentifierListener");
                    return MiitUtilsV1010.getInstance();
                } catch (Throwable e) {
                    BnLog.catchLog("[MiitUtils] does not exist file, version : v1.0.10", e);
                }
                break;
            case "1.0.13":
                try {
                    Class.forName("com.bun.supplier.IIdentifierListener");
                    return MiitUtilsV1013.getInstance();
                } catch (Throwable e) {
                    BnLog.catchLog("[MiitUtils] does not exist file, version : v1.0.13", e);
                }
                break;
            case "1.0.22":
                try {
                    Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
                    return MiitUtilsV1022.getInstance();
                } catch (Throwable e) {
                    BnLog.catchLog("[MiitUtils] does not exist file, version : v1.0.22", e);
                }
                break;
        }
        return null;
    }

    /**
     * 获取oaid
     */
    public String getOaid() {
        String oaid = "";
        try {
            // Empty until an adapter has succeeded; the vaid and aaid getters below follow the
            // same rule.
            oaid = mMiitApi != null ? mMiitApi.getOaid() : "";
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        return oaid;
    }

    /**
     * 获取vaid
     */
    public String getVaid() {
        String vaid = "";
        try {
            vaid = mMiitApi != null ? mMiitApi.getVaid() : "";
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        return vaid;
    }

    /**
     * 获取aaid
     */
    public String getAaid() {
        String aaid = "";
        try {
            aaid = mMiitApi != null ? mMiitApi.getAaid() : "";
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        return aaid;
    }


}
