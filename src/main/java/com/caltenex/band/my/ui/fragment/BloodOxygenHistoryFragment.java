/*
 * Lists all stored blood oxygen records, sets the title on the hosting history activity, and opens
 * the detail screen for a tapped record.
 */
package com.caltenex.band.my.ui.fragment;

import android.support.v7.widget.RecyclerView;

import com.caltenex.band.my.R;
import com.caltenex.band.my.entity.BloodOxygenRecord;
import com.caltenex.band.my.db.dao.achievement.BloodOxygenRecordDaoImpl;
import com.caltenex.band.my.ui.activity.UserHistoryDataActivity;
import com.caltenex.band.my.ui.adapter.BloodOxygenHistoryAdapter;
import com.caltenex.band.my.ui.base.HistoryDataBaseFragment;

import java.util.List;

public class BloodOxygenHistoryFragment extends HistoryDataBaseFragment {
    public static BloodOxygenHistoryFragment newInstance() {
        return new BloodOxygenHistoryFragment();
    }

    @Override
    protected void setTitle() {
        ((UserHistoryDataActivity) getActivity()).setTitle(getString(R.string.blood_oxygen_history_record));
    }

    @Override
    protected RecyclerView.Adapter getHistoryAdapter() {
        // Records are read from the database each time the base class asks for an adapter, which
        // happens on lazy init.
        List<BloodOxygenRecord> allRecord = new BloodOxygenRecordDaoImpl().getAllRecord();
        BloodOxygenHistoryAdapter bloodOxygenHistoryAdapter = null;
        // A null or empty result returns null, which the base class shows as the no-data area
        // rather than as an empty list.
        if (allRecord != null && allRecord.size() != 0) {
            bloodOxygenHistoryAdapter = new BloodOxygenHistoryAdapter(getContext(), allRecord);
            bloodOxygenHistoryAdapter.setOnItemClickListener(new BloodOxygenHistoryAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BloodOxygenRecord bloodOxygen) {
                    openDetailUI(bloodOxygen);
                }
            });
        }
        return bloodOxygenHistoryAdapter;
    }

    private void openDetailUI(BloodOxygenRecord record) {
        // The record object is passed along so the detail screen need not query it again; its id
        // also goes into the arguments.
        start(BloodOxygenDetailFragment.newInstance(record));
    }

}
