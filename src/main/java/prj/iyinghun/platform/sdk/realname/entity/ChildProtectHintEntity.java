/*
 * No logic; every field is public and set directly by the caller, and nothing here checks them. A
 * new instance has hintType 0 and null for the other fields.
 */
package prj.iyinghun.platform.sdk.realname.entity;

import android.content.Context;

import prj.iyinghun.platform.sdk.realname.ChildProtectDialogManager;

/**
 * Describes one minor-protection notice: its tag, the host context, the text, the button labels,
 * its level (hintType, higher replaces lower) and the callback that gets the result.
 */
public class ChildProtectHintEntity {
    // 标记，回调时原样返回
    public String tag;
    /**
     * The context the notice dialog is created with.
     */
    public Context context;
    // 提示语
    public CharSequence contentHint;
    // 确认按钮文字
    public String sureHint;
    // 取消按钮文字
    public String cancelHint;
    // 提示等级，1弱提示，2强提示
    public int hintType;
    /**
     * Receives the outcome of this one notice.
     */
    public ChildProtectDialogManager.OnChildProtectCallBack onChildProtectCallBack;
}
