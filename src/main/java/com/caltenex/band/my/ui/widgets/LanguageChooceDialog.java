/*
 * A dialog with a non-cyclic wheel of the device language names and an OK button, built in code in
 * onCreate. The wheel starts on the given type, which is used as an index into the language array.
 * OK calls the confirm listener with this dialog; the listener reads the choice through
 * getWvLanguage. With no listener, OK only dismisses the dialog.
 */
package com.caltenex.band.my.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.caltenex.band.my.R;
import com.caltenex.band.my.ui.widgets.wheel.WheelView;
import com.caltenex.band.my.ui.widgets.wheel.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 手环语言选择框：滚轮列出 R.array.device_languages，位置即语言类型；确定按钮交给监听者处理。
 * <p>
 * The wheel starts on the given type. Views are built in onCreate, so getWvLanguage() is for use
 * after show(), e.g. in the confirm listener, which must dismiss the dialog itself.
 */
public class LanguageChooceDialog extends Dialog {

    /**
     * Wheel position selected when the views are first built in onCreate.
     */
    private final int mLanguageType;
    private WheelView wvLanguage;
    private OnClickListener mConfirmClickListener;

    public LanguageChooceDialog(Context context, int languageType) {
        super(context, R.style.theme_common_dialog);
        mLanguageType = languageType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // Opaque white, so the dialog theme's background does not show through behind the wheel.
        root.setBackgroundColor(0xFFFFFFFF);

        String[] languages = context.getResources().getStringArray(R.array.device_languages);
        wvLanguage = new WheelView(context);
        wvLanguage.setCyclic(false);
        wvLanguage.setAdapter(new ArrayWheelAdapter<>(new ArrayList<>(Arrays.asList(languages))));
        wvLanguage.setCurrentItem(mLanguageType);
        root.addView(wvLanguage, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button btnConfirm = new Button(context);
        btnConfirm.setText(android.R.string.ok);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConfirmClickListener != null) {
                    // With a listener set, the dialog does not dismiss itself and stays open until
                    // the listener closes it.
                    mConfirmClickListener.onClick(LanguageChooceDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        root.addView(btnConfirm, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    public WheelView getWvLanguage() {
        return wvLanguage;
    }

    /**
     * Returns this for chaining. It can be set before or after show, since the field is read only
     * when OK is clicked.
     */
    public LanguageChooceDialog setConfirmClickListener(OnClickListener listener) {
        mConfirmClickListener = listener;
        return this;
    }

    public interface OnClickListener {
        void onClick(LanguageChooceDialog dialog);
    }
}
