/*
 * Draws a ring header for a pull-to-refresh layout and reposts that layout's UI callbacks as
 * events on the default EventBus. As the pull moves, the layout calls onUIPositionChange, which
 * stores the pull percent and redraws. onDraw turns that percent into a sweep angle, or into a
 * full circle while the attached layout reports that it is refreshing. Without setPtrFrameLayout
 * the ring follows only the percent. The colours split the circle into equal segments, starting at
 * 12 o'clock and running clockwise.
 */
package com.caltenex.band.my.ui.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.caltenex.band.my.event.PullRefreshStateEvent;
import com.caltenex.band.my.ui.base.CrpBaseFragment;

import org.greenrobot.eventbus.EventBus;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * 下拉刷新的头部：一个圆环，下拉时随下拉距离画出，刷新时画满。
 * <p>
 * Each step of the pull layout is posted as a {@link PullRefreshStateEvent}: prepare, begin,
 * complete, and reset once the header is back in place. The screen that owns the pull layout
 * follows these to show its sync status and to allow the next pull.
 */
public class MaterialHeader extends FrameLayout implements PtrUIHandler {

    /**
     * Outer diameter of the ring in dp; onMeasure fixes the header height to this plus the
     * vertical padding.
     */
    private static final int DIAMETER_DP = 36;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    /**
     * Starts non-null, but setColorSchemeColors can make it null or empty, in which case onDraw
     * draws nothing.
     */
    private int[] mColors = new int[]{Color.BLUE};
    private PtrFrameLayout mPtrFrameLayout;
    /**
     * Pull progress read from the indicator; onDraw caps it at 1 before turning it into an angle.
     */
    private float mPercent;

    public MaterialHeader(Context context) {
        this(context, null);
    }

    public MaterialHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A FrameLayout skips onDraw by default, and without this call the ring would never be
        // drawn.
        setWillNotDraw(false);
        mRingPaint.setStyle(Paint.Style.STROKE);
        // A 3dp stroke converted to pixels; onDraw uses this width to keep the ring inside its
        // diameter.
        mRingPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /**
     * Colours of the ring's segments, drawn in turn round the circle.
     */
    public void setColorSchemeColors(int[] colors) {
        mColors = colors;
        invalidate();
    }

    public void setPtrFrameLayout(PtrFrameLayout layout) {
        mPtrFrameLayout = layout;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int diameter = dp2px(DIAMETER_DP);
        int height = diameter + getPaddingTop() + getPaddingBottom();
        // Only the height is forced; the width still comes from the parent's spec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean isRefreshing = mPtrFrameLayout != null && mPtrFrameLayout.isRefreshing();
        float sweep = isRefreshing ? 360f : 360f * Math.min(1f, mPercent);
        if (sweep <= 0 || mColors == null || mColors.length == 0) {
            return;
        }
        // The stroke is centred on the oval, so half a stroke is taken off each side to keep its
        // outer edge within the diameter.
        float diameter = dp2px(DIAMETER_DP) - mRingPaint.getStrokeWidth();
        float left = (getWidth() - diameter) / 2f;
        float top = getPaddingTop() + mRingPaint.getStrokeWidth() / 2f;
        mOval.set(left, top, left + diameter, top + diameter);
        float segment = 360f / mColors.length;
        // Example: with 4 colours each segment is 90°. A sweep of 135° draws colour 0 from -90°
        // for 90°, then colour 1 from 0° for 45°, and stops because 2 × 90 ≥ 135.
        for (int i = 0; i < mColors.length && i * segment < sweep; i++) {
            mRingPaint.setColor(mColors[i]);
            canvas.drawArc(mOval, -90 + i * segment, Math.min(segment, sweep - i * segment), false,
                    mRingPaint);
        }
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        // Clearing the percent means the next pull starts from an empty ring.
        mPercent = 0;
        invalidate();
        EventBus.getDefault().post(new PullRefreshStateEvent(CrpBaseFragment.UI_RESET));
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        EventBus.getDefault().post(new PullRefreshStateEvent(CrpBaseFragment.REFRESH_PREPARE));
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        // Redraws so that onDraw reads the layout's refreshing state again.
        invalidate();
        EventBus.getDefault().post(new PullRefreshStateEvent(CrpBaseFragment.REFRESH_BEGIN));
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        invalidate();
        EventBus.getDefault().post(new PullRefreshStateEvent(CrpBaseFragment.REFRESH_COMPLETE));
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status,
                                   PtrIndicator ptrIndicator) {
        mPercent = ptrIndicator.getCurrentPercent();
        invalidate();
    }

    private int dp2px(float dp) {
        // Rounds to the nearest pixel, e.g. 36dp at density 1.33 gives 47.88 + 0.5 = 48.38, which
        // truncates to 48.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
