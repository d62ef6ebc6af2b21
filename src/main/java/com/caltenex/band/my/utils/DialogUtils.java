package com.caltenex.band.my.utils;

import android.content.Context;

import com.caltenex.band.my.ui.widgets.CrpAlertDialog;

/**
 * 应用内唯一的提示框：新的提示框显示前关闭上一个，dismissCrpDialog 关闭当前的。
 */
public class DialogUtils {

    private static CrpAlertDialog mCrpDialog;

    private DialogUtils() {
    }

    /**
     * 显示提示框。CrpAlertDialog binds its views when first shown, so the text is set after show().
     *
     * @param type    CrpAlertDialog.CONFIRM_TYPE / NORMAL_TYPE / PROCESS_TYPE
     * @param message 进度框为进度文字，其它为内容
     */
    public static CrpAlertDialog showCrpAlertDialog(Context context, int type, String message) {
        dismissCrpDialog();
        mCrpDialog = new CrpAlertDialog(context, type);
        mCrpDialog.show();
        if (type == CrpAlertDialog.PROCESS_TYPE) {
            mCrpDialog.setTitleText(message);
        } else {
            mCrpDialog.setContentText(message);
        }
        return mCrpDialog;
    }

    public static void dismissCrpDialog() {
        if (mCrpDialog != null) {
            if (mCrpDialog.isShowing()) {
                mCrpDialog.dismiss();
            }
            mCrpDialog = null;
        }
    }
}
