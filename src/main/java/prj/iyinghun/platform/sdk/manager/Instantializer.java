/*
 * Builds the ChannelAPI that the SDK uses, backed by BN_YingHunSDK. One implementation object
 * serves as the app-status, update, YH update and permission handlers, and each call to
 * instantialize creates a new pair.
 */
package prj.iyinghun.platform.sdk.manager;

import prj.iyinghun.platform.sdk.ibn.BN_YingHunSDK;

public class Instantializer{

    public static abstract class SingleSDKInstantializer<T extends ChannelAPI> extends ChannelAPI {
        protected T mChannelImp;

        public SingleSDKInstantializer(T channelImp) {
            // All four handler fields inherited from ChannelAPI point at the same wrapped object,
            // so its state is shared across them.
            mChannelImp = channelImp;
            iAppStatus = mChannelImp;
            iUpdate = mChannelImp;
            iYH_Update = mChannelImp;
            iPermission = mChannelImp;
        }
    }

    public static class ChannelAPIImp extends SingleSDKInstantializer<BN_YingHunSDK> {
        public ChannelAPIImp(BN_YingHunSDK impObj) {
            super(impObj);
        }
    }

    public static ChannelAPI instantialize() {
        return new ChannelAPIImp(new BN_YingHunSDK());
    }

}
