/*
 * Lists single heart-rate records in a RecyclerView, one row per record with its measured rate and
 * date. Unlike the other adapters here, the view holder finds its views with findViewById. The
 * caller's list is kept by reference and read at both bind time and click time. A row click sends
 * the record at the holder's current adapter position to the listener registered through
 * setOnItemClickListener.
 */
package com.caltenex.band.my.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltenex.band.my.R;
import com.caltenex.band.my.entity.RateRecord;
import com.caltenex.band.my.app.CrpApplication;
import com.caltenex.band.my.utils.DateUtils2;

import java.util.List;

public class RateDataAdapter extends RecyclerView.Adapter<RateDataAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private List<RateRecord> mDatas;
    private OnItemClickListener mClickListener;

    public RateDataAdapter(Context context, List<RateRecord> rateRecords) {
        mInflater = LayoutInflater.from(context);
        mDatas = rateRecords;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_rate_data, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record is read at click time through getAdapterPosition, so it follows any
                // insertions or removals made since the row was bound.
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
        // The rate text comes from getRealRate, not from any stored average.
        holder.tvRate.setText(String.valueOf(rateRecord.getRealRate()));

        // The date pattern comes from a string resource, read through the application context.
        String date = DateUtils2.date2String(rateRecord.getDate(),
                CrpApplication.getContext().getString(R.string.rate_date_format));
        holder.tvDate.setText(date);

        // The divider is hidden only under the last row; setting VISIBLE in the other case resets
        // recycled holders.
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
     * Views are looked up once per holder; if the layout lacks an id, the field is left null and
     * the failure appears later, at bind time.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvRate;
        TextView tvDate;
        View borderLine;

        ViewHolder(View view) {
            super(view);
            // tv_data holds the rate value.
            tvRate = view.findViewById(R.id.tv_data);
            tvDate = view.findViewById(R.id.tv_date);
            borderLine = view.findViewById(R.id.border_line);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(RateRecord rateRecord);
    }
}
