/*
 * Plain public fields filled by the caller and read by VerifyNameV3ShowAdapter and
 * VerifyNameDialogManager. Both cast context to Activity, so it must be one. A non-zero hintType
 * wins over verifyNameType in VerifyNameV3ShowAdapter.
 */
package prj.iyinghun.platform.sdk.realname.entity;

import android.content.Context;

/**
 * Describes one real-name dialog request: its tag, the host context, the prompt text and the
 * button labels, plus which form to show (hintType for a hint first, verifyNameType for the form).
 */
public class VerifyNameHintEntity {
    // 标记，回调时原样返回
    public String tag;
    /**
     * Both dialog managers cast this to Activity before building the form.
     */
    public Context context;
    // 提示语
    public CharSequence contentHint;
    public boolean isChangeVn;
    // 实名表单取消按钮文字
    public String cancelVn;
    // 非0时直接打开实名表单
    public int verifyNameType;
    // 提示框确认按钮文字
    public String sureHint;
    // 提示框取消按钮文字
    public String cancelHint;
    // 非0时先弹提示框
    public int hintType;
}
