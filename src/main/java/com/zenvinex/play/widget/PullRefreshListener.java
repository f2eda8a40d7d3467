package com.zenvinex.play.widget;

import android.view.View;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * Handler of a PullFrame: canRefresh decides whether the pull may start, onRefresh runs when it
 * was pulled far enough.
 */
public abstract class PullRefreshListener implements PtrHandler {

    public abstract void onRefresh(PullFrame frame);

    public abstract boolean canRefresh(PullFrame frame, View content, View header);

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return canRefresh((PullFrame) frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        onRefresh((PullFrame) frame);
    }
}
