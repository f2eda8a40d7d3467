package com.zenvinex.play.widget;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;

/**
 * A PullFrame with the classic header (arrow, text and last update time).
 */
public class PtrClassicFrameLayout extends PullFrame {

    private PtrClassicDefaultHeader header;

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new PtrClassicDefaultHeader(context);
        setHeaderView(header);
        addPtrUIHandler(header);
    }

    public void setLastUpdateTimeRelateObject(Object object) {
        header.setLastUpdateTimeRelateObject(object);
    }
}
