/*
 * Toggles an EditText between masked and plain password display and mirrors the state onto a
 * switch view.
 */
package com.caltenex.band.my.utils;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 密码输入框
 */
public class EditTextUtils {

    private EditTextUtils() {
    }

    /**
     * 切换密码的显示与隐藏；显示时开关文字为选中状态。光标保持在末尾。
     */
    public static void setEditTextTransformation(EditText editText, TextView switchView) {
        // The current transformation method decides the direction, so each call flips the state
        // without a separate flag.
        boolean isHidden = editText.getTransformationMethod() instanceof PasswordTransformationMethod;
        if (isHidden) {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        switchView.setSelected(isHidden);
        // Puts the cursor after the last character so that typing continues at the end after the
        // toggle.
        editText.setSelection(editText.getText().length());
    }
}
