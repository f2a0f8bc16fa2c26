/*
 * Gives WebDialogFragment the page to load: the game spirit URL that ChannelManager holds, read
 * each time the window builds its view.
 */
package prj.iyinghun.platform.sdk.ui.fragment;

import prj.iyinghun.platform.sdk.manager.ChannelManager;

/**
 * The game assistant ("游戏精灵") web window on the gameSpiritUrl from the init reply.
 */
public class GameSpiritFragmentManager extends WebDialogFragment {

    @Override
    protected String getUrl() {
        return ChannelManager.getInstance().getGameSpiritUrl();
    }
}
