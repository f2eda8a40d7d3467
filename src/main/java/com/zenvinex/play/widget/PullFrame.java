package com.zenvinex.play.widget;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * Pull to refresh frame of the browser screen.
 */
public class PullFrame extends PtrFrameLayout {

    public PullFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
