package com.caltenex.band.my.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * 设备数据页的 ViewPager 适配器，页面即调用者列表中的 Fragment。
 * <p>
 * The caller rebuilds the list in place and calls notifyDataSetChanged(): a fragment still in the
 * list keeps its page (moved to its new place), one that left the list is removed, and a new
 * instance gets a page of its own even at a position an old one held.
 */
public class DeviceDataFragmentAdapter extends FragmentPagerAdapter {

    private final FragmentManager mFragmentManager;
    private final List<Fragment> mFragments;

    public DeviceDataFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragmentManager = fm;
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    /**
     * Keyed by the fragment instance, so a new instance at an old position is not mistaken for
     * the old page.
     */
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(mFragments.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        int index = mFragments.indexOf(object);
        return index < 0 ? POSITION_NONE : index;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // A page that left the list is not coming back: remove it rather than keep it detached.
        if (!mFragments.contains(object)) {
            mFragmentManager.beginTransaction().remove((Fragment) object).commitAllowingStateLoss();
        }
    }
}
