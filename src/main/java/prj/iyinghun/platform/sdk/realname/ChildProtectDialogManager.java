/*
 * Shows child-protection hints through one shared HintDialog and lets a hint take over only when
 * its hintType is higher than the current one. show rejects bad or lower-priority entities,
 * records the level and the entity, and then updateChildProtectView chooses between a first show
 * and an update of the dialog already open. Pressing either button on a dialog built by the
 * first-show path resets the state, closes the dialog and calls cancel on the stored entity's
 * callback. level and showHintState together track the priority of the current hint, and
 * finishHint returns both to 0.
 */
package prj.iyinghun.platform.sdk.realname;

import android.text.TextUtils;

import prj.iyinghun.platform.sdk.common.BnLog;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import prj.iyinghun.platform.sdk.realname.entity.ChildProtectHintEntity;
import prj.iyinghun.platform.sdk.realname.view.HintDialog;

/**
 * describe 未成年 弹窗 处理类
 */
public class ChildProtectDialogManager {

    /**
     * The code here only ever calls cancel, with the entity's tag: once for a hintType of 0 and
     * again after either dialog button is pressed.
     */
    public interface OnChildProtectCallBack {
        public void sure(String tag);

        public void cancel(String tag);
    }

    private static volatile ChildProtectDialogManager childProtectDialogManager;
    private HintDialog bnHintDialog;
    private volatile int showHintState = 0; // hint type currently shown, 0 - none
    /**
     * Highest hintType accepted since the last finishHint; show drops any entity at or below it.
     */
    private int level;
    private ChildProtectHintEntity childProtectHintEntity;


    public static ChildProtectDialogManager getInstance() {
        if (childProtectDialogManager == null) {
            synchronized (ChildProtectDialogManager.class) {
                if (childProtectDialogManager == null) {
                    childProtectDialogManager = new ChildProtectDialogManager();
                }
            }
        }
        return childProtectDialogManager;
    }

    private void showLog(String msg) {
        BnLog.d("[ChildProtectDialogManager] " + msg);
    }

    /**
     * Show the new hintDialog
     */
    public void show(ChildProtectHintEntity entity) {
        // An entity without a callback is dropped without a word, because the paths below need the
        // callback to report cancel.
        if (entity == null || entity.onChildProtectCallBack == null) {
            showLog("show dialog error, data is null");
            return;
        }

        // A hintType of 0 shows a toast on the init activity and answers the caller with cancel
        // straight away.
        if (entity.hintType == 0) {
            showLog("show error , the htype is null");
            YH_Common.getInstance();
            MyCommon.showText(YH_Common.getInitActivity(), "未成年人保护提示框错误");
            entity.onChildProtectCallBack.cancel(entity.tag);
            return;
        }

        // Example: with level 2, an entity of type 1 or 2 is ignored and its callback is never
        // called, while type 3 goes on and raises level to 3. Because level starts at 0, zero and
        // negative types never pass.
        if (entity.hintType <= level) {
            showLog("show error , the level less than new level");
            return;
        }

        level = entity.hintType;
        // Kept so that cpCallBack can answer it later. A newer, higher entity overwrites it, so
        // only the latest one receives cancel.
        this.childProtectHintEntity = entity;
        updateChildProtectView(entity);
    }


    /**
     * Show the new hintDialog
     */
    private void updateChildProtectView(ChildProtectHintEntity entity) {
        // A state of 0 means no dialog is up, so this entity opens a fresh dialog with click
        // listeners attached.
        if (showHintState == 0) {
            showHintState = entity.hintType;
            showChildProtectHint(false, entity);
            return;
        }

        // Only a strictly higher type takes over while a dialog is up.
        if (entity.hintType > showHintState) {
            showHintState = entity.hintType;
            showChildProtectHint(true, entity);
        }
    }

    private void showChildProtectHint(boolean isNew, ChildProtectHintEntity entity) {
        if (isNew) {
            // Missing hint fields fall back to defaults. With no content, the method returns
            // before touching the dialog's text.
            CharSequence content = "";
            String cancel = "取消", sure = "";
            if (bnHintDialog == null) {
                bnHintDialog = new HintDialog(entity.context);
                cancel = "根据国家相关法规，未成年用户部分游戏功能将受到限制。";
            }
            if (!TextUtils.isEmpty(entity.contentHint)) {
                content = entity.contentHint;
            }
            if (!TextUtils.isEmpty(entity.cancelHint)) {
                cancel = entity.cancelHint;
            }
            if (!TextUtils.isEmpty(entity.sureHint)) {
                sure = entity.sureHint;
            }

            if (TextUtils.isEmpty(content)) {
                showLog("cover hint dialog show error, contentHint is null");
                return;
            }
            bnHintDialog.setData("", content);
            if (!TextUtils.isEmpty(sure)) {
                bnHintDialog.setOnClick(sure, cancel);
            } else {
                bnHintDialog.setOnClick("", cancel);
            }
        } else {
            if (bnHintDialog == null) {
                bnHintDialog = new HintDialog(entity.context);
            }
            CharSequence content;
            String sure, cancel;
            // Missing content falls back to a fixed notice, and missing button texts become empty
            // strings.
            if (!TextUtils.isEmpty(entity.contentHint)) {
                content = entity.contentHint;
            } else {
                content = "根据国家相关法规，未成年用户部分游戏功能将受到限制。";
            }

            if (!TextUtils.isEmpty(entity.cancelHint)) {
                cancel = entity.cancelHint;
            } else {
                cancel = "";
            }

            if (!TextUtils.isEmpty(entity.sureHint)) {
                sure = entity.sureHint;
            } else {
                sure = "";
            }

            bnHintDialog.setData("", content);
            bnHintDialog.setOnClick(cancel, sure);
            // Both buttons do the same thing, so the caller cannot tell which one was pressed.
            bnHintDialog.setOnClickListener(new HintDialog.OnClickListener() {
                @Override
                public void clickLeft() {
                    // Runs before the callback so that level and state are already 0, which lets
                    // the caller's cancel handler show a new hint of any type.
                    finishHint();
                    cpCallBack();
                }

                @Override
                public void clickRight() {
                    finishHint();
                    cpCallBack();
                }
            });
            bnHintDialog.showDialog();
        }
    }

    private void finishHint() {
        // Zero is below every type show accepts, so the next valid entity opens a dialog.
        level = 0; // 最小的 level
        showHintState = 0;
        closeHint();
    }

    private void cpCallBack() {
        if (childProtectHintEntity != null) {
            childProtectHintEntity.onChildProtectCallBack.cancel(childProtectHintEntity.tag);
        }
        // Cleared so that a second dismissal cannot call the same callback twice.
        childProtectHintEntity = null;
    }

    //Close floating box
    private void closeHint() {
        if (bnHintDialog != null) {
            bnHintDialog.dismiss();
            // Set to null so that the next first show builds a new dialog with the new entity's
            // context.
            bnHintDialog = null;
        }
    }
}
