/*
 * Shows a discovery page with three parts: an auto-turning banner, a recommendation list and a
 * fixed grid of entries, each of which opens a web page or a detail screen. When the network is
 * up, banner and recommendation content is requested from DiscoverContentPresenter and arrives
 * later through the DiscoverView callbacks; when it is down, the content is parsed from JSON
 * cached in SpUtils. The init methods run from onLazyInitView, and the success callbacks reuse
 * initBannerData and initRecommentList, which bind their adapters once and only notify afterwards.
 * Hiding the fragment stops the banner and saves the scroll offset, and showing it restarts the
 * banner and scrolls back.
 */
package com.caltenex.band.my.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.caltenex.band.my.R;
import com.caltenex.band.my.model.bean.DiscoverBannerInfo;
import com.caltenex.band.my.model.bean.DiscoverRecommentInfo;
import com.caltenex.band.my.model.bean.WeightLossInfo;
import com.caltenex.band.my.presenter.DiscoverContentPresenter;
import com.caltenex.band.my.presenter.impl.DiscoverContentPresenterImpl;
import com.caltenex.band.my.ui.activity.DiscoverDetailActivity;
import com.caltenex.band.my.ui.activity.WebViewActivity;
import com.caltenex.band.my.ui.adapter.DiscoverItemAdapter;
import com.caltenex.band.my.ui.adapter.DiscoverRecommentAdapter;
import com.caltenex.band.my.ui.adapter.BannerViewHolder;
import com.caltenex.band.my.ui.base.CrpBaseFragment;
import com.caltenex.band.my.ui.view.DiscoverView;
import com.caltenex.band.my.ui.widgets.CrpGridView;
import com.caltenex.band.my.ui.widgets.CrpScrollView;
import com.caltenex.band.my.ui.widgets.FullyLinearLayoutManager;
import com.caltenex.band.my.utils.JsonUtils;
import com.caltenex.band.my.utils.NetworkUtils;
import com.caltenex.band.my.utils.ToastUtils;
import com.caltenex.band.my.utils.SpUtils;
import com.caltenex.band.my.utils.DiscoverItemUtils;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 发现
 */
public class DiscoverFragment extends CrpBaseFragment implements OnItemClickListener, DiscoverView {

    @BindView(R.id.discover_banner)
    ConvenientBanner discoverBanner;
    @BindView(R.id.discover_item_list)
    CrpGridView discoverItemList;
    @BindView(R.id.discover_recomment_area)
    RelativeLayout discoverRecommentArea;
    @BindView(R.id.discover_recomment_list)
    RecyclerView discoverRecommentList;
    @BindView(R.id.csv_connent)
    CrpScrollView csvConnent;

    Unbinder unbinder;

    /**
     * Null until loaded from the cache or from a presenter callback; item clicks read these same
     * lists by position.
     */
    private List<DiscoverBannerInfo.ChildrenBean> mBannerData;
    private List<DiscoverRecommentInfo.ChildrenBean> mRecommentData;

    private DiscoverRecommentAdapter mEventAdapter;
    private DiscoverContentPresenter mDiscoverContentPresenter;

    /**
     * Scroll offset saved when the fragment is hidden and restored when it is shown again; both
     * values start at 0.
     */
    private int scrollX;
    private int scrollY;

    public static DiscoverFragment newInstance() {
        Bundle args = new Bundle();

        DiscoverFragment fragment = new DiscoverFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover, container, false);
        // Created before binding and destroyed in onDestroy; the fragment is passed as both
        // constructor arguments.
        mDiscoverContentPresenter = new DiscoverContentPresenterImpl<>(this, this);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDiscoverContentPresenter.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // 通过反射清空 mChildFragmentManager
        try {
            // Clears the support Fragment's private mChildFragmentManager field by reflection
            // after detach. If that field is missing or access is denied, detach fails with a
            // RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            //   在页面可见时开启广告滚动
            discoverBanner.startTurning(5000);

            if (scrollX >= 0 || scrollY >= 0) {
                csvConnent.scrollTo(scrollX, scrollY);
            }

        } else {
            //stop turning
            if (discoverBanner != null && discoverBanner.isTurning()) {
                discoverBanner.stopTurning();
            }

            // Offsets are saved only while the scroll view is still bound.
            if (csvConnent != null) {
                scrollX = csvConnent.getScrollX();
                scrollY = csvConnent.getScrollY();
            }
        }
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // All three sections are built here rather than in onCreateView, once the views are bound.
        initBanner();

        initRecomment();

        initDiscoverItemList();
    }

    private void initBanner() {
        // If the online answer comes later through onBannerSuccess, mBannerData is still null
        // below on a first load, so the placeholder shows and the callback builds the banner.
        // Offline, the cached JSON is parsed at once, and an empty cache leaves the placeholder.
        if (NetworkUtils.isNetworkConnected()) {
            mDiscoverContentPresenter.getBannerContent();
        } else {
            String bannerContent = SpUtils.getDiscoverBanner();
            if (!TextUtils.isEmpty(bannerContent)) {
                mBannerData = JsonUtils.json2Bean(bannerContent, DiscoverBannerInfo.class).getChildren();
            }
        }

        if (mBannerData != null && mBannerData.size() > 0) {
            initBannerData();
        } else {
            discoverBanner.setBackgroundResource(R.drawable.img_placeholder_360);
        }
    }

    private void initBannerData() {
        //如果已经绑定过data，只需notifyDataSetChanged数据
        if (discoverBanner.getViewPager().getAdapter() != null) {
            discoverBanner.getViewPager().getAdapter().notifyDataSetChanged();
        } else {
            // First binding: pages come from mBannerData, and page clicks land in this fragment's
            // onItemClick(int).
            discoverBanner.setPages(new CBViewHolderCreator<BannerViewHolder>() {
                @Override
                public BannerViewHolder createHolder() {
                    return new BannerViewHolder();
                }
            }, mBannerData)
                    //设置指示器
                    .setPageIndicator(new int[]{R.drawable.ic_indicator_n, R.drawable.ic_indicator_h})
                    //设置点击监听事件
                    .setOnItemClickListener(this);

        }
    }

    private void initRecomment() {
        // Uses the same online/offline split as initBanner; without data the whole recommendation
        // area is hidden until onRecommentSuccess shows it.
        if (NetworkUtils.isNetworkConnected()) {
            mDiscoverContentPresenter.getRecommentContent();
        } else {
            String recommentContent = SpUtils.getDiscoverRecomment();
            if (!TextUtils.isEmpty(recommentContent)) {
                mRecommentData = JsonUtils.json2Bean(recommentContent, DiscoverRecommentInfo.class).getChildren();
            }
        }

        if (mRecommentData != null && mRecommentData.size() > 0) {
            initRecommentList();
        } else {
            discoverRecommentArea.setVisibility(View.GONE);
        }
    }

    private void initRecommentList() {
        discoverRecommentArea.setVisibility(View.VISIBLE);

        // The adapter and layout manager are set up only once, with the list held at that time;
        // later calls just notify. The click handler reads mRecommentData by position and opens
        // the page without a share option.
        if (mEventAdapter == null) {
            mEventAdapter = new DiscoverRecommentAdapter(getContext(), mRecommentData);

            discoverRecommentList.setHasFixedSize(true);
            discoverRecommentList.setLayoutManager(new FullyLinearLayoutManager(getContext(),
                    LinearLayoutManager.VERTICAL, false));
            discoverRecommentList.setAdapter(mEventAdapter);

            mEventAdapter.setOnItemClickListener(new DiscoverRecommentAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, View v, RecyclerView.ViewHolder holder) {
                    DiscoverRecommentInfo.ChildrenBean childrenBean = mRecommentData.get(position);
                    String title = childrenBean.getHeader().getTitle();
                    String url = childrenBean.getUrl();
                    openWebActivity(title, url, false);
                }
            });
        } else {
            mEventAdapter.notifyDataSetChanged();
        }
    }

    private void initDiscoverItemList() {
        final DiscoverItemAdapter discoverItemAdapter = new DiscoverItemAdapter(getContext());
        discoverItemList.setAdapter(discoverItemAdapter);
        discoverItemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String discoverItemUrl = DiscoverItemUtils.getDiscoverItemUrl(position);
                if (!TextUtils.isEmpty(discoverItemUrl)) {    //  带url的跳转到webViewActivity
                    // Only grid positions 0 and 1 open with sharing: position 1 gives true, and
                    // position 2 gives false.
                    boolean isHasShare = position > 1 ? false : true;

                    openWebActivity(discoverItemAdapter.getItemTitle(position), discoverItemUrl, isHasShare);
                } else {  // 不带url的跳转到DiscoveryDetailActivity
                    int discoverType = DiscoverItemUtils.getDiscoverType(position);
                    openDetailActivity(discoverType);
                }
            }
        });
    }

    @OnClick(R.id.discover_recomment_area)
    public void onEventClick() {
        // The area opens detail type 1 only after recommendation JSON has been cached, which
        // happens in onRecommentSuccess.
        if (!TextUtils.isEmpty(SpUtils.getDiscoverRecomment())) {
            openDetailActivity(1);
        }
    }

    /**
     * banner点击监听
     */
    @Override
    public void onItemClick(int position) {
        // Checks the position against the current banner list, so a position at or past its size
        // does nothing.
        if (mBannerData != null && mBannerData.size() > position) {
            {
                String url = mBannerData.get(position).getUrl();
                openWebActivity(mBannerData.get(position).getHeader().getTitle(), url, false);
            }
        }
    }

    private void openWebActivity(String title, String url, boolean isShare) {
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("load_url", url);
        intent.putExtra("is_share", isShare);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /**
     * 联网获取到banner信息成功监听
     */
    @Override
    public void onBannerSuccess(DiscoverBannerInfo discoverBannerInfo) {
        // Replaces the banner list, then either builds the banner pages or only notifies if the
        // banner already has an adapter.
        mBannerData = discoverBannerInfo.getChildren();
        initBannerData();
    }

    /**
     * 联网获取到recomment信息成功监听
     */
    @Override
    public void onRecommentSuccess(DiscoverRecommentInfo discoverRecommentInfo) {
        mRecommentData = discoverRecommentInfo.getChildren();
        initRecommentList();
        // Caching after display keeps the JSON for offline loads in initRecomment and enables the
        // click in onEventClick.
        SpUtils.setDiscoverRecomment(JsonUtils.bean2Json(discoverRecommentInfo));
    }

    /**
     * 联网获取到weightLoss信息成功监听
     */
    @Override
    public void onWeightSuccess(WeightLossInfo weightLossInfo) {

    }

    /**
     * 网络请求出错
     */
    @Override
    public void onFailure() {
        // Every failed request shows the same net_disonnected toast.
        ToastUtils.showShort(getContext(), getString(R.string.net_disonnected));
    }

    private void openDetailActivity(int type) {
        Intent intent = new Intent(getContext(), DiscoverDetailActivity.class);
        // discover_type carries the detail type, which is 1 from the recommendation area or the
        // type mapped from the grid position.
        intent.putExtra("discover_type", type);
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the ButterKnife bindings; the presenter lives on until onDestroy.
        unbinder.unbind();
    }
}
