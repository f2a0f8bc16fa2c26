/*
 * Declares the calls a game makes into the SDK (init, login, pay, exit, real-name and user info)
 * together with the activity lifecycle hooks it must forward. The nested interfaces group optional
 * duties: game identifiers, runtime permissions, role and purchase reporting to the channel, and
 * the platform's own reporting. Results come back through ICallback with a code and JSON data.
 */
package prj.iyinghun.platform.sdk.iapi;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;

import prj.iyinghun.platform.sdk.manager.InitConfig;

/**
 * The SDK's game-facing calls and the activity lifecycle, as the platform layer and each channel
 * implement them.
 */
public interface IAppStatus {
    /**
     * Init with orientation, debug flag and free extra text passed one by one.
     */
    void init(Activity activity, int orientation, boolean debug, String extra, ICallback callback);

    /**
     * Init with the same options gathered in an InitConfig, which can also ask for runtime
     * permissions first.
     */
    void init(Activity activity, InitConfig config, ICallback callback);

    void login(Activity activity, ICallback callback);

    /**
     * Hands the login server's reply data on; the second overload adds an extra map.
     */
    void onLoginRsp(String data, ICallback callback);

    void onLoginRsp(String data, HashMap<String, Object> extra, ICallback callback);

    void logout(Activity activity, ICallback callback);

    /**
     * orderInfo carries the purchase fields; the outcome arrives through the callback.
     */
    void buy(Activity activity, HashMap<String, Object> orderInfo, ICallback callback);

    void showGameSpirit(Activity activity);

    void exit(Activity activity, ICallback callback);

    void showRealName(Activity activity, ICallback callback);

    void getUserInfo(Activity activity, ICallback callback);

    void updateUserInfo(Activity activity, HashMap<String, Object> userInfo);

    void setOnRnListener(Activity activity, ICallback callback);

    /**
     * The lifecycle hooks below take the activity whose matching callback just ran, so they must
     * be called from each of its lifecycle methods.
     */
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onWindowFocusChanged(Activity activity, boolean hasFocus);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * Identifiers of the game, the channel and the app; ChannelAPI does not implement this one.
     */
    interface GameInfo {
        String getGameID();

        String getChannelID();

        String getAppID();
    }

    /**
     * Same signatures as PermissionManager's request and result methods.
     */
    interface Permission {
        void onRequestRunPermission(Activity activity, List<String> permissions, ICallback callback);

        void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * Role and purchase events a channel may report to its own backend.
     */
    interface Update {
        void onUploadCreateRole(Activity activity, HashMap<String, Object> roleInfo);

        void onLoginRoleInfo(Activity activity, HashMap<String, Object> roleInfo);

        void onUpdateRoleInfo(Activity activity, HashMap<String, Object> roleInfo);

        void onReportTaskEvent(Activity activity, String taskName, HashMap<String, Object> roleInfo);

        void onBuyItem(Activity activity, HashMap<String, Object> roleInfo, HashMap<String, Object> orderInfo);
    }

    /**
     * Reports sent to the platform itself: game start, the login reply and failed payments.
     */
    interface YH_Update {
        void onUploadGameStart(Activity activity, HashMap<String, Object> gameInfo);

        void onUploadLoginRsp(Activity activity, HashMap<String, Object> info);

        void onPayFail(Activity activity, HashMap<String, Object> orderInfo);
    }
}
