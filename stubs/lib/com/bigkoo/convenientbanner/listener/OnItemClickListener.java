package com.bigkoo.convenientbanner.listener;

/**
 * Stand-in for ConvenientBanner's OnItemClickListener (com.bigkoo.convenientbanner, not served
 * here): hears a tap on the page at a position of the data list.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
