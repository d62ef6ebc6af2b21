/*
 * Shows dynamic heart-rate records in a RecyclerView, one row per record with its average rate,
 * the start day and a start-to-end time range. The adapter keeps the caller's list by reference
 * and reads it at both bind time and click time, so a change to that list needs a notify call
 * before it shows. A row click looks up the record at the holder's current adapter position and
 * passes it to the listener set through setOnItemClickListener.
 */
package com.caltenex.band.my.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caltenex.band.my.R;
import com.caltenex.band.my.entity.DynamicRateRecord;
import com.caltenex.band.my.app.CrpApplication;
import com.caltenex.band.my.utils.DateUtils2;

import java.util.Date;
import java.util.List;

public class DynamicRateHistoryDataAdapter
        extends RecyclerView.Adapter<DynamicRateHistoryDataAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    /**
     * The caller's list, stored as passed; its order is the display order.
     */
    private List<DynamicRateRecord> mDatas;
    private OnItemClickListener mClickListener;

    public DynamicRateHistoryDataAdapter(Context context, List<DynamicRateRecord> datas) {
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_dynamic_rate_data, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is skipped when no listener is set or when the holder is not tied to a
                // row, because NO_POSITION (-1) would be an invalid index into mDatas.
                if (mClickListener != null && viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    DynamicRateRecord dynamicRateRecord = mDatas.get(viewHolder.getAdapterPosition());
                    mClickListener.onItemClick(dynamicRateRecord);
                }
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DynamicRateRecord rateRecord = mDatas.get(position);
        int average = rateRecord.getAverage();
        Date startDate = rateRecord.getStartDate();
        Date endDate = rateRecord.getEndDate();
        holder.tvRate.setText(String.valueOf(average));

        // The day pattern comes from a string resource, read through the application context
        // rather than the constructor's context.
        String day = DateUtils2.date2String(startDate,
                CrpApplication.getContext().getString(R.string.date_format_of_day));
        holder.tvDateDay.setText(day);

        // Builds text such as "<AM/PM marker> <start time>-<end time>" from the "a" pattern and
        // the time pattern resource; only the start time carries the marker.
        String time = DateUtils2.date2String(startDate, "a") + " "
                + DateUtils2.date2String(startDate,
                        CrpApplication.getContext().getString(R.string.date_format_of_time))
                + "-"
                + DateUtils2.date2String(endDate,
                        CrpApplication.getContext().getString(R.string.date_format_of_time));
        holder.tvDateTime.setText(time);

        // Holders are recycled, so both branches are needed: without the VISIBLE branch, a holder
        // that last showed the final row would keep its divider hidden at any other position.
        if (position == mDatas.size() - 1) {
            holder.borderLine.setVisibility(View.GONE);
        } else {
            holder.borderLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * The fields stay package-visible so that the generated binding class can assign and clear
     * them.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_data)
        TextView tvRate;
        @BindView(R.id.tv_date_day)
        TextView tvDateDay;
        @BindView(R.id.tv_date_time)
        TextView tvDateTime;
        @BindView(R.id.border_line)
        View borderLine;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(DynamicRateRecord dynamicRateRecord);
    }

}
