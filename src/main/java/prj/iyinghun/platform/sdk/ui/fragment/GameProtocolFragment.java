/*
 * A DialogFragment that shows the agreement text in a ProtocolView. The caller uses isShow to
 * decide whether to show it and sets the callback before showing. onCreate makes the dialog
 * untitled and non-cancelable, onCreateView wraps the ProtocolView in a frame, and onStart
 * stretches the window full-size with a transparent background. onDismiss records the agreement as
 * read and reports 1 through the callback once.
 */
package prj.iyinghun.platform.sdk.ui.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import prj.iyinghun.platform.sdk.common.BnLog;
import prj.iyinghun.platform.sdk.common.SdkInfo;
import prj.iyinghun.platform.sdk.data.UserPrefs;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.ui.ProtocolView;

/**
 * Shows the user agreement and privacy policy (ProtocolView) before the first login. Only its close
 * button closes it; on close the agreement is recorded as read under IS_SHOW and the callback gets
 * 1 once.
 */
public class GameProtocolFragment extends DialogFragment {
    /**
     * UserPrefs key, true once the player has closed the agreement.
     */
    public static final String IS_SHOW = "yh_game_protocol_is_show";
    /**
     * Asset path read by isShow; an empty or missing text means the agreement is not shown.
     */
    private static final String USER_PROTOCOL = "yhsdk/config/yh_user_protocol.txt";

    private String viewType;
    private ICallback callBack;
    /**
     * Keeps the callback to at most one report per fragment instance, even if onDismiss runs
     * again.
     */
    private boolean reported;

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public void setCallBack(ICallback callBack) {
        this.callBack = callBack;
    }

    public ICallback getCallBack() {
        return callBack;
    }

    /**
     * True when the activity can host the dialog and the agreement text asset is not empty.
     */
    public boolean isShow(Activity activity) {
        // isDestroyed is checked as well, because a destroyed activity cannot host a fragment
        // dialog.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            BnLog.d("GameProtocol not show , activity unusable");
            return false;
        }
        // The whole asset is read just to test for text; the result decides the return value.
        boolean hasText = !TextUtils.isEmpty(SdkInfo.getInstance().readAssetsTxt(activity, USER_PROTOCOL));
        BnLog.d("GameProtocol isShow : " + hasText);
        return hasText;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        // Back presses cannot dismiss the dialog, leaving the view's own close path as the way
        // out.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BnLog.d("GameProtocol show , viewType : " + viewType);
        // The ProtocolView receives this fragment as its owner; bindListeners must run before the
        // view is shown so its buttons respond.
        ProtocolView protocolView = new ProtocolView(getActivity(), this);
        protocolView.bindListeners();
        // The frame keeps the view's own centred 90% x 80% size inside the full-size window.
        FrameLayout frame = new FrameLayout(getActivity());
        frame.addView(protocolView);
        return frame;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            // A full-size window with a transparent background leaves only the framed ProtocolView
            // visible.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Recorded on every dismiss, before the callback check, so the flag is stored even when no
        // callback was set.
        UserPrefs.putBoolean(IS_SHOW, true);
        if (!reported && callBack != null) {
            reported = true;
            BnLog.d("GameProtocol dismiss , protocol read");
            callBack.onFinished(1, MyCommon.jsonMsg("协议已阅读"));
        }
    }
}
