/*
 * Builds each alarm row in code, with the time in HH:MM form, a line of short day names for the
 * repeat days, and a switch. Rows are recycled through a holder stored as the view's tag. Each
 * bind replaces the switch listener with one tied to that row's current position. AlarmDataUtils
 * turns the repeat string into day flags, which WEEK_DAYS maps to the locale's day names.
 */
package com.caltenex.band.my.ui.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.caltenex.band.my.entity.AlarmRecord;
import com.caltenex.band.my.utils.AlarmDataUtils;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 闹钟列表：每行显示时间、重复的星期和开关。
 * <p>
 * Only a switch the user flips calls the listener; binding a row does not. The switch takes no
 * focus, so a tap elsewhere on the row still reaches the list's item click.
 */
public class SmartAlarmAdapter extends BaseAdapter {

    /**
     * Repeat days in the order of the stored repeat string: Monday first.
     */
    private static final int[] WEEK_DAYS = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
            Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};

    private final Context mContext;
    private final List<AlarmRecord> mAlarms;
    /**
     * Optional; with none set, flipping a switch changes only the switch itself.
     */
    private OnAlarmStateChangeListener mStateChangeListener;

    public SmartAlarmAdapter(Context context, List<AlarmRecord> alarms) {
        mContext = context;
        mAlarms = alarms;
    }

    public void setOnAlarmStateChangeListener(OnAlarmStateChangeListener listener) {
        mStateChangeListener = listener;
    }

    @Override
    public int getCount() {
        return mAlarms.size();
    }

    @Override
    public AlarmRecord getItem(int position) {
        return mAlarms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder(mContext);
            // The holder is kept as the tag so a recycled row is rebound without building its
            // views again.
            convertView = holder.root;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AlarmRecord alarm = mAlarms.get(position);
        // Zero-padded two-digit fields: hour 7 and minute 5 give 07:05.
        holder.tvTime.setText(String.format(Locale.getDefault(), "%02d:%02d", alarm.getHour(),
                alarm.getMinute()));
        holder.tvRepeat.setText(formatRepeat(alarm.getRepeat()));

        // A recycled switch still holds the listener made for its earlier position; clearing it
        // first keeps setChecked from reporting that old position.
        holder.swState.setOnCheckedChangeListener(null);
        holder.swState.setChecked(alarm.getSwitchOn());
        // Captures the final position parameter, so every bind must replace the listener to keep
        // the reported position current.
        holder.swState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mStateChangeListener != null) {
                    mStateChangeListener.onStateChanged(position, isChecked);
                }
            }
        });
        return convertView;
    }

    private String formatRepeat(String repeat) {
        boolean[] repeatDays = AlarmDataUtils.String2Array(repeat);
        // getShortWeekdays() is indexed by the Calendar day constants, with SUNDAY as 1 and index
        // 0 empty, which is why WEEK_DAYS holds constants rather than 0 to 6.
        String[] dayNames = new DateFormatSymbols().getShortWeekdays();
        StringBuilder builder = new StringBuilder();
        // Stops at the shorter of seven and the flag array, so a short array yields fewer days
        // rather than an exception. Example: flags true only at indexes 0 and 2 give Monday's and
        // Wednesday's short names joined by one space, such as Mon Wed in English.
        for (int i = 0; i < WEEK_DAYS.length && i < repeatDays.length; i++) {
            if (repeatDays[i]) {
                if (builder.length() > 0) {
                    builder.append(' ');
                }
                builder.append(dayNames[WEEK_DAYS[i]]);
            }
        }
        return builder.toString();
    }

    private static class ViewHolder {
        final LinearLayout root;
        final TextView tvTime;
        final TextView tvRepeat;
        final Switch swState;

        ViewHolder(Context context) {
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    context.getResources().getDisplayMetrics());
            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.HORIZONTAL);
            root.setGravity(Gravity.CENTER_VERTICAL);
            root.setPadding(padding, padding, padding, padding);

            LinearLayout textArea = new LinearLayout(context);
            textArea.setOrientation(LinearLayout.VERTICAL);
            tvTime = new TextView(context);
            tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            tvRepeat = new TextView(context);
            textArea.addView(tvTime);
            textArea.addView(tvRepeat);
            // Width 0 with weight 1 lets the text column take all the space left after the switch,
            // which pushes the switch to the right edge.
            root.addView(textArea, new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1));

            swState = new Switch(context);
            swState.setFocusable(false);
            root.addView(swState);
        }
    }

    public interface OnAlarmStateChangeListener {
        void onStateChanged(int position, boolean isChecked);
    }
}
