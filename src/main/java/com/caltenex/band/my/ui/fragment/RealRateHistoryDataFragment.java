/*
 * Lists every stored real-time heart-rate record and opens a detail screen for the tapped one. It
 * supplies the title and the adapter to HistoryDataBaseFragment through its two overrides. A tap
 * passes that record to RealHeartRateDetailFragement, which is started on top of this list.
 */
package com.caltenex.band.my.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.caltenex.band.my.R;
import com.caltenex.band.my.entity.RateRecord;
import com.caltenex.band.my.db.dao.achievement.RealRateRecordDaoImpl;
import com.caltenex.band.my.ui.activity.UserHistoryDataActivity;
import com.caltenex.band.my.ui.adapter.RateHistoryDataAdapter;
import com.caltenex.band.my.ui.base.HistoryDataBaseFragment;

import java.util.List;

/**
 * 实时心率历史数据
 */

public class RealRateHistoryDataFragment extends HistoryDataBaseFragment{

    public static RealRateHistoryDataFragment newInstance(){
        Bundle args = new Bundle();
        RealRateHistoryDataFragment fragment = new RealRateHistoryDataFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setTitle() {
        UserHistoryDataActivity activity = (UserHistoryDataActivity) getActivity();
        activity.setTitle(getString(R.string.rate_history_record));
    }

    @Override
    protected RecyclerView.Adapter getHistoryAdapter() {
        // Every record is read from the DAO each time the adapter is requested.
        List<RateRecord> rateRecordList = new RealRateRecordDaoImpl().getAllRateRecord();

        RateHistoryDataAdapter adapter = null;
        // With a null or empty list, null is returned instead of an adapter with no rows.
        if (rateRecordList != null && rateRecordList.size() != 0) {
            adapter = new RateHistoryDataAdapter(getContext(), rateRecordList);
            adapter.setOnItemClickListener(new RateHistoryDataAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RateRecord rateRecord) {
                    openRealRateDetailActivity(rateRecord);
                }
            });
        }
        return adapter;
    }

    private void openRealRateDetailActivity(RateRecord rateRecord){
        // Despite the method name, this starts a fragment, not an activity; the record object is
        // passed directly, so no reload is needed.
        start(RealHeartRateDetailFragement.newInstance(rateRecord));
    }
}
