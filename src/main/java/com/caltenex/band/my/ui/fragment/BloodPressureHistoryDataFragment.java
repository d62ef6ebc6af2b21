/*
 * Shows the stored blood-pressure history as a list inside the base history fragment.
 * getHistoryAdapter loads every record through BloodPressureRecordDaoImpl, wraps them in a
 * BloodHistoryDataAdapter and sends item taps to a detail fragment, while setTitle puts the
 * history title on the hosting activity.
 */
package com.caltenex.band.my.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.caltenex.band.my.R;
import com.caltenex.band.my.db.dao.achievement.BloodPressureRecordDaoImpl;
import com.caltenex.band.my.entity.BloodPressureRecord;
import com.caltenex.band.my.ui.activity.UserHistoryDataActivity;
import com.caltenex.band.my.ui.adapter.BloodHistoryDataAdapter;
import com.caltenex.band.my.ui.base.HistoryDataBaseFragment;

import java.util.List;

/**
 * 血压历史数据界面。
 */
public class BloodPressureHistoryDataFragment extends HistoryDataBaseFragment {
    public static BloodPressureHistoryDataFragment newInstance() {
        Bundle args = new Bundle();
        BloodPressureHistoryDataFragment fragment = new BloodPressureHistoryDataFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setTitle() {
        // The cast assumes the host is a UserHistoryDataActivity; any other host throws
        // ClassCastException.
        UserHistoryDataActivity bloodPressureHistoryActivity = (UserHistoryDataActivity) getActivity();
        bloodPressureHistoryActivity.setTitle(getString(R.string.blood_pressure_history_record));
    }

    @Override
    protected RecyclerView.Adapter getHistoryAdapter() {
        // Stays null when the DAO returns null or an empty list, so in that case the base fragment
        // receives no adapter.
        BloodHistoryDataAdapter bloodPressureHistoryDataAdapter = null;
        List<BloodPressureRecord> bloodPressureRecordList = new BloodPressureRecordDaoImpl().getAllBloodRecord();
        if (bloodPressureRecordList != null && bloodPressureRecordList.size() != 0) {
            bloodPressureHistoryDataAdapter = new BloodHistoryDataAdapter(getContext(),
                    bloodPressureRecordList);
            bloodPressureHistoryDataAdapter.setOnItemClickListener(new BloodHistoryDataAdapter
                    .OnItemClickListener() {
                @Override
                public void onItemClick(BloodPressureRecord bloodPressureRecord) {
                    openDetailUI(bloodPressureRecord);
                }
            });
        }
        return bloodPressureHistoryDataAdapter;
    }

    /**
     * Pushes a BloodPressureDetailFragment built from the tapped record onto the fragment stack
     * through start.
     */
    private void openDetailUI(BloodPressureRecord bloodPressureRecord) {
        start(BloodPressureDetailFragment.newInstance(bloodPressureRecord));
    }
}
