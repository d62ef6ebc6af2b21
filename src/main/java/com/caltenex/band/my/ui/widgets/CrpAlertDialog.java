/*
 * Dialog holding two panels in one layout: an alert panel with title, content and cancel and
 * confirm buttons, and a progress panel with a wheel and a message. The type passed to the
 * constructor is applied in onCreate, which inflates and binds the views, sizes the window, and
 * shows the matching panel. The setters write to bound views, so they work only after onCreate has
 * run, and they return this for chaining. Button clicks go to the matching listener, or dismiss
 * the dialog when no listener is set.
 */
package com.caltenex.band.my.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caltenex.band.my.R;
import com.pnikosis.materialishprogress.ProgressWheel;

/**
 * 支持三种弹框：
 * 确认：(带取消、确定按钮)
 * 普通：(可以设置Title、Content、Buttons)
 * 进度：
 */
public class CrpAlertDialog extends Dialog {

    // 普通dialog
    public static final int NORMAL_TYPE = 2;
    // 进度dialog
    public static final int PROCESS_TYPE = 3;

    /**
     * Shows the alert panel with both cancel and confirm buttons.
     */
    public static final int CONFIRM_TYPE = 1;




    @BindView(R.id.tv_dialog_title)
    TextView tvDialogTitle;
    @BindView(R.id.tv_dialog_content)
    TextView tvDialogContent;
    @BindView(R.id.tv_dialog_message)
    TextView tvDialogMessage;
    @BindView(R.id.btn_dialog_cancel)
    Button btnDialogCancel;
    @BindView(R.id.btn_dialog_confirm)
    Button btnDialogConfirm;
    @BindView(R.id.dialog_type_alert)
    RelativeLayout dialogTypeAlert;
    @BindView(R.id.dialog_progress)
    ProgressWheel dialogProgress;
    @BindView(R.id.dialog_type_process)
    LinearLayout dialogTypeProcess;
    /**
     * 监听事件
     */
    private OnCrpClickListener mCancelClickListener;
    /**
     * When a listener is null, its button just dismisses the dialog.
     */
    private OnCrpClickListener mConfirmClickListener;
    private Context context;

    /**
     * 弹出框的类型，默认为普通，见 *_TYPE
     */
    private int mAlertType = NORMAL_TYPE;

    public CrpAlertDialog(Context context) {
        this(context, NORMAL_TYPE);
    }

    /**
     * The type is only stored here; the views do not exist until onCreate.
     */
    public CrpAlertDialog(Context context, int type) {
        // 指定样式
        super(context,R.style.theme_common_dialog);
        this.mAlertType = type;
        this.context=context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run first, because changeAlertType touches the views that init binds.
        init();
        changeAlertType(mAlertType);
    }


    public void init() {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_crp_alert, null);

        setContentView(dialogView);
        ButterKnife.bind(this);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // 高度为屏幕高度的35%
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Truncated to int, so a 1920 px tall screen gives a 672 px window.
        int windowHeight = (int) (dm.heightPixels * 0.35);
        params.height = windowHeight;
        window.setAttributes(params);
        // 点击外部不消失
        setCanceledOnTouchOutside(false);
        // dialog 类型为进度对话框时按键回退键无响应
        if (mAlertType == PROCESS_TYPE) {
            setCancelable(false);
        }
    }


    public CrpAlertDialog setTitleText(String text) {
        // Progress dialogs show this text in the message view, other types in the title.
        if (mAlertType == PROCESS_TYPE) {
            tvDialogMessage.setText(text);
        } else {
            tvDialogTitle.setText(text);
        }

        return this;
    }


    public CrpAlertDialog setContentText(String text) {
        tvDialogContent.setText(text);
        return this;
    }

    public CrpAlertDialog setCancelButtonText(String text) {
        btnDialogCancel.setText(text);
        return this;
    }

    public CrpAlertDialog setConfirmButtonText(String text) {
        btnDialogConfirm.setText(text);
        return this;
    }


    /**
     * 设置 Dialog 的类型
     */
    private void changeAlertType(int type) {
        // Private and called only from onCreate, so the type chosen at construction is the one
        // displayed. NORMAL differs from CONFIRM only by hiding the cancel button, and unknown
        // types leave the inflated layout unchanged.
        mAlertType = type;
        switch (mAlertType) {
            case CONFIRM_TYPE:
                dialogTypeAlert.setVisibility(View.VISIBLE);
                dialogTypeProcess.setVisibility(View.GONE);
                break;
            case NORMAL_TYPE:
                dialogTypeAlert.setVisibility(View.VISIBLE);
                dialogTypeProcess.setVisibility(View.GONE);
                btnDialogCancel.setVisibility(View.GONE);
                break;
            case PROCESS_TYPE:
                dialogTypeAlert.setVisibility(View.GONE);
                dialogTypeProcess.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 取消按钮的自选监听事件
     */
    public CrpAlertDialog setCancelClickListener(OnCrpClickListener listener) {
        mCancelClickListener = listener;
        return this;
    }

    /**
     * 确定按钮的自选监听事件
     */
    public CrpAlertDialog setConfirmClickListener(OnCrpClickListener listener) {
        mConfirmClickListener = listener;
        return this;
    }

    /**
     * 设置按钮监听
     */
    @OnClick({R.id.btn_dialog_cancel, R.id.btn_dialog_confirm})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_dialog_cancel: {
                onCrpClick(mCancelClickListener);
                break;

            }
            case R.id.btn_dialog_confirm: {
                onCrpClick(mConfirmClickListener);
                break;
            }
            default:
                break;
        }
    }

    private void onCrpClick(OnCrpClickListener listener) {
        // A listener replaces the default dismiss, so it must dismiss the dialog itself if the
        // dialog should close.
        if (listener != null) {
            listener.onClick(this);
        } else {
            dismiss();
        }
    }


    /**
     * 由使用Dialog的地方实现
     */
    public interface OnCrpClickListener {
        /**
         * Receives the dialog so the handler can dismiss or update it.
         */
        void onClick(CrpAlertDialog crpAlertDialog);
    }

}
