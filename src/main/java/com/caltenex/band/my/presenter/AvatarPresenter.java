package com.caltenex.band.my.presenter;

public interface AvatarPresenter {
    /**
     * Downloads the avatar at the url into the local avatar file; an empty url clears it.
     */
    void downloadAvatar(String avatarUrl);

    /**
     * Uploads the local avatar file for the logged-in user.
     */
    void uploadAvater();
}
