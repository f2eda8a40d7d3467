/*
 * Contract for showing a page's fullscreen custom view and later taking it down.
 */
package com.zenvinex.play.video;

import android.view.View;
import android.webkit.WebChromeClient;

public interface FullscreenCallback {

    void showCustomView(View view, WebChromeClient.CustomViewCallback callback);

    void hideCustomView();
}
