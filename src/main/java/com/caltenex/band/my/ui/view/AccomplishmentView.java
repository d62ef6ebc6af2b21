package com.caltenex.band.my.ui.view;

/**
 * 成就界面
 */
public interface AccomplishmentView {

    /**
     * The achievement records are ready to be read from the store and shown.
     */
    void showAchievementList();
}
