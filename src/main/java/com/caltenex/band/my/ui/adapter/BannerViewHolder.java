/*
 * Builds each banner page as a single TextView with a placeholder background, then writes the
 * item's header title into it, white, at the bottom centre. createView must run before UpdateUI,
 * which writes to the view stored in the field, so each holder instance serves exactly one page
 * view.
 */
package com.caltenex.band.my.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.caltenex.band.my.R;
import com.caltenex.band.my.model.bean.DiscoverBannerInfo;

/**
 * 发现页轮播图的一页：占位图上显示该页文章的标题。
 */
public class BannerViewHolder implements Holder<DiscoverBannerInfo.ChildrenBean> {

    private TextView tvBanner;

    @Override
    public View createView(Context context) {
        tvBanner = new TextView(context);
        tvBanner.setBackgroundResource(R.drawable.img_placeholder_360);
        tvBanner.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        tvBanner.setTextColor(Color.WHITE);
        return tvBanner;
    }

    @Override
    public void UpdateUI(Context context, int position, DiscoverBannerInfo.ChildrenBean data) {
        tvBanner.setText(data.getHeader().getTitle());
    }
}
