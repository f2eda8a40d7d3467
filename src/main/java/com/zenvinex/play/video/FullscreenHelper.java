/*
 * Stores the view and its callback when shown and uses both when hidden, so each hide undoes the
 * most recent show.
 */
package com.zenvinex.play.video;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Puts a page's fullscreen video view over the whole window while the web view is hidden.
 */
public class FullscreenHelper implements FullscreenCallback {

    private final Activity activity;
    private final WebView webView;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    public FullscreenHelper(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        customView = view;
        customViewCallback = callback;
        // The decor view is cast to FrameLayout so the view can take match-parent layout params
        // and cover the content.
        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        decor.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setVisibility(View.GONE);
    }

    @Override
    public void hideCustomView() {
        // Guards against a hide when nothing is shown, such as a repeated back press. Clearing
        // customView below makes a second call do nothing.
        if (customView == null) {
            return;
        }
        ((ViewGroup) customView.getParent()).removeView(customView);
        customView = null;
        webView.setVisibility(View.VISIBLE);
        customViewCallback.onCustomViewHidden();
    }
}
