/*
 * Points WebDialogFragment at the SVIP URL that ChannelManager holds, read each time the window
 * builds its view.
 */
package prj.iyinghun.platform.sdk.ui.fragment;

import prj.iyinghun.platform.sdk.manager.ChannelManager;

/**
 * The SVIP web window on the svipUrl from the real-name info reply.
 */
public class SvipFragmentManager extends WebDialogFragment {

    @Override
    protected String getUrl() {
        return ChannelManager.getInstance().getSvipUrl();
    }
}
