/*
 * Binds a list of blood pressure records to rows showing the reading, an optional heart rate and
 * the formatted date, and reports row taps with the tapped record. The list is kept by reference,
 * not copied. The tap handler reads that same list at the holder's current adapter position.
 */
package com.caltenex.band.my.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltenex.band.my.R;
import com.caltenex.band.my.entity.BloodPressureRecord;
import com.caltenex.band.my.app.CrpApplication;
import com.caltenex.band.my.utils.DateUtils2;

import java.util.List;

public class BloodHistoryDataAdapter extends RecyclerView.Adapter<BloodHistoryDataAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private List<BloodPressureRecord> mDatas;
    /**
     * Null until setOnItemClickListener is called; taps are ignored while it is null.
     */
    private OnItemClickListener mClickListener;

    public BloodHistoryDataAdapter(Context context, List<BloodPressureRecord> datas) {
        this.mInflater = LayoutInflater.from(context);
        this.mDatas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.item_blood_history_data, viewGroup, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The position is read at click time because rows can move after binding.
                // NO_POSITION (-1) during a pending layout change would make mDatas.get throw, so
                // such taps are dropped.
                if (mClickListener != null && viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    BloodPressureRecord bloodPressureRecord = mDatas.get(viewHolder.getAdapterPosition());
                    mClickListener.onItemClick(bloodPressureRecord);
                }
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BloodHistoryDataAdapter.ViewHolder viewHolder, int position) {
        BloodPressureRecord bloodPressureRecord = mDatas.get(position);

        // Shown as sbp then dbp, so sbp 120 and dbp 80 display as "120/80".
        StringBuilder bloodBuilder = new StringBuilder().append(bloodPressureRecord.getSbp()).append("/").append(bloodPressureRecord.getDbp());
        viewHolder.tvBlood.setText(bloodBuilder);

        int hr = bloodPressureRecord.getHr();
        // A heart rate of 0 or less hides the whole heart rate area; for example hr 0 hides it and
        // hr 72 shows "72".
        if (hr <= 0) {
            viewHolder.llHrArea.setVisibility(View.GONE);
        } else {
            // Visibility is set in both branches because a recycled holder keeps the state of the
            // row it showed before.
            viewHolder.llHrArea.setVisibility(View.VISIBLE);
            viewHolder.tvRate.setText(String.valueOf(hr));
        }

        // The date pattern comes from string resources, so the shown format follows the app's
        // current language.
        String day = DateUtils2.date2String(bloodPressureRecord.getDate(), CrpApplication.getContext().getString(R.string.rate_date_format));
        viewHolder.tvDate.setText(day);

        // The divider is hidden only on the last row; with 3 records, positions 0 and 1 show it
        // and position 2 does not.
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

    /**
     * Looks up its views once per holder so binding does not search the layout each time; the
     * heart rate text has the id tv_data.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout llHrArea;
        TextView tvBlood;
        TextView tvRate;
        TextView tvDate;
        View borderLine;

        ViewHolder(View itemView) {
            super(itemView);
            llHrArea = itemView.findViewById(R.id.ll_hr_area);
            tvBlood = itemView.findViewById(R.id.tv_blood);
            tvRate = itemView.findViewById(R.id.tv_data);
            tvDate = itemView.findViewById(R.id.tv_date);
            borderLine = itemView.findViewById(R.id.border_line);
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(BloodPressureRecord bloodPressureRecord);
    }
}
