/*
 * Lists every stored dynamic heart-rate record and opens a detail screen for the tapped one. It
 * supplies the title and the list adapter to HistoryDataBaseFragment through its two overrides. A
 * tap on a row passes that record to DynamicRateDetailFragment, which is started on top of this
 * list.
 */
package com.caltenex.band.my.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.caltenex.band.my.R;
import com.caltenex.band.my.entity.DynamicRateRecord;
import com.caltenex.band.my.db.dao.achievement.DynamicRateRecordDaoImpl;
import com.caltenex.band.my.ui.activity.UserHistoryDataActivity;
import com.caltenex.band.my.ui.adapter.DynamicRateHistoryDataAdapter;
import com.caltenex.band.my.ui.base.HistoryDataBaseFragment;

import java.util.List;

/**
 * 动态心率历史数据
 */

public class DynamicRateHistoryDataFragment extends HistoryDataBaseFragment{

    public static DynamicRateHistoryDataFragment newInstance(){
        Bundle args = new Bundle();
        DynamicRateHistoryDataFragment fragment = new DynamicRateHistoryDataFragment();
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
        // Every record is read from the DAO each time this method runs.
        List<DynamicRateRecord> dynamicRateRecordList = new DynamicRateRecordDaoImpl()
                .getAllDynamicRateRecord();

        // With a null or empty list no adapter is built, and null is returned instead of an
        // adapter with no rows.
        DynamicRateHistoryDataAdapter adapter = null;
        if (dynamicRateRecordList != null && dynamicRateRecordList.size() != 0) {
            adapter = new DynamicRateHistoryDataAdapter(getContext(), dynamicRateRecordList);
            adapter.setOnItemClickListener(new DynamicRateHistoryDataAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(DynamicRateRecord dynamicRateRecord) {
                    openDetailUI(dynamicRateRecord);
                }
            });
        }
        return adapter;
    }

    private void openDetailUI(DynamicRateRecord dynamicRateRecord){
        // The record object is handed over directly, so the detail screen reloads it by id only
        // when its field is empty.
        start(DynamicRateDetailFragment.newInstance(dynamicRateRecord));
    }
}
