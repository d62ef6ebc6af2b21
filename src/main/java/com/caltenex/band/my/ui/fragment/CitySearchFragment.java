/*
 * Filters a full city list by typed text and shows the matching names in a ListView, posting the
 * tapped name on the event bus. The parent supplies the list through bindDatas and passes each
 * text change to bindQueryText. The adapter is built on mResults itself, so filtering edits that
 * list in place and only needs a notify.
 */
package com.caltenex.band.my.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.caltenex.band.my.R;
import com.caltenex.band.my.ble.utils.BleStatusHelper;
import com.caltenex.band.my.event.TextToggleEvent;
import com.caltenex.band.my.model.bean.CityInfo;
import com.caltenex.band.my.ui.base.CrpBaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Search results inside CityChooceFragment's layout: the cities of the full list whose name
 * contains the typed text, ignoring case. A tap chooses the city the same way the list does.
 */
public class CitySearchFragment extends CrpBaseFragment {

    @BindView(R.id.lv_city_search)
    ListView lvCitySearch;
    @BindView(R.id.tv_city_search_no_result)
    TextView tvCitySearchNoResult;
    Unbinder unbinder;

    /**
     * Starts empty, so a query made before bindDatas finds nothing.
     */
    private List<CityInfo> mDatas = new ArrayList<>();
    private List<String> mResults = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    /**
     * Created from the layout's fragment tag.
     */
    public CitySearchFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_city_search, container, false);
        unbinder = ButterKnife.bind(this, view);

        // The adapter wraps mResults directly; replacing that list instead of clearing it would
        // cut the rows off from later results.
        mAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, mResults);
        lvCitySearch.setAdapter(mAdapter);
        lvCitySearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps do nothing while the band is disconnected; otherwise the name at the tapped
                // row of the current results is posted with true.
                if (BleStatusHelper.isConnected()) {
                    EventBus.getDefault().post(new TextToggleEvent(mResults.get(position), true));
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * The full city list, given once it has been indexed.
     */
    public void bindDatas(List<CityInfo> datas) {
        // Only swaps the reference; rows already shown stay until the next bindQueryText.
        mDatas = datas;
    }

    /**
     * Filters the list by the typed text; blank text clears the results.
     */
    public void bindQueryText(String queryText) {
        // Needs the view, since it uses mAdapter and the hint; queryText must be non-null.
        mResults.clear();
        // Both sides are lowercased in the default locale, so "  Bei " becomes "bei" and matches
        // "Beijing"; a name that repeats in the list appears once per repeat.
        String query = queryText.trim().toLowerCase(Locale.getDefault());
        if (!TextUtils.isEmpty(query)) {
            for (CityInfo cityInfo : mDatas) {
                String name = cityInfo.getName();
                if (name.toLowerCase(Locale.getDefault()).contains(query)) {
                    mResults.add(name);
                }
            }
        }
        mAdapter.notifyDataSetChanged();

        // The hint shows only for a non-blank query with no match; blank text hides the hint as
        // well as the rows.
        boolean noResult = !TextUtils.isEmpty(query) && mResults.isEmpty();
        tvCitySearchNoResult.setVisibility(noResult ? View.VISIBLE : View.GONE);
    }
}
