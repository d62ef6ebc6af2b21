package com.caltenex.band.my.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.caltenex.band.my.R;
import com.caltenex.band.my.db.dao.achievement.BloodOxygenRecordDaoImpl;
import com.caltenex.band.my.entity.BloodOxygenRecord;
import com.caltenex.band.my.ui.activity.UserHistoryDataActivity;
import com.caltenex.band.my.ui.base.CrpBaseFragment;

/**
 * Detail screen for a single blood oxygen record, which is passed in through the constructor
 * and reloaded by its id when the system recreates the screen.
 */
public class BloodOxygenDetailFragment extends CrpBaseFragment {

    @BindView(R.id.tv_blood_oxygen)
    TextView tvBloodOxygen;
    Unbinder unbinder;
    private static final String RECORD_ID = "record_id";
    private BloodOxygenRecord mBloodOxygen;
    @BindView(R.id.tv_measure)
    TextView tvMeasure;
    @BindView(R.id.tv_blood_oxygen_unit)
    TextView tvBloodOxygenUnit;

    /**
     * Used when the system recreates the screen; the record is then reloaded by the id in the
     * arguments.
     */
    public BloodOxygenDetailFragment() {
    }

    /**
     * The record is kept in this field and its id in the arguments. If it is null, the screen
     * closes itself on lazy init.
     */
    public BloodOxygenDetailFragment(BloodOxygenRecord bloodOxygenRecord) {
        this.mBloodOxygen = bloodOxygenRecord;
    }

    public static BloodOxygenDetailFragment newInstance(BloodOxygenRecord bloodOxygenRecord) {
        BloodOxygenDetailFragment fragment = new BloodOxygenDetailFragment(bloodOxygenRecord);
        Bundle args = new Bundle();
        if (bloodOxygenRecord != null) {
            args.putLong(RECORD_ID, bloodOxygenRecord.getId());
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blood_oxygen_detail, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        if (mBloodOxygen == null) {
            mBloodOxygen = new BloodOxygenRecordDaoImpl().queryBloodOxygenOfId(getArguments().getLong(RECORD_ID));
        }
        // With no record there is nothing to show, so the fragment pops itself off the stack.
        if (mBloodOxygen == null) {
            pop();
        } else {
            setTextColor();
            setTitle();
            tvMeasure.setText(R.string.blood_oxygen_chemical);
            tvBloodOxygen.setText(String.valueOf(mBloodOxygen.getBloodOxygen()));
        }
    }

    private void setTextColor() {
        tvBloodOxygen.setTextColor(getResources().getColor(R.color.dark_grey));
        tvBloodOxygenUnit.setTextColor(getResources().getColor(R.color.dark_grey));
        tvMeasure.setTextColor(getResources().getColor(R.color.grey));
    }

    /**
     * The cast requires the host to be UserHistoryDataActivity; any other host throws
     * ClassCastException.
     */
    private void setTitle() {
        ((UserHistoryDataActivity) getActivity()).setTitle(getString(R.string.blood_oxygen_record_detail));
    }
}
