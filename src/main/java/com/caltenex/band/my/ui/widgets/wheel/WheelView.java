/*
 * Draws up to seven text rows from an adapter, centred on the selected index, and turns touches
 * into a new selection. While a finger moves, onTouchEvent stores the distance from the down point
 * in mScrollOffset, and onDraw shifts every row by it. On release the offset becomes a whole
 * number of item steps, is reset to zero, and goes to selectItem, which normalizes the index and
 * notifies the listener. mItemHeight, set by setTextSize, drives measuring, drawing and step
 * rounding alike.
 */
package com.caltenex.band.my.ui.widgets.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.caltenex.band.my.ui.widgets.wheel.adapter.WheelAdapter;
import com.caltenex.band.my.ui.widgets.wheel.listener.OnItemSelectedListener;

/**
 * 滚轮选择器：竖直排列的条目，中间一行为当前选中项。
 * <p>
 * Dragging moves the items; on release the wheel settles on the item nearest the middle row. A
 * tap on a row above or below the middle selects that row. Each time the user settles on another
 * item, the listener gets its index. A cyclic wheel runs on past its last item to the first; a
 * non-cyclic one stops at both ends.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;
    private static final float DEFAULT_TEXT_SIZE_SP = 20f;
    /**
     * Row height as a multiple of the centre text size: 60px text gives a 132px row.
     */
    private static final float ITEM_HEIGHT_RATIO = 2.2f;

    private WheelAdapter<?> mAdapter;
    private OnItemSelectedListener mListener;
    /**
     * May hold an out-of-range index from setCurrentItem; read it through getCurrentItem.
     */
    private int mCurrentItem;
    private boolean isCyclic = true;

    private final Paint mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mOuterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mItemHeight;

    private final int mTouchSlop;
    private float mDownY;
    /**
     * Pixels every row is shifted during a drag; a positive value moves rows down. It is zero
     * whenever no drag is under way.
     */
    private float mScrollOffset;
    private boolean isDragging;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Moves smaller than this from the down point count as a tap, not a drag.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mCenterPaint.setColor(Color.rgb(0x33, 0x33, 0x33));
        mCenterPaint.setTextAlign(Paint.Align.CENTER);
        mOuterPaint.setColor(Color.rgb(0xAA, 0xAA, 0xAA));
        mOuterPaint.setTextAlign(Paint.Align.CENTER);
        mDividerPaint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
        mDividerPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        setTextSize(DEFAULT_TEXT_SIZE_SP);
    }

    public void setAdapter(WheelAdapter<?> adapter) {
        mAdapter = adapter;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        isCyclic = cyclic;
        invalidate();
    }

    /**
     * @param size text size in sp
     */
    public void setTextSize(float size) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics());
        mCenterPaint.setTextSize(px);
        mOuterPaint.setTextSize(px * 0.85f);
        mItemHeight = px * ITEM_HEIGHT_RATIO;
        requestLayout();
        invalidate();
    }

    /**
     * Moves the wheel to the item without calling the listener. On a cyclic wheel an index past
     * either end wraps round; otherwise it is held at the nearest end.
     */
    public void setCurrentItem(int index) {
        mCurrentItem = index;
        mScrollOffset = 0;
        invalidate();
    }

    /**
     * The selected index, read against the adapter's current item count.
     */
    public int getCurrentItem() {
        return normalize(mCurrentItem);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private int normalize(int index) {
        int count = getItemsCount();
        if (count <= 0) {
            return 0;
        }
        if (isCyclic) {
            // The double modulo makes negative indices wrap: with 12 items, index -1 gives ((-1 %
            // 12) + 12) % 12 = 11.
            return ((index % count) + count) % count;
        }
        // A non-cyclic wheel clamps instead, so 15 with 12 items gives 11 and -2 gives 0.
        return Math.max(0, Math.min(count - 1, index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredHeight = (int) (mItemHeight * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        int desiredWidth = (int) (mCenterPaint.measureText("0000000")) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f, mDividerPaint);
        canvas.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mDividerPaint);

        // The dividers are drawn before this check, so an empty wheel still shows the centre band.
        int count = getItemsCount();
        if (count <= 0) {
            return;
        }
        int current = getCurrentItem();
        // 5 / 2 + 1 = 3, so rows -3 to 3 are drawn; the outer two only come into view while a drag
        // slides them in.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int k = -half; k <= half; k++) {
            int index = current + k;
            if (isCyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + k * mItemHeight + mScrollOffset;
            // The highlight follows whichever row is nearest the middle during a drag, not the
            // selected index.
            boolean isCenter = Math.abs(y - centerY) < mItemHeight / 2f;
            Paint paint = isCenter ? mCenterPaint : mOuterPaint;
            Paint.FontMetrics fm = paint.getFontMetrics();
            // ascent is negative, so this puts the visual middle of the text on y.
            float baseline = y - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(String.valueOf(mAdapter.getItem(index)), centerX, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getItemsCount() <= 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                isDragging = false;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag once it starts.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Returning true on down is needed to receive the later move and up events.
                return true;
            case MotionEvent.ACTION_MOVE: {
                // Measured from the down point, not from the last move, so the offset tracks the
                // finger exactly.
                float dy = event.getY() - mDownY;
                if (!isDragging && Math.abs(dy) > mTouchSlop) {
                    isDragging = true;
                }
                if (isDragging) {
                    mScrollOffset = limitOffset(dy);
                    invalidate();
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                int steps;
                if (isDragging) {
                    // Dragging down 1.6 rows (offset +211 with 132px rows) rounds to 2 and steps
                    // back two items.
                    steps = -Math.round(mScrollOffset / mItemHeight);
                } else {
                    // A tap 140px below centre with 132px rows rounds to 1, the next item; a tap
                    // on the middle row gives 0 and no callback.
                    steps = Math.round((event.getY() - getHeight() / 2f) / mItemHeight);
                }
                mScrollOffset = 0;
                selectItem(getCurrentItem() + steps);
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                mScrollOffset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * A non-cyclic wheel cannot be dragged past its first or last item.
     */
    private float limitOffset(float offset) {
        if (isCyclic) {
            return offset;
        }
        int current = getCurrentItem();
        // At item 0 of 10 with 132px rows, max is 0 and min is -1188, so the wheel cannot be
        // pulled down past the first item and can go at most nine rows up.
        float max = current * mItemHeight;
        float min = -(getItemsCount() - 1 - current) * mItemHeight;
        return Math.max(min, Math.min(max, offset));
    }

    private void selectItem(int index) {
        int oldItem = getCurrentItem();
        mCurrentItem = normalize(index);
        invalidate();
        // The comparison uses normalized indices, so a drag shorter than half a row sends nothing.
        if (mCurrentItem != oldItem && mListener != null) {
            mListener.onItemSelected(mCurrentItem);
        }
    }
}
