/*
 * A base PtrHandler whose pull check uses the library's default content test and whose refresh
 * start does nothing. Subclasses override onRefreshBegin to load data.
 */
package com.caltenex.band.my.ui.widgets;

import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * 下拉刷新回调的默认实现：内容在顶部时可下拉，开始刷新时什么都不做。使用者覆盖需要的方法。
 */
public abstract class PtrHandlerAdapter implements PtrHandler {

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
    }
}
