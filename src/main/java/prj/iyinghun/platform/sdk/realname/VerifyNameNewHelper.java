/*
 * verifyStart either ends the flow at once, when real-name checking is off, or hands it to
 * VerifyNameV3Manager. Before starting, it loads the manager's data and installs a callback. The
 * listener must be set before verifyStart; it is called directly, so a missing listener throws
 * NullPointerException. close and finish both end in the listener's finish, and only exitGame
 * stops the game.
 */
package prj.iyinghun.platform.sdk.realname;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.BnLog;
import prj.iyinghun.platform.sdk.manager.ChannelManager;

/**
 * Starts the real-name check after login with the init setting verify_v3.open and the user's
 * visitor flag, and turns VerifyNameV3Manager's results into finish (go on) or exitGame.
 */
public class VerifyNameNewHelper {
    private VerifyNameHelper.OnVerifyNameHelperListener onVerifyNameHelperListener;

    public void setOnVerifyNameHelperListener(VerifyNameHelper.OnVerifyNameHelperListener listener) {
        this.onVerifyNameHelperListener = listener;
    }

    public void verifyStart() {
        // open_real_name from init, 1 is on.
        if (ChannelManager.getInstance().getIsOpenRealName() != 1) {
            BnLog.d("[VerifyNameNewHelper] real name is closed");
            // This path calls finish synchronously, before verifyStart returns.
            onVerifyNameHelperListener.finish();
            return;
        }
        VerifyNameV3Manager manager = VerifyNameV3Manager.getInstance();
        // setData and the callback come before startVerifyName, so the manager has its data and a
        // place to report before the flow starts.
        manager.setData();
        manager.setOnVerifiNameCallBack(new VerifyNameV3Manager.OnVerifiNameCallBack() {
            @Override
            public void exitGame(String type) {
                BnLog.d("[VerifyNameNewHelper] exitGame : " + type);
                onVerifyNameHelperListener.exitGame();
            }

            @Override
            public void close(String type) {
                BnLog.d("[VerifyNameNewHelper] close : " + type);
                onVerifyNameHelperListener.finish();
            }

            @Override
            public void finish(String type) {
                BnLog.d("[VerifyNameNewHelper] finish : " + type);
                onVerifyNameHelperListener.finish();
            }
        });
        UserInfo.Verify_v3 verify_v3 = UserInfo.getInstance().getInfoVerify_v3();
        // The user counts as a visitor only when is_visitor is the string "1"; missing verify data
        // means not a visitor.
        boolean isVisitor = verify_v3 != null && "1".equals(verify_v3.getIs_visitor());
        manager.startVerifyName(ChannelManager.getInstance().getInitVerify_v3("open"), isVisitor);
    }
}
