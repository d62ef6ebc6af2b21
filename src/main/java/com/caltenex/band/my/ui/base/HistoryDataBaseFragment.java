/*
 * Base for screens that list stored history records. It inflates one layout with a list area and a
 * no-data area, binds its views, and on lazy init asks the subclass for a title and an adapter. A
 * null adapter means there are no records, so the no-data area is shown instead of the list. The
 * title is set again whenever the screen becomes visible after being hidden.
 */
package com.caltenex.band.my.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.caltenex.band.my.R;

public abstract class HistoryDataBaseFragment extends CrpBaseFragment {

    @BindView(R.id.no_data_area)
    LinearLayout noDataArea;
    @BindView(R.id.history_data_list)
    RecyclerView historyDataList;
    @BindView(R.id.history_data_area)
    LinearLayout historyDataArea;
    Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_data, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }


    /**
     * Hidden screens are skipped; the title is written again only when the screen is shown,
     * because the subclasses write it onto the hosting activity.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            setTitle();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }


    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        setTitle();
        setHistoryDataList(getHistoryAdapter());
    }

    protected abstract void setTitle();

    protected abstract RecyclerView.Adapter getHistoryAdapter();

    protected void setHistoryDataList(RecyclerView.Adapter adapter) {
        // Only null counts as empty. An adapter with zero items still shows the list area, so
        // subclasses return null when they have no records.
        boolean isEmpty = adapter == null;
        setHistoryDataListVisibility(!isEmpty);
        if (!isEmpty) {
            historyDataList.setHasFixedSize(true);
            historyDataList.setLayoutManager(new LinearLayoutManager(getContext()));
            historyDataList.setAdapter(adapter);
        }
    }

    private void setHistoryDataListVisibility(boolean visibility) {
        if (visibility) {
            noDataArea.setVisibility(View.GONE);
            historyDataArea.setVisibility(View.VISIBLE);
        } else {
            noDataArea.setVisibility(View.VISIBLE);
            historyDataArea.setVisibility(View.GONE);
        }
    }

}
