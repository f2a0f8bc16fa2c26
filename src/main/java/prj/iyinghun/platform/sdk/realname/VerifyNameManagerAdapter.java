/*
 * Each method forwards to VerifyNameV3Manager's singleton twice, once for the visitor countdown
 * and once for the minor countdown. The visitor one is always called first. The adapter holds no
 * state of its own, and its singleton only gives callers one shared entry point.
 */
package prj.iyinghun.platform.sdk.realname;

/**
 * Pauses, resumes and stops the visitor and minor play-time countdowns of VerifyNameV3Manager
 * together, for the app going to the background and back.
 */
public class VerifyNameManagerAdapter {
    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile VerifyNameManagerAdapter instance;

    public static VerifyNameManagerAdapter getInstance() {
        if (instance == null) {
            synchronized (VerifyNameManagerAdapter.class) {
                if (instance == null) {
                    instance = new VerifyNameManagerAdapter();
                }
            }
        }
        return instance;
    }

    /**
     * 暂停倒计时
     */
    public void stopTime() {
        VerifyNameV3Manager.getInstance().suspend();
        VerifyNameV3Manager.getInstance().suspendChild();
    }

    /**
     * 恢复暂停的倒计时
     */
    public void restartTime() {
        VerifyNameV3Manager.getInstance().reStart();
        VerifyNameV3Manager.getInstance().reStartChild();
    }

    /**
     * 停止倒计时
     */
    public void closeTime() {
        VerifyNameV3Manager.getInstance().stopTime();
        VerifyNameV3Manager.getInstance().stopChildTime();
    }
}
