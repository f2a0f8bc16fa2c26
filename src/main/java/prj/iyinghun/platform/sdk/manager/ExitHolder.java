/*
 * Keeps the game's exit callback of one exit call so it can be invoked later.
 */
package prj.iyinghun.platform.sdk.manager;

import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * The game's callback of one exit call.
 */
final class ExitHolder {
    /**
     * Package-private and not final, so it can be replaced after construction.
     */
    ICallback callback;

    ExitHolder(ICallback callback) {
        this.callback = callback;
    }
}
