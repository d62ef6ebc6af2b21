/*
 * Drives a reorderable list of device functions. The first two rows are fixed, and every later row
 * has an on/off checkbox and, in edit mode, a drag handle. Touching a handle and toggling a
 * checkbox are both forwarded to the OnStartDragListener given at construction. itemTouchOnMove
 * reorders the shared list in place. setMoveVisibility switches edit mode and rebinds every row,
 * and the holder raises its elevation while it is selected.
 */
package com.caltenex.band.my.ui.adapter;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caltenex.band.my.R;
import com.caltenex.band.my.ui.adapter.model.DeviceFunctionItem;
import com.caltenex.band.my.ui.widgets.dragList.ItemTouchHelperAdapter;
import com.caltenex.band.my.ui.widgets.dragList.ItemTouchHelperViewHolder;
import com.caltenex.band.my.utils.DensityUtils;

import java.util.Collections;
import java.util.List;

public class DeviceFunctionAdapter extends RecyclerView.Adapter<DeviceFunctionAdapter.ViewHolder> implements ItemTouchHelperAdapter  {

    private LayoutInflater mInflater;
    /**
     * Kept by reference and reordered in place by itemTouchOnMove, so the caller's list carries
     * the new order.
     */
    private List<DeviceFunctionItem> mItems;

    private final OnStartDragListener mDragStartListener;
    /**
     * Edit mode flag; while false, movable rows have disabled checkboxes and hidden drag handles.
     */
    private boolean isShowMove = false;

    public DeviceFunctionAdapter(Context context, OnStartDragListener dragStartListener, List<DeviceFunctionItem> items) {
        this.mInflater = LayoutInflater.from(context);
        this.mItems = items;
        this.mDragStartListener = dragStartListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.item_device_function, viewGroup, false);
        final ViewHolder holder = new ViewHolder(view);

        // This listener also fires when onBindViewHolder calls setChecked with a state different
        // from the current one, so the callback sees bind-time changes as well as user taps.
        holder.cbFunction.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                mDragStartListener.onCheckedChanged(holder.getAdapterPosition(), isChecked);
            }
        });
        holder.ivDrag.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN starts the drag, so it begins on the first touch of the handle.
                // Returning false leaves the event free for other handlers.
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    mDragStartListener.onStartDrag(holder);
                }
                return false;
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DeviceFunctionItem deviceFunctionItem = mItems.get(position);
        // Positions 0 and 1 are the fixed rows: no checkbox or handle, just the function icon.
        if(position <= 1){
            holder.cbFunction.setVisibility(View.GONE);
            holder.ivDrag.setVisibility(View.GONE);
            holder.ivFunction.setVisibility(View.VISIBLE);
        }else {
            holder.cbFunction.setVisibility(View.VISIBLE);
            holder.ivFunction.setVisibility(View.GONE);
            if (isShowMove){
                holder.ivDrag.setVisibility(View.VISIBLE);
                holder.cbFunction.setEnabled(true);

            }else {
                holder.ivDrag.setVisibility(View.GONE);
                holder.cbFunction.setEnabled(false);
            }

            // Only movable rows get a checked state; fixed rows leave their hidden checkbox as it
            // was.
            holder.cbFunction.setChecked(deviceFunctionItem.isOpen());
        }

        holder.tvFunctionName.setText(deviceFunctionItem.getName());
        // The divider is hidden on the last row only.
        if(position != mItems.size()-1){
            holder.marginLine.setVisibility(View.VISIBLE);
        }else {
            holder.marginLine.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (mItems == null ? 0 : mItems.size());
    }

    @Override
    public void itemTouchOnMove(int oldPosition, int newPosition) {
        // Moves that target position 0 or 1 are ignored, so the fixed rows stay on top. The item
        // moves by adjacent swaps: old 2 and new 4 swap 2 with 3, then 3 with 4, so the rows that
        // were at 3 and 4 each shift up by one.
        if(newPosition > 1){
            if (oldPosition < newPosition) {
                for (int i = oldPosition; i < newPosition; i++) {
                    Collections.swap(mItems, i, i + 1);
                }
            } else {
                for (int i = oldPosition; i > newPosition; i--) {
                    Collections.swap(mItems, i, i - 1);
                }
            }
            // Sent only when the list actually changed, so the adapter's view of positions stays
            // in step with mItems.
            notifyItemMoved(oldPosition, newPosition);
        }
    }

    /**
     * All rows are rebound because every movable row's handle visibility and checkbox enabled
     * state depend on this flag.
     */
    public void setMoveVisibility(boolean isShowMove) {
        this.isShowMove = isShowMove;
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder{
        @BindView(R.id.cb_function)
        CheckBox cbFunction;
        @BindView(R.id.iv_drag)
        ImageView ivDrag;
        @BindView(R.id.tv_function_name)
        TextView tvFunctionName;
        @BindView(R.id.iv_function)
        ImageView ivFunction;
        @BindView(R.id.margin_line)
        View marginLine;
        @BindView(R.id.root_function)
        FrameLayout root;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onItemSelected(Context context) {
            marginLine.setVisibility(View.GONE);
            ViewCompat.setElevation(root, DensityUtils.dp2px(6));
        }

        @Override
        public void onItemClear(Context context) {
            // Restores the divider and flat elevation that onItemSelected changed.
            marginLine.setVisibility(View.VISIBLE);
            ViewCompat.setElevation(root, 0);
        }
    }

    /**
     * onCheckedChanged receives the holder's adapter position at the moment the checkbox changes.
     */
    public interface OnStartDragListener {

        void onStartDrag(RecyclerView.ViewHolder holder);

        void onCheckedChanged(int position, boolean isCheck);
    }

}
