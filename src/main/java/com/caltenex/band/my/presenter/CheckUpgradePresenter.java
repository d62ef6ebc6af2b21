package com.caltenex.band.my.presenter;

public interface CheckUpgradePresenter {
    /**
     * Asks the server for a newer app version.
     */
    void checkNetVersion();
}
