/*
 * Lists HeartRateData entries in a RecyclerView after sorting them into their natural order. Each
 * entry is bound in one of two shapes. An entry without an end date shows only its rate and one
 * full date. An entry with an end date shows the day, an AM/PM start-to-end time range and the
 * average label. The adapter shares the caller's list by reference. A row click sends the entry at
 * the holder's adapter position to the listener set through setOnItemClickListener.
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
import com.caltenex.band.my.app.CrpApplication;
import com.caltenex.band.my.ui.adapter.model.HeartRateData;
import com.caltenex.band.my.utils.DateUtils2;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class HeartRateHistoryDataAdapter
        extends RecyclerView.Adapter<HeartRateHistoryDataAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private List<HeartRateData> mDatas;
    private OnItemClickListener mClickListener;

    public HeartRateHistoryDataAdapter(Context context, List<HeartRateData> datas) {
        mInflater = LayoutInflater.from(context);
        mDatas = datas;

        // Sorts the caller's own list in place using HeartRateData's natural ordering, so the
        // caller sees the new order as well; a null list throws here.
        Collections.sort(mDatas);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the dynamic-rate row layout, which holds the average and time-range views that
        // this adapter shows or hides.
        View view = mInflater.inflate(R.layout.item_dynamic_rate_data, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onItemClick(mDatas.get(viewHolder.getAdapterPosition()));
                }
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HeartRateData data = mDatas.get(position);

        // The rate is shown in the same way in both shapes; only the date area depends on the end
        // date.
        holder.tvRate.setText(String.valueOf(data.getRate()));

        Date startDate = data.getStartDate();
        Date endDate = data.getEndDate();

        // With no end date, the row hides the time-range and average views and puts the whole
        // start date, in rate_date_format, into the day view.
        if (endDate == null) {
            holder.tvDateTime.setVisibility(View.GONE);
            holder.tvAverage.setVisibility(View.GONE);

            String date = DateUtils2.date2String(startDate,
                    CrpApplication.getContext().getString(R.string.rate_date_format));
            holder.tvDateDay.setText(date);
        } else {
            // Visibility is set again in this branch because a recycled holder may have been
            // hidden by the other branch.
            holder.tvDateTime.setVisibility(View.VISIBLE);
            holder.tvAverage.setVisibility(View.VISIBLE);

            String day = DateUtils2.date2String(startDate,
                    CrpApplication.getContext().getString(R.string.date_format_of_day));
            holder.tvDateDay.setText(day);

            // Yields "<AM/PM marker> <start time>-<end time>"; the end time uses the same time
            // pattern without its own marker.
            String time = DateUtils2.date2String(startDate, "a") + " "
                    + DateUtils2.date2String(startDate,
                            CrpApplication.getContext().getString(R.string.date_format_of_time))
                    + "-"
                    + DateUtils2.date2String(endDate,
                            CrpApplication.getContext().getString(R.string.date_format_of_time));
            holder.tvDateTime.setText(time);
        }

        // Only the last row hides its divider, and both branches are kept so that recycled holders
        // are reset.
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
     * Bound by ButterKnife; tv_average must exist in the inflated layout.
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
        @BindView(R.id.tv_average)
        TextView tvAverage;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(HeartRateData data);
    }
}
