package com.zenvinex.play.widget;

import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;

public class PullRefreshHelper {

    /**
     * True when the content is scrolled to its top.
     */
    public static boolean canPullDown(PullFrame frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }
}
