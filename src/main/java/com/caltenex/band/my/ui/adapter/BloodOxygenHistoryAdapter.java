/*
 * Binds blood oxygen records to the rate-row layout it shares with other lists. It hides that
 * layout's average label and day text, and shows each value with the oxygen unit and its formatted
 * date and time. Row taps hand the record at the holder's current position to the listener set
 * through setOnItemClickListener.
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
import com.caltenex.band.my.entity.BloodOxygenRecord;
import com.caltenex.band.my.app.CrpApplication;
import com.caltenex.band.my.utils.DateUtils2;

import java.util.Date;
import java.util.List;

/**
 * 血氧历史数据的adapter
 */
public class BloodOxygenHistoryAdapter extends RecyclerView.Adapter<BloodOxygenHistoryAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private List<BloodOxygenRecord> mDatas;
    private OnItemClickListener mClickListener;

    public BloodOxygenHistoryAdapter(Context context, List<BloodOxygenRecord> datas) {
        this.mInflater = LayoutInflater.from(context);
        this.mDatas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Reuses item_dynamic_rate_data, so the holder binds that layout's ids and
        // onBindViewHolder hides the fields this list does not fill.
        View view = mInflater.inflate(R.layout.item_dynamic_rate_data, viewGroup, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    BloodOxygenRecord bloodOxygenRecord = mDatas.get(viewHolder.getAdapterPosition());
                    mClickListener.onItemClick(bloodOxygenRecord);
                }
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // These fixed settings are applied again on every bind, which keeps recycled holders
        // consistent whatever they showed before.
        viewHolder.tvAverage.setVisibility(View.GONE);
        viewHolder.tvDataUnit.setText(R.string.blood_oxygen_unit);

        BloodOxygenRecord bloodOxygenRecord = mDatas.get(position);
        // Each record must carry a non-null value, since toString is called on the boxed Integer
        // directly.
        Integer bloodOxygen = bloodOxygenRecord.getBloodOxygen();
        viewHolder.tvData.setText(bloodOxygen.toString());

        Date date = bloodOxygenRecord.getDate();
        viewHolder.tvDateDay.setVisibility(View.GONE);
        // Only the time field is filled, using the rate_date_format pattern from resources.
        String day = DateUtils2.date2String(date, CrpApplication.getContext().getString(R.string.rate_date_format));
        viewHolder.tvDateTime.setText(day);

        // The last row drops its divider, so a list of one record shows none.
        if (position == mDatas.size() - 1) {
            viewHolder.borderLine.setVisibility(View.GONE);
        } else {
            viewHolder.borderLine.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_average)
        TextView tvAverage;
        @BindView(R.id.tv_data)
        TextView tvData;
        @BindView(R.id.tv_data_unit)
        TextView tvDataUnit;
        @BindView(R.id.tv_date_day)
        TextView tvDateDay;
        @BindView(R.id.tv_date_time)
        TextView tvDateTime;
        @BindView(R.id.border_line)
        View borderLine;

        ViewHolder(View itemView) {
            super(itemView);
            // ButterKnife fills the annotated fields from itemView, so each of those ids must
            // exist in the inflated layout.
            ButterKnife.bind(this, itemView);
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(BloodOxygenRecord bloodOxygenRecord);
    }
}
