/*
 * Lists RateRecords in a RecyclerView using the dynamic-rate row layout, reduced to the rate and
 * one date line. The time-range and average views are hidden on every bind. The adapter keeps the
 * caller's list by reference and reads it at both bind time and click time. Clicking a row sends
 * the record at the holder's adapter position to the listener set through setOnItemClickListener.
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
import com.caltenex.band.my.entity.RateRecord;
import com.caltenex.band.my.app.CrpApplication;
import com.caltenex.band.my.utils.DateUtils2;

import java.util.List;

public class RateHistoryDataAdapter
        extends RecyclerView.Adapter<RateHistoryDataAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private List<RateRecord> mDatas;
    private OnItemClickListener mClickListener;

    public RateHistoryDataAdapter(Context context, List<RateRecord> rateRecords) {
        mInflater = LayoutInflater.from(context);
        mDatas = rateRecords;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Shares its row layout with the dynamic-rate and heart-rate history adapters, so the
        // holder must still bind tv_average and tv_date_time.
        View view = mInflater.inflate(R.layout.item_dynamic_rate_data, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    RateRecord rateRecord = mDatas.get(viewHolder.getAdapterPosition());
                    mClickListener.onItemClick(rateRecord);
                }
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RateRecord rateRecord = mDatas.get(position);
        // getRealRate supplies the displayed number, as in RateDataAdapter.
        holder.tvRate.setText(String.valueOf(rateRecord.getRealRate()));

        String date = DateUtils2.date2String(rateRecord.getDate(),
                    CrpApplication.getContext().getString(R.string.rate_date_format));
        // The full date, in rate_date_format, goes into the day view, which in this layout
        // normally shows only the day.
        holder.tvDateDay.setText(date);
        // Both extra views are hidden on every bind, so a record never shows a time range or an
        // average label here.
        holder.tvDateTime.setVisibility(View.GONE);
        holder.tvAverage.setVisibility(View.GONE);

        // Hides the divider under the last row only; the VISIBLE branch resets holders that were
        // recycled from that position.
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
        void onItemClick(RateRecord rateRecord);
    }
}
