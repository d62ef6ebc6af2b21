/*
 * Feeds a ListView with run records. Each row shows the distance in kilometres with two decimals,
 * the total time as hh:mm:ss, the finish day with a morning or afternoon label, and the pace per
 * kilometre. getView inflates a row only when no recycled view is passed in; it stores a
 * ViewHolder in the row's tag and fetches it again on reuse. The pace is computed from the rounded
 * distance string rather than from the raw distance.
 */
package com.caltenex.band.my.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caltenex.band.my.R;
import com.caltenex.band.my.entity.RunRecord;
import com.caltenex.band.my.utils.DateUtils2;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RunHistoryAdapter extends BaseAdapter {

    private List<RunRecord> runList;
    private LayoutInflater mInflater;

    public RunHistoryAdapter(Context context, List<RunRecord> runs) {
        mInflater = LayoutInflater.from(context);
        runList = runs;
    }

    @Override
    public int getCount() {
        return runList.size();
    }

    @Override
    public Object getItem(int position) {
        return runList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is just the position, so ids change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_run_history, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // US symbols keep the decimal separator a '.', so that getRunSpeed can parse this string
        // back with Float.valueOf whatever the device locale.
        DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

        RunRecord runRecord = runList.get(position);
        // The distance is divided by 1000 and labelled in kilometres, so it is taken as metres;
        // for example 5234 becomes "5.23".
        String distance = decimalFormat.format(runRecord.getDistance().floatValue() / 1000);
        String date = formatRunDate(runRecord);
        int totalConsuming = runRecord.getConsuming();
        String consuming = getRunConsuming(totalConsuming);
        // Takes the formatted string, not the float, so the pace is based on the rounded
        // two-decimal distance.
        String speedOfPerKm = getRunSpeed(distance, totalConsuming);

        holder.tvRunDistance.setText(distance + "公里");
        holder.tvRunConsuming.setText(consuming);
        holder.tvRunDate.setText(date);
        holder.tvRunSpeed.setText(speedOfPerKm);

        return convertView;
    }

    private String getRunSpeed(String distance, int totalConsuming) {
        // Gives seconds per kilometre: for example, 1800 s over "5.23" gives 344 s, shown as
        // 5'44''. Seconds are not zero-padded, and a distance of "0.00" divides by 0.0f, which is
        // Infinity and casts to Integer.MAX_VALUE.
        int speed = (int) (totalConsuming / Float.valueOf(distance));
        int minute = speed / 60;
        int second = speed % 60;

        return (String) TextUtils.concat(minute + "'" + second + "''");
    }

    /**
     * 将用时（秒）格式化为 时:分:秒，例如 01:05:30
     */
    private String getRunConsuming(int time) {
        // Splits seconds into minutes and seconds, then minutes into hours; for example, 45 gives
        // "00:00:45", and hours above 99 print as more than two digits.
        int minute = time / 60;
        int second = time % 60;
        int hour = minute / 60;
        minute = minute % 60;
        DecimalFormat df = new DecimalFormat("00");

        return (String) TextUtils.concat(df.format(hour)
                + ":" + df.format(minute) + ":" + df.format(second));
    }

    private String formatRunDate(RunRecord runRecord) {
        // The finish time is taken as epoch milliseconds.
        Date dayTime = new Date(runRecord.getFinishTime().longValue());
        String day = DateUtils2.date2String(dayTime, "dd日");
        // The hour is parsed back from the "HH" string; hours from 12 onwards get the afternoon
        // label 下午 and earlier hours get the morning label 上午.
        int hour = Integer.valueOf(DateUtils2.date2String(dayTime, "HH"));
        String timeOfDay = hour >= 12 ? "下午" : "上午";
        return (String) TextUtils.concat(day, " ", timeOfDay);
    }

    /**
     * Stored in the row view's tag so that a recycled row skips the ButterKnife lookup.
     */
    static class ViewHolder {
        @BindView(R.id.tv_run_distance)
        TextView tvRunDistance;
        @BindView(R.id.tv_run_consuming)
        TextView tvRunConsuming;
        @BindView(R.id.tv_run_date)
        TextView tvRunDate;
        @BindView(R.id.tv_run_speed)
        TextView tvRunSpeed;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
