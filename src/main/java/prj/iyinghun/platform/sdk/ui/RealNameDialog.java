/*
 * The constructor inflates the form by resource name through UIManager, finds its views and wires
 * two buttons. submit checks both trimmed fields, disables OK and calls
 * AppStatusManager.registerRealName. Status 36 stores the name and ID in UserInfo, then refreshes
 * the real-name info, and only then dismisses and reports 1. Any other status re-enables OK and
 * shows the server message. Close dismisses at once and reports 0.
 */
package prj.iyinghun.platform.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.BnLog;
import prj.iyinghun.platform.sdk.common.UIManager;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.AppStatusManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.manager.YH_Common;

/**
 * The real-name form (layout iyh_fx_real_name): name and ID number are sent to the server, and on
 * success they are stored in UserInfo and the real-name info is refreshed before the dialog closes.
 * Results: 1 verified, 0 closed by the player. Back and outside taps do not close it.
 */
public class RealNameDialog extends Dialog {
    /**
     * Shown until setContentHint or a failure message replaces it.
     */
    private static final String DEFAULT_PROMPT = "根据国家相关法规，游戏用户需要进行实名认证。";

    private final Activity activity;
    private final ICallback callback;
    private final TextView promptView;
    private final EditText nameEdit;
    private final EditText idCardEdit;
    private final Button okButton;
    private final Button closeButton;

    public RealNameDialog(Activity activity, ICallback callback) {
        super(activity);
        this.activity = activity;
        this.callback = callback;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout and view ids are looked up by name at runtime. Each name must exist in the
        // host's resources, or findViewById returns null and the setText calls below throw.
        setContentView(UIManager.getLayout(activity, "iyh_fx_real_name"));
        setCancelable(false);
        // Together with setCancelable(false), leaves the two buttons as the only ways out.
        setCanceledOnTouchOutside(false);

        TextView titleView = findViewById(UIManager.getID(activity, "iyh_real_t_title"));
        promptView = findViewById(UIManager.getID(activity, "iyh_tv_real_name_prompt"));
        nameEdit = findViewById(UIManager.getID(activity, "iyh_real_etx_name"));
        idCardEdit = findViewById(UIManager.getID(activity, "iyh_real_etx_idc"));
        okButton = findViewById(UIManager.getID(activity, "iyh_real_btn_ok"));
        closeButton = findViewById(UIManager.getID(activity, "iyh_real_btn_close"));

        titleView.setText("实名认证");
        promptView.setText(DEFAULT_PROMPT);
        closeButton.setText("关闭");

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BnLog.d("RealNameDialog , click close");
                dismiss();
                // Close reports 0, which lets the caller tell a cancel apart from a verified 1.
                RealNameDialog.this.callback.onFinished(0, MyCommon.jsonMsg("实名认证取消"));
            }
        });
    }

    /**
     * Text of the prompt above the form.
     */
    public void setContentHint(CharSequence contentHint) {
        promptView.setText(contentHint);
    }

    /**
     * Label of the close button.
     */
    public void setCancelText(String cancelText) {
        closeButton.setText(cancelText);
    }

    private void submit() {
        // Trimmed, so a field holding only spaces counts as empty and is rejected with a toast.
        final String name = nameEdit.getText().toString().trim();
        final String idCard = idCardEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            MyCommon.showText(activity, "请输入姓名");
            return;
        }
        if (TextUtils.isEmpty(idCard)) {
            MyCommon.showText(activity, "请输入身份证号码");
            return;
        }
        BnLog.d("RealNameDialog , register real name start");
        // Disabled while the request is out, so a double tap sends one request.
        okButton.setEnabled(false);
        AppStatusManager.getInstance().registerRealName(name, idCard, new ICallback() {
            @Override
            public void onFinished(int status, JSONObject message) {
                // Only status 36 counts as success; every other status takes the failure path
                // below.
                if (status == 36) {
                    UserInfo.getInstance().setReal_name(name);
                    UserInfo.getInstance().setIdCard(idCard);
                    // The info refresh calls back on success and on failure alike.
                    AppStatusManager.getInstance().requestRealNameInfo(YH_Common.getLoginActivity(), true, new ICallback() {
                        @Override
                        public void onFinished(int status1, JSONObject message1) {
                            BnLog.d("RealName Success , request info finish");
                            // The dialog closes only after the info refresh has answered, so
                            // UserInfo and the real-name info are both updated before the caller
                            // gets 1.
                            dismiss();
                            MyCommon.showText(activity, "认证成功");
                            callback.onFinished(1, MyCommon.jsonMsg("实名认证成功"));
                        }
                    });
                    return;
                }
                // Uses the server's msg when present; a null message or an empty msg falls back to
                // the built-in failure text.
                String msg = message == null ? "" : message.optString("msg", "");
                if (TextUtils.isEmpty(msg)) {
                    msg = "实名认证失败";
                }
                BnLog.d("RealNameDialog , register real name fail : " + msg);
                // Re-enabled so the player can correct the input and submit again.
                okButton.setEnabled(true);
                MyCommon.showText(activity, msg);
                // The failure text also replaces the prompt, so it stays visible after the toast
                // fades.
                promptView.setText(msg);
            }
        });
    }
}
