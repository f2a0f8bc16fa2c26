/*
 * Only declares the listener interface that VerifyNameNewHelper calls to end the post-login
 * real-name flow.
 */
package prj.iyinghun.platform.sdk.realname;

/**
 * Holds the listener through which the real-name flow started after login reports its end.
 */
public class VerifyNameHelper {

    public interface OnVerifyNameHelperListener {
        // 实名流程结束，继续游戏
        void finish();

        // 玩家选择退出或被禁止继续游戏
        void exitGame();
    }
}
