package prj.iyinghun.platform.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.BnLog;

/**
 * Shows one text banner near the bottom of the activity window. The static field allows only one
 * banner at a time until dismiss() clears it.
 */
public final class PopupHelper {
    private static PopupWindow popup;

    public static void show(Activity ctx, String configJson) {
        JSONObject cfg;
        View decor;
        try {
            // Returns without showing anything if there is no activity, the config is empty, or a
            // banner already exists.
            if (ctx == null || TextUtils.isEmpty(configJson) || popup != null) {
                return;
            }
            cfg = new JSONObject(configJson);
            LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout root = new LinearLayout(ctx);
            // Config keys: "l_m_height" is the minimum height in dp (default 40), "text_size" is
            // in dp (default 10), "text" is the message, and "p_y_location" is the bottom offset
            // in dp (default 12).
            int minHeight = cfg.optInt("l_m_height", 40);
            root.setMinimumHeight(dpToPx(ctx, minHeight));
            root.setBackgroundColor(Color.WHITE);
            root.setGravity(Gravity.CENTER);
            rootParams.gravity = Gravity.CENTER;
            root.setLayoutParams(rootParams);
            TextView tv = new TextView(ctx);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.BLACK);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, cfg.optInt("text_size", 10));
            tv.setText(cfg.optString("text"));
            root.addView(tv);
            // The field is set here, so an early return or error before the banner is shown still
            // blocks later show() calls until dismiss(); a failed showAtLocation clears it below.
            popup = new PopupWindow(root, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ColorDrawable transparent = new ColorDrawable(Color.TRANSPARENT);
            popup.setBackgroundDrawable(transparent);
            popup.setClippingEnabled(false);
            popup.update();
            popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

            decor = ctx.getWindow().getDecorView();
            if (decor == null) {
                return;
            }
        } catch (Throwable t) {
            BnLog.catchLog(t);
            return;
        }
        try {
            int yOffset = cfg.optInt("p_y_location", 12);
            int yPx = dpToPx(ctx, yOffset);
            // yPx lifts the banner that far above the bottom edge.
            popup.showAtLocation(decor, Gravity.BOTTOM, 0, yPx);
        } catch (Throwable t) {
            // a banner that failed to show is dropped, so a later show() can try again
            popup = null;
        }
    }

    /**
     * Does nothing when no banner exists. Otherwise it clears the field so show() can display a
     * new banner.
     */
    public static void dismiss() {
        try {
            if (popup != null) {
                popup.dismiss();
                popup = null;
            }
        } catch (Throwable th) {
        }
    }

    private static int dpToPx(Context ctx, float dp) {
        float density = ctx.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5F);
    }
}
