package com.caltenex.band.my.presenter;

public interface ObtainAchievementPresenter {
    /**
     * Fetches the user's achievements with the given token and stores them locally.
     */
    void getUserAchievementInfo(String token);
}
