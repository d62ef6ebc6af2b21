package com.caltenex.band.my.event;

/**
 * State of the pull-to-sync header, one of CrpBaseFragment's REFRESH_PREPARE, REFRESH_BEGIN,
 * REFRESH_COMPLETE and UI_RESET.
 */
public class PullRefreshStateEvent {

    public int state;

    public PullRefreshStateEvent(int state) {
        this.state = state;
    }
}
