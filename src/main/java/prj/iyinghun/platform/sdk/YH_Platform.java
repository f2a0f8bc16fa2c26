/*
 * Singleton facade for the game SDK, with one entry point per game-side action and Activity
 * lifecycle event. Each method passes its arguments unchanged to the YH_Common or ChannelManager
 * singleton, and onResume also calls PermissionManager. Any Throwable from a delegate is caught
 * and handed to BnLog.catchLog, so nothing is thrown back to the game. Void methods then just
 * return, and getters return an empty string or false. The class holds no state of its own; every
 * shared state lives in the delegate singletons.
 */
package prj.iyinghun.platform.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import java.util.HashMap;
import java.util.List;

import prj.iyinghun.platform.sdk.common.BnLog;
import prj.iyinghun.platform.sdk.iapi.IAppStatus;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.InitConfig;
import prj.iyinghun.platform.sdk.manager.PermissionManager;
import prj.iyinghun.platform.sdk.manager.YH_Common;

@SuppressLint("InlinedApi")
public class YH_Platform implements
		IAppStatus, 
		IAppStatus.GameInfo,
		IAppStatus.Permission,
		IAppStatus.Update {
	
	/**
	 * Built eagerly when the class loads, so getInstance needs no locking. The class declares no
	 * constructor, so the implicit public one still allows more instances, but they would all
	 * forward to the same delegate singletons.
	 */
	private static final YH_Platform instance = new YH_Platform(); //单例模式
	
	/** 横屏 */
	public static final int LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
	/** 竖屏  */
	public static final int PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
	/** 根据感应决定 */
	public static final int SENSOR = ActivityInfo.SCREEN_ORIENTATION_SENSOR;

	// 获取单例对象
	public static YH_Platform getInstance() {
		return instance;
	}
	
	// 申请权限
	@Override
	public void onRequestRunPermission(final Activity activity, final List<String> permissions, final ICallback apiCallback) {
		// Catches Throwable, not just Exception, so Errors raised inside the delegate are logged
		// and swallowed too. The caller gets no exception either way, and every other forwarding
		// method below follows the same pattern.
		try {
			YH_Common.getInstance().onRequestRunPermission(activity, permissions, apiCallback);
		} catch (Throwable th) {
			BnLog.catchLog(th);
		}
	}

	// 申请权限结果
	@Override
	public void onRequestPermissionsResult(final Activity activity, final int requestCode, final String[] permissions, final int[] grantResults) {
		try {
			// Forwards the raw arrays from the Activity's permission result unchanged. requestCode
			// is not checked here, so matching it to an earlier onRequestRunPermission is left to
			// YH_Common.
			YH_Common.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
		} catch (Throwable th) {
			BnLog.catchLog(th);
		}
	}
	
	/**
	 * Older init overload. orientation, debug and extra are passed on unchanged.
	 */
	@Override
	public void init(final Activity activity, final int orientation, final boolean debug, final String extra, final ICallback apiCallback) {
		try {
			YH_Common.getInstance().init(activity, orientation, debug, extra, apiCallback);
		} catch (Throwable th) {
			BnLog.catchLog(th);
		}
	}
	
	// init接口
	@Override
	public void init(final Activity activity, final InitConfig initConfig, final ICallback apiCallback) {
		// Overload that takes an InitConfig object instead of separate orientation, debug and
		// extra arguments. Both init overloads end in YH_Common.
		try {
			YH_Common.getInstance().init(activity, initConfig, apiCallback);
		} catch (Throwable th) {
			BnLog.catchLog(th);
		}
	}
	
	@Override
	public void login(final Activity activity, final ICallback apiCallback) {
		try {
			YH_Common.getInstance().login(activity, apiCallback);
		} catch (Throwable th) {
			BnLog.catchLog(th);
		}
	}
	
	/**
	 * Overload without a params map. It goes to YH_Common's two-argument onLoginRsp, not to the
	 * three-argument form with a null map.
	 */
	@Override
	public void onLoginRsp(String result, final ICallback apiCallback) {
		try {
			YH_Common.getInstance().onLoginRsp(result, apiCallback);
		} catch (Throwable th) {
			BnLog.catchLog(th);
		}
	}

	// onLoginRsp接口回调
	@Override
	public void onLoginRsp(final String result, final HashMap<String, Object> params, final ICallback apiCallback) {
		try {
			YH_Common.getInstance().onLoginRsp(result, params, apiCallback);
		} catch (Throwable th) {
			BnLog.catchLog(th);
		}
	}
	
	@Override
	public void logout(final Activity activity, final ICallback apiCallback) {
		try {
			YH_Common.getInstance().logout(activity, apiCallback);
		} catch (Throwable th) {
			BnLog.catchLog(th);
		}
	}
	
	@Override
	public void buy(final Activity activity, final HashMap<String, Object> buyInfo, final ICallback apiCallback) {
		try {
			// buyInfo is passed by reference, so the map the game supplies is the same object
			// YH_Common receives.
			YH_Common.getInstance().buy(activity, buyInfo, apiCallback);
		} catch (Throwable th) {
			BnLog.catchLog(th);
		}
	}
	
	@Override
	public void showGameSpirit(final Activity activity) {
		try {
			YH_Common.getInstance().showGameSpirit(activity);
		} catch (Throwable th) {
			BnLog.catchLog(th);
		}
	}

	// svip
	public void showSvipWindow(Activity activity) {
		try {
			YH_Common.getInstance().showSvipWindow(activity);
		} catch (Throwable th) {
			BnLog.catchLog(th);
		}
	}

	@Override
	public void exit(final Activity activity, final ICallback apiCallback) {
		try {
			YH_Common.getInstance().exit(activity, apiCallback);
		} catch (Throwable th) {
			BnLog.catchLog(th);
		}
	}
	
	@Override
	public String getGameID() {
		// The empty string is the fallback only when ChannelManager throws. Otherwise its return
		// value is passed on as it is, including null.
		String gameId = "";
		try {
			gameId = ChannelManager.getInstance().getGameID();
		} catch (Throwable th) {
			BnLog.catchLog(th);
		}
		return gameId;
	}
	
	@Override
	public String getChannelID() {
		// Same fallback rule as getGameID: an empty string only if the lookup throws.
		String channelId = "";
		try {
			channelId = ChannelManager.getInstance().getChannelID();
		} catch (Throwable th) {
			BnLog.catchLog(th);
		}
		return channelId;
	}

	@Override
	public String getAppID() {
		// Same fallback rule as getGameID: an empty string only if the lookup throws.
		String appId = "";
		try {
			appId = ChannelManager.getInstance().getAppID();
		} catch (Throwable th) {
			BnLog.catchLog(th);
		}
		return appId;
	}

	public boolean isShowGameSpiritButton() {
		// false is the fallback when ChannelManager throws, so a failed lookup reads the same as a
		// button that should not be shown.
		boolean isShowButton = false;
		try {
			isShowButton = ChannelManager.getInstance().isShowGameSpiritButton();
		} catch (Throwable th) {
			BnLog.catchLog(th);
		}
		return isShowButton;
	}

	public boolean isShowSvipButton() {
		// Same false fallback as isShowGameSpiritButton, so a failed lookup hides the SVIP button.
		boolean isShowButton = false;
		try {
			isShowButton = ChannelManager.getInstance().isShowSvipButton();
		} catch (Throwable th) {
			BnLog.catchLog(th);
		}
		return isShowButton;
	}

	@Override
	public void showRealName(final Activity activity, final ICallback apiCallback) {
		try {
			YH_Common.getInstance().showRealName(activity, apiCallback);
		} catch (Throwable th) {
			BnLog.catchLog(th);
		}
	}

	@Override
	public void getUserInfo(final Activity activity, final ICallback apiCallback) {
		try {
			YH_Common.getInstance().getUserInfo(activity, apiCallback);
		} catch (Throwable th) {
			BnLog.catchLog(th);
		}
	}

	@Override
	public void updateUserInfo(final Activity activity, final HashMap<String, Object> userInfo) {
		try {
			// No callback parameter, so the game cannot learn from this method whether the update
			// succeeded.
			YH_Common.getInstance().updateUserInfo(activity, userInfo);
		} catch (Throwable th) {
			BnLog.catchLog(th);
		}
	}

	@Override
	public void setOnRnListener(final Activity activity, final ICallback apiCallback) {
		try {
			YH_Common.getInstance().setOnRnListener(activity, apiCallback);
		} catch (Throwable th) {
			BnLog.catchLog(th);
		}
	}

	
	@Override
	public void onCreate(Activity activity) {
		try {
			// Each lifecycle method passes the same Activity to YH_Common. The delegate only sees
			// these events if the game calls them from its own matching Activity callbacks.
			YH_Common.getInstance().onCreate(activity);
		} catch (Throwable th) {
			BnLog.catchLog(th);
		}
	}

	@Override
	public void onStart(Activity activity) {
		try {
			YH_Common.getInstance().onStart(activity);
		} catch (Throwable th) {
			BnLog.catchLog(th);
		}
	}

	@Override
	public void onRestart(Activity activity) {
		try {
			YH_Common.getInstance().onRestart(activity);
		} catch (Throwable th) {
			BnLog.catchLog(th);
		}
	}

	@Override
	public void onPause(Activity activity) {
		try {
			YH_Common.getInstance().onPause(activity);
		} catch (Throwable th) {
			BnLog.catchLog(th);
		}
	}
	
	@Override
	public void onResume(Activity activity) {
		try {
			// PermissionManager runs before YH_Common. Both calls share one try block, so if
			// PermissionManager throws, YH_Common.onResume is skipped for that resume.
			PermissionManager.getInstance().onResume(activity);
			YH_Common.getInstance().onResume(activity);
		} catch (Throwable th) {
			BnLog.catchLog(th);
		}
	}

	@Override
	public void onStop(Activity activity) {
		try {
			YH_Common.getInstance().onStop(activity);
		} catch (Throwable th) {
			BnLog.catchLog(th);
		}
	}

	@Override
	public void onDestroy(Activity activity) {
		try {
			YH_Common.getInstance().onDestroy(activity);
		} catch (Throwable th) {
			BnLog.catchLog(th);
		}
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		try {
			// The new Intent is forwarded as is, and replacing the Activity's stored intent is
			// left to the game's own Activity.
			YH_Common.getInstance().onNewIntent(activity, intent);
		} catch (Throwable th) {
			BnLog.catchLog(th);
		}
	}
	
	@Override
	public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
		try {
			YH_Common.getInstance().onWindowFocusChanged(activity, hasFocus);
		} catch (Throwable th) {
			BnLog.catchLog(th);
		}
	}

	
	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		try {
			// All request codes are forwarded with no filtering, so results from the game's own
			// requests reach YH_Common as well.
			YH_Common.getInstance().onActivityResult(activity, requestCode, resultCode, data);
		} catch (Throwable th) {
			BnLog.catchLog(th);
		}
	}
	
	@Override
	public void onUploadCreateRole(final Activity activity, final HashMap<String, Object> roleInfo) {
		try {
			YH_Common.getInstance().onUploadCreateRole(activity, roleInfo);
		} catch (Throwable th) {
			BnLog.catchLog(th);
		}
	}
	
	@Override
	public void onLoginRoleInfo(final Activity activity, final HashMap<String, Object> roleInfo) {
		try {
			YH_Common.getInstance().onLoginRoleInfo(activity, roleInfo);
		} catch (Throwable th) {
			BnLog.catchLog(th);
		}
	}
	
	@Override
	public void onUpdateRoleInfo(final Activity activity, final HashMap<String, Object> roleInfo) {
		try {
			YH_Common.getInstance().onUpdateRoleInfo(activity, roleInfo);
		} catch (Throwable th) {
			BnLog.catchLog(th);
		}
	}

	@Override
	public void onReportTaskEvent(final Activity activity, final String taskEventKey, final HashMap<String, Object> taskEventData) {
		try {
			// taskEventKey and taskEventData are forwarded without any check, so a null key or map
			// reaches YH_Common unchanged.
			YH_Common.getInstance().onReportTaskEvent(activity, taskEventKey, taskEventData);
		} catch (Throwable th) {
			BnLog.catchLog(th);
		}
	}
	
	@Override
	public void onBuyItem(final Activity activity, final HashMap<String, Object> roleInfo, final HashMap<String, Object> orderInfo) {
		try {
			// Takes two maps, one for the role and one for the order, and YH_Common receives them
			// in that same order.
			YH_Common.getInstance().onBuyItem(activity, roleInfo, orderInfo);
		} catch (Throwable th) {
			BnLog.catchLog(th);
		}
	}
}
