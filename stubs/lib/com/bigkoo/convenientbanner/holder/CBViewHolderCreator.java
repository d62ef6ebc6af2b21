package com.bigkoo.convenientbanner.holder;

/**
 * Stand-in for ConvenientBanner's CBViewHolderCreator (com.bigkoo.convenientbanner, not served
 * here): makes a new {@link Holder} for each page.
 */
public interface CBViewHolderCreator<H> {
    H createHolder();
}
