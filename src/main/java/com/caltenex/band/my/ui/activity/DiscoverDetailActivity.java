/*
 * Shows one of four discover categories in a single RecyclerView, chosen by the "discover_type"
 * intent extra. Type 1 reads recommendations from stored JSON, types 2 and 3 ask the presenter for
 * evaluation or fun content, and type 4 pages through weight-loss articles. Presenter callbacks
 * fill mData or mWeightLossData and then call initView, which builds the matching adapter and
 * layout manager. On network failure, onFailure falls back to the JSON last stored in SpUtils for
 * that category. Tapping an item opens WebViewActivity with that item's URL and title, and for
 * type 4 the mPage and isLoading fields gate the next page request from scrolling.
 */
package com.caltenex.band.my.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caltenex.band.my.R;
import com.caltenex.band.my.model.bean.DiscoverBannerInfo;
import com.caltenex.band.my.model.bean.DiscoverRecommentInfo;
import com.caltenex.band.my.model.bean.WeightLossInfo;
import com.caltenex.band.my.presenter.DiscoverContentPresenter;
import com.caltenex.band.my.presenter.impl.DiscoverContentPresenterImpl;
import com.caltenex.band.my.ui.adapter.DiscoverRecommentAdapter;
import com.caltenex.band.my.ui.adapter.WeightLossAdapter;
import com.caltenex.band.my.ui.base.CrpBaseActivity;
import com.caltenex.band.my.ui.view.DiscoverView;
import com.caltenex.band.my.ui.widgets.TitleBar;
import com.caltenex.band.my.utils.JsonUtils;
import com.caltenex.band.my.utils.ToastUtils;
import com.caltenex.band.my.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现模块：推荐、评估、趣活、减肥
 *
 */

public class DiscoverDetailActivity extends CrpBaseActivity implements DiscoverView {

    @BindView(R.id.discover_event_detail_title)
    TitleBar discoverEventDetailTitle;
    @BindView(R.id.discover_event_details)
    RecyclerView discoverEventDetails;
    /**
     * Created with this activity as its view, so its callbacks land in the methods below; it is
     * released in onDestroy.
     */
    private DiscoverContentPresenter mDiscoverContentPresenter;
    /**
     * Recommendation items for types 1 to 3; null until cached or fetched data arrives, or when
     * the cache cannot be read.
     */
    private List<DiscoverRecommentInfo.ChildrenBean> mData;
    /**
     * Created once in onCreate and never reassigned, because the weight-loss adapter is given this
     * list and sees pages appended to it later.
     */
    private List<WeightLossInfo.ListBean> mWeightLossData;
    private DiscoverRecommentAdapter mRecommentAdapter;
    private WeightLossAdapter mWeightLossAdapter;
    /**
     * 1 to 4 select the category; -1 when the extra is missing, which leaves the title null and
     * requests nothing.
     */
    private int mType;
    /**
     * Zero-based weight-loss page index; 0 also tells initView that the adapter and scroll
     * listener still have to be built.
     */
    private int mPage = 0;
    /**
     * True from a scroll-triggered page request until its success or failure callback clears it,
     * so only one page is asked for at a time.
     */
    private boolean isLoading = false;
    /**
     * With 20 items and the last visible at position 18, 20 < 18 + 3 holds and a page is
     * requested; at position 17, 20 < 20 fails, so loading starts once the last visible item is
     * within two of the end.
     */
    private static final int VISIBLE_THRESHOLD = 3;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_event_detail);
        ButterKnife.bind(this);
        mType = getIntent().getIntExtra("discover_type", -1);
        mDiscoverContentPresenter = new DiscoverContentPresenterImpl<>(this, this);
        // Created before initData because initView reads its size for every type, not only type 4.
        mWeightLossData = new ArrayList<>();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDiscoverContentPresenter.onDestroy();
    }

    private void initData() {
        String titleContent = null;

        // Only type 1 builds the list here, from cached data; the other types wait for a presenter
        // callback to call initView.
        switch (mType) {
            case 1:
                titleContent = getString(R.string.recommend);
                // May call finish() and leave mData null, but initView still runs and then returns
                // early because both lists are empty.
                getRecommendData();
                initView();
                break;
            case 2:
                titleContent = getString(R.string.evaluation_report);
                mDiscoverContentPresenter.getEvaluationReport();
                break;
            case 3:
                titleContent = getString(R.string.fun_moyoung);
                mDiscoverContentPresenter.getFunContent();
                break;
            case 4:
                titleContent = getString(R.string.weight_loss);
                mDiscoverContentPresenter.getWeightLoss(mPage);
                break;
            default:
                break;
        }
        // The title stays null when mType matches no case.
        discoverEventDetailTitle.setTitleContent(titleContent);
        discoverEventDetailTitle.setLeftAreaContext(R.drawable.btn_back_selector, "");
        discoverEventDetailTitle.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {
            @Override
            public void onLeftClick(int viewId) {
                finish();
            }
        });
    }


    private void initView() {
        // Nothing is built while both lists are empty, e.g. a first weight-loss page with no items
        // leaves the list without an adapter.
        if ((mData == null || mData.size() < 1) && mWeightLossData.size() < 1) {
            return;
        } else {
            // Types 1 to 3 share the recommendation adapter, which is rebuilt on every call from
            // the current mData.
            if (mType != 4) {
                mRecommentAdapter = new DiscoverRecommentAdapter(this, mData);
                mRecommentAdapter.setOnItemClickListener(new DiscoverRecommentAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, View itemView, RecyclerView.ViewHolder holder) {
                        DiscoverRecommentInfo.ChildrenBean childrenBean = mData.get(position);
                        //获取链接
                        String url = childrenBean.getUrl();
                        String title = childrenBean.getHeader().getTitle();
                        openWebActivity(url, title);
                    }
                });
                discoverEventDetails.setAdapter(mRecommentAdapter);
            } else {
                // Later pages reuse the adapter and listener, so the scroll listener is added only
                // once.
                if (mPage == 0) {
                    mWeightLossAdapter = new WeightLossAdapter(this, mWeightLossData);
                    mWeightLossAdapter.setOnItemClickListener(new WeightLossAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position, View itemView, RecyclerView.ViewHolder holder) {
                            WeightLossInfo.ListBean listBean = mWeightLossData.get(position);
                            String title = listBean.getTitle();
                            String detailUrl = listBean.getDetail_url();
                            openWebActivity(detailUrl, title);
                        }
                    });
                    discoverEventDetails.setAdapter(mWeightLossAdapter);
                    discoverEventDetails.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                            // The cast relies on the LinearLayoutManager set further down in this
                            // method when mPage is 0.
                            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                            int totalItemCount = layoutManager.getItemCount();
                            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                            if (!isLoading && totalItemCount < (lastVisibleItem + VISIBLE_THRESHOLD)) {
                                // The pre-increment makes the first scroll request ask for page 1,
                                // since page 0 was requested in initData.
                                mDiscoverContentPresenter.getWeightLoss(++mPage);
                                isLoading = true;
                            }
                        }
                    });
                }
            }
            // A later page only refreshes the existing adapter; page 0, which covers every call
            // for types 1 to 3, sets the fixed size and the layout manager.
            if (mPage > 0) {
                mWeightLossAdapter.notifyDataSetChanged();
            } else {
                discoverEventDetails.setHasFixedSize(true);
                discoverEventDetails.setLayoutManager(new LinearLayoutManager(this));
            }
        }
    }

    /**
     * 获取推荐的缓存数据
     */
    private void getRecommendData() {
        // Reads recommendations cached elsewhere; finishes the screen when the JSON is missing or
        // does not parse.
        String discoverContent = SpUtils.getDiscoverRecomment();
        if (TextUtils.isEmpty(discoverContent)) {
            finish();
        } else {
            DiscoverRecommentInfo discoverRecommentInfo = JsonUtils.json2Bean(discoverContent, DiscoverRecommentInfo.class);
            if (discoverRecommentInfo == null) {
                finish();
            } else {
                mData = discoverRecommentInfo.getChildren();
            }
        }
    }

    /**
     * Passes the URL and title under the extras "load_url" and "title".
     */
    private void openWebActivity(String detailUrl, String title) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("load_url", detailUrl);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    @Override
    public void onBannerSuccess(DiscoverBannerInfo bannerInfo) {
        //not use
    }

    @Override
    public void onRecommentSuccess(DiscoverRecommentInfo recommentInfo) {
        // A null result closes the screen instead of showing an empty list.
        if (recommentInfo == null) {
            finish();
        } else {
            mData = recommentInfo.getChildren();
            initView();
            String value = JsonUtils.bean2Json(recommentInfo);
            // Only types 2 and 3 store the response, so onFailure can show it when offline.
            if (mType == 2) {
                SpUtils.setDiscoverEvaluation(value);
            } else if (mType == 3) {
                SpUtils.setDiscoverFun(value);
            }
        }
    }

    @Override
    public void onWeightSuccess(WeightLossInfo weightLossInfo) {

        // A null page closes the screen, even for pages after the first.
        if (weightLossInfo == null) {
            finish();
        } else {
            // Cleared before the list grows, so the next scroll past the threshold can ask for
            // another page.
            isLoading = false;
            List<WeightLossInfo.ListBean> listBeans = weightLossInfo.getList();
            mWeightLossData.addAll(listBeans);
            initView();
            // Each response overwrites the stored JSON, so the cache holds only the latest page.
            SpUtils.setDiscoverLoss(JsonUtils.bean2Json(weightLossInfo));
        }
    }

    @Override
    public void onFailure() {
        // Shows the disconnected message, loads the stored JSON for the current type, then
        // rebuilds; type 1 has no case because it already reads from cache.
        ToastUtils.showShort(this, getString(R.string.net_disonnected));
        switch (mType) {
            case 2://评测报告
                String evaluation = SpUtils.getDiscoverEvaluation();
                getDiscoverData(evaluation);
                break;
            case 3://趣活
                String fun = SpUtils.getDiscoverFun();
                getDiscoverData(fun);
                break;
            case 4://减肥
                // Cleared so a later scroll can request a page again.
                isLoading = false;
                String loss = SpUtils.getDiscoverLoss();
                if (!TextUtils.isEmpty(loss)) {
                    WeightLossInfo weightLossInfo = JsonUtils.json2Bean(loss, WeightLossInfo.class);
                    // Replaces the list's content with the single stored page instead of appending
                    // to it; the list the adapter holds stays the same.
                    mWeightLossData.clear();
                    mWeightLossData.addAll(weightLossInfo.getList());
                }
                break;
            default:
                break;
        }
        // With nothing stored and no data yet, initView returns without building a list.
        initView();
    }

    private void getDiscoverData(String content) {
        // Empty content leaves mData as it was.
        if (!TextUtils.isEmpty(content)) {
            DiscoverRecommentInfo recommentInfo = JsonUtils.json2Bean(content, DiscoverRecommentInfo.class);
            mData = recommentInfo.getChildren();
        }
    }
}
