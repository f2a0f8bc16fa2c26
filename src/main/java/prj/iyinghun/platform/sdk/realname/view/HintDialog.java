/*
 * The whole layout is built in the constructor: a rounded white vertical box with title, content
 * and a row of two buttons, all hidden but the content until set. setData, setOnClick and
 * isHtmlText update the views in place. The content is kept in a field so it can be drawn again as
 * plain text or HTML. showDialog and dismiss catch every Throwable, logging it instead of
 * throwing.
 */
package prj.iyinghun.platform.sdk.realname.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import prj.iyinghun.platform.sdk.common.BnLog;

/**
 * A small notice dialog built in code: an optional title, the content text and up to two buttons.
 * It cannot be closed by back or an outside tap; the buttons report to OnClickListener and the
 * caller decides when to dismiss it. Texts may be changed while it is on screen.
 */
public class HintDialog {

    public interface OnClickListener {
        void clickLeft();

        void clickRight();
    }

    private final Context context;
    private final Dialog dialog;
    private final TextView titleView;
    private final TextView contentView;
    private final Button leftButton;
    private final Button rightButton;
    private OnClickListener onClickListener;
    /**
     * Kept so showContent can redraw it when isHtmlText changes after setData; never null, because
     * setData turns null into "".
     */
    private CharSequence content = "";
    private boolean isHtml;

    public HintDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        // Must come before setContentView; Android rejects window features requested after content
        // is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(20);
        root.setPadding(pad, pad, pad, dp(12));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(8));
        // The rounded corners sit on the content, and the window background is made transparent
        // further down so they are not hidden by the default window frame.
        root.setBackground(bg);

        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        titleView.setVisibility(View.GONE);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.bottomMargin = dp(12);
        root.addView(titleView, titleParams);

        contentView = new TextView(context);
        contentView.setTextColor(Color.parseColor("#333333"));
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F);
        contentView.setLineSpacing(dp(4), 1F);
        root.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowParams.topMargin = dp(16);
        root.addView(buttonRow, rowParams);

        leftButton = new Button(context);
        leftButton.setVisibility(View.GONE);
        // Width 0 with weight 1 makes the visible buttons share the row equally; when only one is
        // visible it fills the row.
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1F);
        leftParams.rightMargin = dp(5);
        buttonRow.addView(leftButton, leftParams);

        rightButton = new Button(context);
        rightButton.setVisibility(View.GONE);
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1F);
        rightParams.leftMargin = dp(5);
        buttonRow.addView(rightButton, rightParams);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before a listener is set do nothing, and a click never closes the dialog
                // by itself; the listener has to call dismiss.
                if (onClickListener != null) {
                    onClickListener.clickLeft();
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.clickRight();
                }
            }
        });

        // Fixed width of 300 dp, for example 900 px at density 3; the height follows the content.
        dialog.setContentView(root, new ViewGroup.LayoutParams(dp(300), ViewGroup.LayoutParams.WRAP_CONTENT));
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * An empty title hides the title line.
     */
    public void setData(String title, CharSequence content) {
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        // Setting data after showing updates the dialog on screen.
        this.content = content == null ? "" : content;
        showContent();
    }

    /**
     * The first label is the right button's, the second the left button's (the callers pass the
     * confirming label first); an empty label hides that button.
     */
    public void setOnClick(String right, String left) {
        setButton(rightButton, right);
        setButton(leftButton, left);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * true renders the content as HTML (Html.fromHtml). It may be called before or after setData.
     */
    public void isHtmlText(boolean isHtml) {
        this.isHtml = isHtml;
        showContent();
    }

    public void showDialog() {
        try {
            dialog.show();
        } catch (Throwable e) {
            // For example, showing while the Activity is finishing can throw
            // WindowManager.BadTokenException; it is logged and the dialog stays hidden.
            BnLog.catchLog(e);
        }
    }

    public void dismiss() {
        try {
            // Calling dismiss on a dialog that is not showing does nothing, so it may be called
            // more than once.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    private void showContent() {
        if (isHtml) {
            // FROM_HTML_MODE_LEGACY exists only from API 24; older devices use the one-argument
            // form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                contentView.setText(Html.fromHtml(content.toString(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                contentView.setText(Html.fromHtml(content.toString()));
            }
        } else {
            contentView.setText(content);
        }
    }

    private static void setButton(Button button, String label) {
        if (TextUtils.isEmpty(label)) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(label);
            button.setVisibility(View.VISIBLE);
        }
    }

    private int dp(float value) {
        // Adding 0.5 rounds to the nearest pixel: dp(20) at density 2.75 is 55 + 0.5 = 55.5,
        // truncated to 55.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5F);
    }
}
