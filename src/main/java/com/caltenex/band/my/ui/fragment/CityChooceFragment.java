/*
 * Lets the user choose the weather city, either automatically from the current location or from an
 * indexed list built from the city_array resource. The location listener fills tvLocation once,
 * and the switch toggles between automatic mode and the manual list. A child CitySearchFragment
 * receives the full city list and each query, and is shown only while a non-empty query is typed.
 * Every choice is posted as a TextToggleEvent on EventBus; this fragment subscribes to that same
 * event and pops itself when it arrives. Selection and search are accepted only while
 * BleStatusHelper reports a connection.
 */
package com.caltenex.band.my.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.caltenex.band.my.R;
import com.caltenex.band.my.ble.utils.BleStatusHelper;
import com.caltenex.band.my.event.TextToggleEvent;
import com.caltenex.band.my.location.LocationHelper;
import com.caltenex.band.my.model.bean.CityInfo;
import com.caltenex.band.my.ui.adapter.CityAdapter;
import com.caltenex.band.my.ui.base.CrpBaseFragment;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.CityNameFormatter;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.yokeyword.indexablerv.IndexableAdapter;
import me.yokeyword.indexablerv.IndexableLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * City chooce.
 */
public class CityChooceFragment extends CrpBaseFragment {

    @BindView(R.id.sbtn_auto_city)
    SwitchButton sbtnAutoCity;
    @BindView(R.id.searchview)
    SearchView searchview;
    @BindView(R.id.searchview_area)
    RelativeLayout searchviewArea;
    @BindView(R.id.indexableLayout)
    IndexableLayout indexableLayout;
    @BindView(R.id.fl_container)
    FrameLayout flContainer;
    @BindView(R.id.tv_location)
    TextView tvLocation;
    @BindView(R.id.location_city_area)
    RelativeLayout locationCityArea;
    @BindView(R.id.progress)
    ProgressBar progress;
    @BindView(R.id.auto_location_area)
    LinearLayout autoLocationArea;
    Unbinder unbinder;

    private List<CityInfo> mDatas;
    private CitySearchFragment mSearchFragment;
    /**
     * Stops location updates on the first callback, so the displayed city comes from a single fix;
     * an empty formatted city leaves the previous text in place.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            LocationHelper.getInstance().stopLocation(this);

            String city = CityNameFormatter.formatLocationCity(amapLocation.getCity());
            if (!TextUtils.isEmpty(city)) {
                tvLocation.setText(city);
            }
        }
    };

    public static CityChooceFragment newInstance() {
        Bundle args = new Bundle();
        CityChooceFragment fragment = new CityChooceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_city_chooce, container, false);
        // Looked up from the child fragment manager right after inflation; initSearch, the index
        // callback and back handling all depend on this reference.
        mSearchFragment = (CitySearchFragment) getChildFragmentManager()
                .findFragmentById(R.id.search_fragment);
        // This registration is paired with the unregister in onDestroyView, not with onDestroy.
        EventBus.getDefault().register(this);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Location may still be running if no fix arrived, so the listener is detached before the
        // reference is dropped.
        LocationHelper.getInstance().stopLocation(locationListener);
        locationListener = null;
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // initView starts locating and sets the mode; initData then fills the list and wires up
        // search.
        initView();
        initData();
    }

    private void initView() {
        setLocationCity();
        // An empty stored weather city is treated as automatic mode, which hides the search box
        // and the list.
        setCityListVisibility(TextUtils.isEmpty(AppSettings.getWeatherLocationCity()));
        sbtnAutoCity.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean checked) {
                // Without a connection the switch is flipped back through the no-event setter, so
                // this listener is not re-entered.
                if (!BleStatusHelper.isConnected()) {
                    sbtnAutoCity.setCheckedNoEvent(!checked);
                    return;
                }

                setCityListVisibility(checked);
                if (checked) {
                    // Turning automatic mode on posts an event with an empty city name, which also
                    // pops this fragment through onChooceCityEvent.
                    sendChooceCityEvent("");
                }
            }
        });
    }

    private void initData() {
        CityAdapter adapter = new CityAdapter(getContext());
        indexableLayout.setAdapter(adapter);
        mDatas = initCityDatas();
        // The list is handed to the search fragment and the progress bar is hidden only once the
        // adapter reports that indexing has finished.
        adapter.setDatas(mDatas, new IndexableAdapter.IndexCallback<CityInfo>() {
            @Override
            public void onFinished(List<CityInfo> datas) {
                //拿到list send到searchfragment
                mSearchFragment.bindDatas(mDatas);
                progress.setVisibility(View.GONE);
            }
        });

        adapter.setOnItemContentClickListener(new IndexableAdapter.OnItemContentClickListener<CityInfo>() {
            @Override
            public void onItemClick(View v, int originalPosition, int currentPosition, CityInfo entity) {
                // originalPosition indexes mDatas, the list as it was before indexing; negative
                // positions are ignored, as are taps made while disconnected.
                if (originalPosition >= 0 && BleStatusHelper.isConnected()) {
                    String city = mDatas.get(originalPosition).getName();
                    sendChooceCityEvent(city);
                }
            }
        });

        initSearch();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChooceCityEvent(TextToggleEvent event) {
        // Every event this fragment posts has enabled set to true, so any choice made here closes
        // the screen.
        if (event.enabled) {
            pop();
        }
    }

    @OnClick(R.id.auto_location_area)
    public void onChooceLocitionCity() {
        // A tap on the located city counts only when a city has been found, the band is connected
        // and automatic mode is off.
        String city = tvLocation.getText().toString().trim();
        if (!TextUtils.isEmpty(city) && BleStatusHelper.isConnected()) {
            if (!sbtnAutoCity.isChecked()) {
                sendChooceCityEvent(city);
            }
        }
    }

    private void sendChooceCityEvent(String city) {
        EventBus.getDefault().post(new TextToggleEvent(city, true));
    }

    /**
     * Builds one CityInfo per resource entry, in resource order; duplicate entries in the array
     * become separate items.
     */
    private List<CityInfo> initCityDatas() {
        List<CityInfo> list = new ArrayList<>();
        String[] cityArray = getResources().getStringArray(R.array.city_array);
        for (String city : Arrays.asList(cityArray)) {
            CityInfo cityEntity = new CityInfo();
            cityEntity.setName(city);
            list.add(cityEntity);
        }
        return list;
    }

    /**
     * 初始化searchfragment
     */
    private void initSearch() {
        // The search fragment starts hidden; the query listener below shows it for non-empty text
        // and hides it otherwise.
        getChildFragmentManager().beginTransaction()
                .hide(mSearchFragment)
                .commit();
        searchview.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to SearchView itself.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // A whitespace-only query, or a missing connection, counts as empty: the location
                // row comes back and the search results are hidden.
                if (newText.trim().length() > 0 && BleStatusHelper.isConnected()) {
                    autoLocationArea.setVisibility(View.GONE);
                    if (mSearchFragment.isHidden()) {
                        getChildFragmentManager().beginTransaction()
                                .show(mSearchFragment)
                                .commit();
                    }
                } else {
                    autoLocationArea.setVisibility(View.VISIBLE);
                    if (!mSearchFragment.isHidden()) {
                        getChildFragmentManager().beginTransaction()
                                .hide(mSearchFragment)
                                .commit();
                    }
                }

                // The query is forwarded even while the results are hidden, so the search fragment
                // always holds the latest text.
                mSearchFragment.bindQueryText(newText);
                return false;
            }
        });
    }

    private void setLocationCity() {
        LocationHelper.getInstance().startLocation(locationListener);
    }

    /**
     * Keeps the location text colour, switch state, search box and list in step; automatic mode
     * greys the location text and hides the manual controls, and manual mode reverses all four.
     */
    private void setCityListVisibility(boolean isAutoSetWeatherCity) {
        if (isAutoSetWeatherCity) {
            tvLocation.setTextColor(getResources().getColor(R.color.grey));
            sbtnAutoCity.setCheckedNoEvent(true);
            searchviewArea.setVisibility(View.INVISIBLE);
            flContainer.setVisibility(View.GONE);
            return;
        }

        tvLocation.setTextColor(getResources().getColor(R.color.dark_grey));
        sbtnAutoCity.setCheckedNoEvent(false);
        searchviewArea.setVisibility(View.VISIBLE);
        flContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onBackPressedSupport() {
        // Returns true, consuming the back press, only when the search results were showing and
        // have just been hidden.
        return hideSearchFragment();

    }

    private boolean hideSearchFragment() {
        boolean isHandle = false;
        if (!mSearchFragment.isHidden()) {
            // Clears the query text without submitting it, before the results are hidden.
            searchview.setQuery(null, false);
            getChildFragmentManager().beginTransaction().hide(mSearchFragment).commit();
            isHandle = true;
        }
        return isHandle;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }
}
