/*
 * Receives the result of uploading the step goal: success, or failure with a message.
 */
package com.caltenex.band.my.ui.view;

/**
 * 目标步数上传结果
 */
public interface GoalSettingView {

    void onUploadSuccess();

    void onUploadFailure(String message);
}
