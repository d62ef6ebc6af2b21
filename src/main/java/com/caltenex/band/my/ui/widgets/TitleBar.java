/*
 * Builds a title bar in code: a left area, a centred single-line title and a right area, all
 * children of one FrameLayout. initView creates the views, hides the side areas and wires their
 * clicks. setAreaContext shows an area and turns its icon and text on or off independently.
 * onMeasure fixes the height at 48dp unless the parent gives an exact height. Listeners are read
 * only when a click happens, so they can be set before or after the content.
 */
package com.caltenex.band.my.ui.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标题栏：左侧区域、居中标题、右侧区域。
 * <p>
 * Each side area holds an icon and a text and stays hidden until its setter is called, so a
 * screen that sets neither side shows only the title. A click on a shown area calls its listener
 * with the id of the area view.
 */
public class TitleBar extends FrameLayout {

    private LinearLayout mLeftArea;
    private ImageView mLeftImage;
    private TextView mLeftText;
    private TextView mTitle;
    private LinearLayout mRightArea;
    private ImageView mRightImage;
    private TextView mRightText;

    private OnLeftClickListener mLeftClickListener;
    private OnRightClickListener mRightClickListener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // 12dp of horizontal padding on each side area makes its clickable region wider than the
        // icon and text alone.
        int padding = dp2px(12);

        mLeftArea = new LinearLayout(context);
        // A generated id gives each area a distinct value, which its click listener receives.
        mLeftArea.setId(View.generateViewId());
        mLeftArea.setOrientation(LinearLayout.HORIZONTAL);
        mLeftArea.setGravity(Gravity.CENTER_VERTICAL);
        mLeftArea.setPadding(padding, 0, padding, 0);
        mLeftImage = new ImageView(context);
        mLeftText = new TextView(context);
        mLeftArea.addView(mLeftImage);
        mLeftArea.addView(mLeftText);
        mLeftArea.setVisibility(View.GONE);
        // MATCH_PARENT height makes the full bar height clickable for this area.
        addView(mLeftArea, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.START | Gravity.CENTER_VERTICAL));

        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // A single line with an end ellipsis keeps a long title from wrapping.
        mTitle.setSingleLine(true);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        mTitle.setGravity(Gravity.CENTER);
        // Centred on the full bar width; FrameLayout does not keep it clear of the side areas, so
        // a long title can overlap them.
        addView(mTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        mRightArea = new LinearLayout(context);
        mRightArea.setId(View.generateViewId());
        mRightArea.setOrientation(LinearLayout.HORIZONTAL);
        mRightArea.setGravity(Gravity.CENTER_VERTICAL);
        mRightArea.setPadding(padding, 0, padding, 0);
        mRightImage = new ImageView(context);
        mRightText = new TextView(context);
        mRightArea.addView(mRightImage);
        mRightArea.addView(mRightText);
        mRightArea.setVisibility(View.GONE);
        addView(mRightArea, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.END | Gravity.CENTER_VERTICAL));

        mLeftArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLeftClickListener != null) {
                    // v is mLeftArea here, so the listener receives that area's generated id.
                    mLeftClickListener.onLeftClick(v.getId());
                }
            }
        });
        mRightArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRightClickListener != null) {
                    mRightClickListener.onRightClick(v.getId());
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A wrap_content bar gets the usual 48dp title height.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // An exact height from the parent is kept; any other mode becomes an exact 48dp.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(dp2px(48), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setTitleContent(String title) {
        mTitle.setText(title);
    }

    public void setTitleTextColor(int color) {
        mTitle.setTextColor(color);
    }

    /**
     * @param res  icon drawable; 0 or a negative value shows no icon
     * @param text text beside the icon; null or empty shows none
     */
    public void setLeftAreaContext(int res, String text) {
        setAreaContext(mLeftArea, mLeftImage, mLeftText, res, text);
    }

    /**
     * @param res  icon drawable; 0 or a negative value shows no icon
     * @param text text beside the icon; null or empty shows none
     */
    public void setRightAreaContext(int res, String text) {
        setAreaContext(mRightArea, mRightImage, mRightText, res, text);
    }

    /**
     * Shows the right area with this text only.
     */
    public void setRigthText(String text) {
        setAreaContext(mRightArea, mRightImage, mRightText, 0, text);
    }

    public String getRightText() {
        // Returns the text even while the right area is hidden, and an empty string before any
        // setter has run.
        return mRightText.getText().toString();
    }

    private void setAreaContext(LinearLayout area, ImageView image, TextView textView, int res,
                                String text) {
        // Only a positive resource id sets an icon; otherwise the old drawable is cleared, so an
        // earlier icon does not stay behind.
        if (res > 0) {
            image.setImageResource(res);
            image.setVisibility(View.VISIBLE);
        } else {
            image.setImageDrawable(null);
            image.setVisibility(View.GONE);
        }
        textView.setText(text);
        // null and "" both hide the text view.
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        // The area is shown even when both icon and text are hidden. For example,
        // setLeftAreaContext(0, null) leaves an empty but clickable area made of its 24dp of
        // padding.
        area.setVisibility(View.VISIBLE);
    }

    public void setOnLeftClickListener(OnLeftClickListener listener) {
        mLeftClickListener = listener;
    }

    public void setOnRightClickListener(OnRightClickListener listener) {
        mRightClickListener = listener;
    }

    private int dp2px(float dp) {
        // Rounds to the nearest pixel, e.g. 48dp at density 1.5 gives 72.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Called when the left area is clicked, with that area's generated view id.
     */
    public interface OnLeftClickListener {
        void onLeftClick(int viewId);
    }

    /**
     * Called when the right area is clicked, with that area's generated view id.
     */
    public interface OnRightClickListener {
        void onRightClick(int viewId);
    }
}
