/*
 * Runs a WebView-based browser screen: it loads a start page with version and channel query
 * parameters, shows load progress in a title-bar progress bar, and turns special request URLs into
 * native actions such as external intents or launching TVCastActivity. onCreate looks up the
 * views, calls setupWebView to install the chrome and web clients, then builds the Handler that
 * the update checker, the media-request hook and the cast-button timers post to. Visibility of the
 * cast button lives in static flags that change only through enableTvcast, disableTvcast,
 * showTvcastIfAllowed, scheduleTvcastHide and hideTvcastView. The back key walks WebView history
 * first, then returns once to the start page, then needs a second press to exit.
 */
package com.zenvinex.play;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.maning.updatelibrary.b_2;
import com.zenvinex.play.d.util.Logger;
import com.zenvinex.play.d.util.ToastUtil;
import com.zenvinex.play.net.AppUtils;
import com.zenvinex.play.net.UpdateChecker;
import com.zenvinex.play.net.ViewUtils;
import com.zenvinex.play.video.FullscreenCallback;
import com.zenvinex.play.video.FullscreenHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.ByteArrayInputStream;

public class MainActivity extends Activity {

    /**
     * Processes UpdateChecker.MSG_UPDATE_PROMPT and the three cast message codes below; it is
     * assigned in onCreate and also handed to MyApplication and updateChecker, so messages from
     * those objects arrive here.
     */
    public Handler handler;

    /**
     * Empty text/html body that shouldInterceptRequest returns for the command55 URLs, so the page
     * receives a blank reply instead of a network load; it is rebuilt on each onCreate.
     */
    private static WebResourceResponse emptyResponse;
    /**
     * Last .m3u8, .flv or .mp4 request URL seen by shouldInterceptRequest; both cast entry points
     * pass it to openTvcast.
     */
    private String tvcastUrl;
    /**
     * True when the launching intent carried a non-empty "url" extra; handleBack consumes it once
     * to send the user to the start page instead of starting the exit sequence.
     */
    private static Boolean startedWithUrl = false;
    /**
     * Set by handleBack when it jumps to the start page; the next history update clears WebView
     * history, so back from the start page cannot return to the launch URL.
     */
    private static Boolean clearHistoryPending = false;
    /**
     * First back press with no history sets this and shows a toast; the second press exits. Any
     * history update resets it, so navigating between the two presses cancels the exit.
     */
    private static Boolean exitPending = false;
    private Context appContext;

    // Switches
    private Boolean downloading = false;
    /**
     * When true, rotating to landscape shifts the WebView up by 160 pixels in
     * onConfigurationChanged; it starts false.
     */
    private boolean marginAdjust = false;

    // UI
    private LinearLayout backButton;
    private RelativeLayout shareButton;
    private RelativeLayout refreshButton;
    private RelativeLayout tvcastView;
    private Button tvcastButton;

    // 标题栏
    private ImageView logoView;
    private ProgressBar progressBar;
    /**
     * Static so each new call to animateProgress can end the previous animation before starting
     * the next one on the same bar.
     */
    private static ObjectAnimator progressAnimator;

    // 刷新标题栏
    private PtrClassicFrameLayout ptrFrame;
    private WebSettings webSettings;
    private WebView webView;
    private View errorView;
    private Bitmap defaultPoster;
    private Boolean customViewShowing = false;
    private WebChromeClient chromeClient;
    private static FrameLayout.LayoutParams fullscreenImgParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private UpdateChecker updateChecker;

    // progress styles
    private int colorBackground = 0xffeeeeee;
    private int colorProgress = 0xffaaaaaa;
    private int colorSecondary = 0xffb93131;

    private b_2.c updateCallback;

    // 投屏
    private static Boolean isLivePage = true;
    private static Boolean tvcastVisible = false;
    private static Boolean tvcastAllowed = false;
    private static Boolean tvcastHideScheduled = false;
    /**
     * Message codes for handler: 2000 allows and shows the cast button, 2001 reshows it if still
     * allowed, 2002 hides it.
     */
    private int msgShowTvcast = 2000;
    private int msgCheckTvcast = 2001;
    private int msgHideTvcast = 2002;

    private CookieManager cookieManager;

    /**
     * Ending the old animator jumps it to its target, so the bar never moves backwards
     * mid-animation. Duration shrinks as progress grows: a target of 30 takes 1500 ms, 60 takes
     * 1000 ms and 95 takes 300 ms, so early steps creep and the last ones snap.
     */
    public static void animateProgress(ProgressBar progressBar, int progress) {
        if (progressAnimator != null) {
            progressAnimator.end();
        }
        progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", progress);
        if (progress < 50) {
            progressAnimator.setDuration(1500);
        } else if (progress < 80) {
            progressAnimator.setDuration(1000);
        } else {
            progressAnimator.setDuration(300);
        }
        progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        progressAnimator.start();
    }

    /**
     * Builds a three-layer drawable: the background ClipDrawable is set to level 10000, the
     * ClipDrawable maximum, so the whole track shows, while one front ClipDrawable serves both the
     * secondary and primary progress ids and is clipped by the bar to the current value.
     */
    private void setProgressColors(ProgressBar progressBar, int backgroundColor, int frontColor) {
        ClipDrawable progressDrawable = new ClipDrawable(
                new ColorDrawable(backgroundColor), Gravity.LEFT,
                ClipDrawable.HORIZONTAL);
        progressDrawable.setLevel(10000);
        ClipDrawable secondaryDrawable = new ClipDrawable(
                new ColorDrawable(frontColor), Gravity.LEFT,
                ClipDrawable.HORIZONTAL);
        Drawable[] pds = new Drawable[]{progressDrawable,
                secondaryDrawable, secondaryDrawable};
        LayerDrawable layerDrawable = new LayerDrawable(pds);
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.secondaryProgress);
        layerDrawable.setId(2, android.R.id.progress);
        progressBar.setProgressDrawable(layerDrawable);
    }

    /**
     * Posts to the WebView's UI queue; on KitKat and later the script goes through
     * evaluateJavascript, older releases load it as a javascript: URL. Any exception is dropped,
     * and a null webView on newer releases falls back to openUrl, which ignores it.
     */
    private void runJs(final String script) {
        webView.post(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && webView != null) {
                                webView.evaluateJavascript(script, null);
                            } else {
                                openUrl("javascript:" + script);
                            }
                        } catch (Throwable ex) {
                        }
                    }
                }
        );
    }

    /**
     * MyApplication's opened flag blocks a second launch while TVCastActivity is up; onResume
     * clears it when this screen returns. The type is "live" or "video" and the URL is the stored
     * media URL.
     */
    private void openTvcast(final String type, final String url) {
        if (MyApplication.isTvCastOpened()) {
            return;
        }

        Logger.debug("tvcast", "openTvcast, setTvCastOpened:true, type:" + type);
        MyApplication.setTvCastOpened(true);

        Intent intent = new Intent();
        intent.setClass(MainActivity.this, TVCastActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        startActivity(intent);
        Logger.debug("tvcast", "startActivity with type:" + type + ", url: " + url);

        MyApplication.trackEvent(appContext, "tvcast_clicked");
    }

    /**
     * Ignores a null URL and also a webView already set to null by onDestroy.
     */
    private void openUrl(String url) {
        Log.i("zhibo", "openURL: " + url);
        if (url != null && webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Hides the bar 200 ms later through handler, so it needs handler to be assigned; on the TV
     * layout progressBar is null and nothing is posted.
     */
    private void hideProgressDelayed() {
        if (progressBar == null) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }, 200);
    }

    /**
     * Does nothing unless the button is marked visible; it also clears tvcastHideScheduled so the
     * next show can schedule a fresh timed hide.
     */
    private void hideTvcastView() {
        if (!tvcastVisible) {
            return;
        }
        tvcastVisible = false;
        tvcastHideScheduled = false;
        tvcastView.setVisibility(View.GONE);
    }

    /**
     * Builds the download callback and registers it with b_2.b. Each handler toggles downloading
     * and the bar so page loads and downloads do not fight over the same progress bar.
     */
    private void setupInstallCallback() {
        updateCallback = new b_2.c() {
            @Override
            public void onStart() {
                Log.i("InstallUtils", "InstallUtils---onStart");
                downloading = true;
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    setProgressColors(progressBar, colorBackground, colorSecondary);
                }
                Toast.makeText(appContext
                        , "正在下载...", Toast.LENGTH_LONG)
                        .show();
            }

            @Override
            public void a(final long total, final long current) {

                if (progressBar == null) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        animateProgress(progressBar, (int) ((current * 100) / total));
                    }
                });
            }

            @Override
            public void a(String apkPath) {
                Log.i("InstallUtils", "InstallUtils---onComplete:" + apkPath);
                downloading = false;
                hideProgressDelayed();
                //下载完成，安装
                b_2.a(appContext, apkPath, new b_2.e
                        () {
                    @Override
                    public void a() {
                        Toast.makeText(appContext
                                , "准备安装程序", Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void a(Exception e) {
                        Toast.makeText(appContext
                                , "安装失败:" + e.getMessage(), Toast.LENGTH_LONG)
                                .show();
                    }
                });

            }

            @Override
            public void a(Throwable e) {
                Log.i("InstallUtils", "InstallUtils---onFail:" + e.getMessage());
                downloading = false;
                hideProgressDelayed();
                Toast.makeText(appContext
                        , "下载失败:" + e.getMessage(), Toast.LENGTH_LONG)
                        .show();
            }

        };
        b_2.b(updateCallback);
    }

    /**
     * Reached from handler on msgShowTvcast after a media request; showTvcastIfAllowed then shows
     * the button and starts its 3 s hide timer.
     */
    private void enableTvcast() {
        tvcastAllowed = true;
        showTvcastIfAllowed();
    }

    /**
     * Must run after onCreate has looked up webView and, on phones, ptrFrame; on the TV layout
     * ptrFrame is null and the pull-to-refresh setup at the end is skipped.
     */
    private void setupWebView() {
        webSettings = webView.getSettings();

        //如果访问的页面中要与Javascript交互，则webView必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);

        //缩放--> 目前直接获取屏幕分辨率，分辨率一般较大，而网页分辨率一般较小，导致显示的网页范围不充满整个屏幕，同时文字或图片过小。
        //解决，根据获得的屏幕分辨率，进行缩放
        webSettings.setUseWideViewPort(true); //设置能够解析HTML的viewport meta标签
        webSettings.setLoadWithOverviewMode(true); //设置是否缩放
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // HTML5 API flags
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // User agent string comes from MyApplication so every page load presents the same agent.
        String ua = MyApplication.getInstance().getUserAgent();
        webSettings.setUserAgentString(ua);

        // Lets media start without a tap, so video on a page can begin playing on its own.
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        // Mixed-content mode and third-party cookies are Lollipop APIs, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            enableMixedContent(webSettings);

            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        chromeClient = new WebChromeClient() {

            // Owns showing and hiding the fullscreen video view on behalf of this activity and its
            // WebView.
            private FullscreenCallback fullscreenHelper = new FullscreenHelper(MainActivity.this, webView);

            @Override
            public Bitmap getDefaultVideoPoster() {
                return defaultPoster;
            }

            @Override
            public View getVideoLoadingProgressView() {
                // Returns an empty FrameLayout filling its parent as the loading view, so nothing
                // visible appears while video buffers.
                FrameLayout frameLayout = new FrameLayout(MainActivity.this.appContext);
                frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return frameLayout;
            }

            // Leaves fullscreen video and clears customViewShowing, which onKeyDown reads to
            // decide whether back closes video or navigates.
            @Override
            public void onHideCustomView() {
                if (fullscreenHelper != null) {
                    fullscreenHelper.hideCustomView();
                    customViewShowing = false;
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }

            @Override
            public boolean onJsAlert(WebView webView, final String url, final String message, final JsResult result) {
                Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                result.confirm();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                if (downloading) {
                    return;
                }

                if (newProgress <= 100) {
                    animateProgress(progressBar, newProgress);
                }

            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                Log.i("zhibo", "标题: " + title);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                if (fullscreenHelper != null) {
                    fullscreenHelper.showCustomView(view, callback);
                    customViewShowing = true;
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }

        };

        webView.setWebChromeClient(chromeClient);


        WebViewClient webViewClient = new WebViewClient() {

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                exitPending = false;
                if (clearHistoryPending) {
                    webView.clearHistory();
                    clearHistoryPending = false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                if (!downloading) {
                    hideProgressDelayed();
                }

                if (ptrFrame != null) {
                    ptrFrame.refreshComplete();
                }

                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.i("zhibo", "开始加载了: " + url);

                if (!downloading && progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    setProgressColors(progressBar, colorBackground, colorProgress);
                }

                if (url.contains(".apk")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    startActivity(intent);
                }

                if (url.contains("/lplay-")) {
                    isLivePage = true;
                } else {
                    isLivePage = false;
                }

                disableTvcast();

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (errorCode == ERROR_CONNECT && failingUrl != null && failingUrl.contains("primary.example/")) {
                    showErrorPage();
                    openUrl("https://m.backup.example/?from=android&fallover=1&ver=&ch=");
                } else if (errorCode == ERROR_HOST_LOOKUP) {
                    showErrorPage();
                } else if (errorCode == ERROR_CONNECT) {
                    showErrorPage();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                if (url.contains("/command55/open/")) {
                    Uri uri = Uri.parse(url.substring(url.indexOf("/open/") + 6));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing component and selector leaves only action, category and data to
                    // pick the receiving app.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);

                } else if (url.contains("/command55/tvcastLive")) {
                    Logger.debug("tvcast", "tvcastLive: " + url);
                    openTvcast("live", tvcastUrl);

                } else if (url.contains("/command55/tvcastVideo")) {
                    Logger.debug("tvcast", "tvcastVideo: " + url);
                    openTvcast("video", tvcastUrl);

                } else if (url.contains(".gif?") || url.contains("asimgs.pplive") || url.contains("/kvcollect?")
                        || url.contains("variety.tc") || url.contains("/vlive.qqvideo") || url.contains("p.data.cctv")) {
                    return null;

                } else if ((url.contains(".m3u8") || url.contains(".flv") || url.contains(".mp4"))) {
                    if (MyApplication.isTv()) {
                        return null;
                    }

                    Log.d("tvcastUrl", "" + url);
                    // WebView calls this hook off the UI thread, so the button change is sent
                    // through handler rather than touching views here; the URL is stored for the
                    // next cast launch.
                    handler.sendEmptyMessage(msgShowTvcast);
                    tvcastUrl = url;

                    Log.d("webview", "videovideo: " + url);
                    return null;

                } else {
                    return null;
                }
                return emptyResponse;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("webview", "开始加载：" + url);

                return !url.startsWith("http");
            }
        };
        webView.setWebViewClient(webViewClient);

        if (ptrFrame != null) {
            ptrFrame.setLastUpdateTimeRelateObject(this);
            ptrFrame.setPtrHandler(new PtrHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    try {
                        if (webView != null) {
                            webView.reload();
                            MyApplication.trackEvent(appContext, "drag_refresh");
                        }
                    } catch (Throwable ex) {
                    }
                }

                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    // Pull-down starts only when the WebView cannot scroll further up, so normal
                    // scrolling inside a page is not taken as a refresh.
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, webView, header);
                }
            });

            // Resistance 3 makes the header move slower than the finger, and releasing past 80% of
            // the header height triggers the refresh; with pull-to-refresh off the reload starts
            // on release, not during the drag.
            ptrFrame.setResistance(3f);
            ptrFrame.setRatioOfHeaderHeightToRefresh(0.8f);
            ptrFrame.setDurationToClose(200);
            ptrFrame.setDurationToCloseHeader(1000);
            ptrFrame.setPullToRefresh(false);
            ptrFrame.setKeepHeaderWhenRefresh(true);
        }

    }

    private void showUrlInputDialog() {
        MyApplication.trackEvent(appContext, "input_url_open");
        final EditText input = new EditText(appContext);
        input.setMaxLines(1);
        input.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
        input.setFocusable(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("请输入").setView(input).setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String v = input.getText().toString();
                if (v == null || v.equals("") ||
                        (!v.startsWith("http://") && !v.startsWith("https://"))) {
                    MyApplication.trackEvent(appContext, "input_url_err");
                    ToastUtil.showShort(appContext, "输入有误");
                    return;
                }

                MyApplication.trackEvent(appContext, "input_url_ok");
                openUrl(v);
            }

        });
        builder.show();
    }

    /**
     * Rotates the refresh icon once over 800 ms and keeps the button unclickable until the
     * rotation ends, so repeated taps cannot start overlapping reloads; failures such as a missing
     * icon are ignored.
     */
    private void spinRefresh() {
        try {
            final View icon = refreshButton.findViewById(R.id.refresh);
            ObjectAnimator rotation = ObjectAnimator.ofFloat(icon, "rotation", 0f, 360f);
            rotation.setDuration(800);
            rotation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator) {
                    super.onAnimationStart(animator);
                    refreshButton.setClickable(false);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    refreshButton.setClickable(true);
                }
            });

            rotation.start();
        } catch (Throwable ex) {
        }
    }

    /**
     * Called on every page start and on back navigation, so a media URL from the previous page
     * cannot be cast from the new one until a new media request arrives.
     */
    private void disableTvcast() {
        tvcastAllowed = false;
        hideTvcastView();
    }

    /**
     * Shows the button only when allowed and not already visible, then starts the timed hide; when
     * not allowed it makes sure the button is hidden.
     */
    private void showTvcastIfAllowed() {
        if (!tvcastAllowed) {
            this.hideTvcastView();
            return;
        }

        if (tvcastVisible) {
            return;
        }

        tvcastVisible = true;
        tvcastView.setVisibility(View.VISIBLE);
        scheduleTvcastHide();
    }

    /**
     * With the button visible it schedules one hide 3 s later, guarded by tvcastHideScheduled;
     * with it hidden it sends msgCheckTvcast to reshow it. Trace: media request shows the button,
     * it hides after 3 s, the next touch-up reshows it and starts another 3 s timer.
     */
    private void scheduleTvcastHide() {
        if (!tvcastAllowed) {
            return;
        }

        if (tvcastVisible) {
            if (!tvcastHideScheduled) {
                tvcastHideScheduled = true;
                tvcastView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(msgHideTvcast);
                    }
                }, 3000);
            }

        } else {
            handler.sendEmptyMessage(msgCheckTvcast);
        }
    }

    /**
     * Order matters: WebView history first, then a one-time return to the start page for
     * activities opened with a URL, then the two-press exit through exitPending.
     */
    public void handleBack() {
        if (webView.canGoBack()) {
            disableTvcast();

            webView.goBack();
        } else if (MainActivity.startedWithUrl) {
            MainActivity.startedWithUrl = false;
            this.openUrl("http://a.primary.example/");
            clearHistoryPending = true;
        } else if (MainActivity.exitPending) {
            System.exit(0);
        } else {
            AppUtils.makeToast(appContext, "再点一次返回键关闭APP", Toast.LENGTH_SHORT).show();
            MainActivity.exitPending = true;
        }
    }

    /**
     * Compatibility mode lets the WebView decide case by case whether to load insecure content
     * inside secure pages.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void enableMixedContent(WebSettings webSettings) {
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    /**
     * Clicks the page element with class txp_btn_fullscreen through script, asking the page's own
     * player to toggle fullscreen.
     */
    public void clickFullscreen() {
        runJs("$(\".txp_btn_fullscreen\").click()");
    }

    /**
     * Shows the error view before hiding the pull frame that holds the WebView; on the TV layout
     * ptrFrame is null, so the error view still appears and the resulting exception is dropped.
     */
    protected void showErrorPage() {
        try {
            errorView.setVisibility(View.VISIBLE);
            ptrFrame.setVisibility(View.GONE);//整个WebView隐藏，显示错误视图
        } catch (Throwable ex) {
        }
    }

    /**
     * Each touch-up on non-TV devices feeds the cast button timer; the event goes straight to the
     * window and the method always reports it as handled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!MyApplication.isTv() && ev.getAction() == MotionEvent.ACTION_UP) {
            scheduleTvcastHide();
        }
        this.getWindow().superDispatchTouchEvent(ev);
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {//监听屏幕旋转并进行相应显示。
        super.onConfigurationChanged(newConfig);
        try {

            if (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT) {

                if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE || !marginAdjust) {
                    return;
                }

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                params.setMargins(0, -160, 0, 0);
                webView.setLayoutParams(params);
            }

            clickFullscreen();
        } catch (Throwable ex) {
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        String url = extras == null ? null : extras.getString("url");

        if (MyApplication.isTv()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_main_tv);
        } else {
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
            setContentView(R.layout.activity_main);
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        }

        // Created here from an empty byte stream so shouldInterceptRequest always has a response
        // object to return.
        emptyResponse = new WebResourceResponse("text/html", "utf-8",
                new ByteArrayInputStream("".getBytes()));
        appContext = MainActivity.this;

        webView = findViewById(R.id.webView);

        if (!MyApplication.isTv()) {
            ptrFrame = findViewById(R.id.rotate_header_web_view_frame);

            progressBar = findViewById(R.id.progressBar);

            logoView = findViewById(R.id.logo);
            backButton = findViewById(R.id.llLeftGoBack);

            shareButton = findViewById(R.id.rightShare);
            refreshButton = findViewById(R.id.rightRefresh);
        }

        errorView = findViewById(R.id.load_error);
        tvcastView = findViewById(R.id.tvcast_vi);
        tvcastButton = findViewById(R.id.tvcast_btn);

        // Cookies are enabled before setupWebView and the first load so the start page can set
        // them.
        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        // WebView settings
        setupWebView();

        if (!MyApplication.isTv()) {
            logoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUrl("http://a.primary.example/");
                    MyApplication.trackEvent(appContext, "center_logo");
                }
            });

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleBack();
                    MyApplication.trackEvent(appContext, "left_back");
                }
            });

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                            webView.getTitle() + "，" + webView.getUrl());
                    startActivity(Intent.createChooser(shareIntent, "QQ"));
                    MyApplication.trackEvent(appContext, "right_share");
                }
            });
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (webView != null) {
                        try {
                            webView.reload();
                            spinRefresh();
                        } catch (Throwable ex) {
                        }

                    }
                    MyApplication.trackEvent(appContext, "right_refresh");
                }
            });

            tvcastButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openTvcast(isLivePage ? "live" : "video", tvcastUrl);
                    MyApplication.trackEvent(appContext, "tvcast_clicked_native_btn");
                }
            });
        }

        try {
            // Long press of 2 s on refresh clears the WebView cache and 10 s on share opens the
            // URL dialog; on the TV layout these buttons are null and any failure is dropped.
            ViewUtils.setOnLongPressListener(new Handler(), refreshButton, 2000, new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    webView.clearCache(true);
                    Toast.makeText(appContext, "缓存已清除", Toast.LENGTH_SHORT).show();
                    MyApplication.trackEvent(appContext, "clear_cache");
                    return true;
                }
            });

            ViewUtils.setOnLongPressListener(new Handler(), shareButton, 10000, new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showUrlInputDialog();
                    return true;
                }
            });
        } catch (Throwable ex) {
        }
        //WebView加载web资源

        String ch = MyApplication.getDeviceIdSecure();
        // Extra query parameters carry the app version and the device id as channel.
        String extra = "ver=" + AppUtils.getVersionName(this) + "&ch=" + ch;
        String openUrl = "";
        if (url == null || url.equals("")) {
            openUrl = "http://a.primary.example/";
        } else {
            openUrl = url;
            MainActivity.startedWithUrl = true;
        }

        Log.d("ddd", "mainActivity open url:" + openUrl);
        // Appends with "&" when a "?" appears after the first character, otherwise starts a query,
        // e.g. a URL ending "/page?a=1" becomes "/page?a=1&ver=…&ch=…".
        if (openUrl.indexOf("?") > 0) {
            openUrl = openUrl + "&" + extra;
        } else {
            openUrl = openUrl + "?" + extra;
        }
        openUrl(openUrl);

        // Messages are handled on the thread that creates this Handler, the UI thread here, so
        // senders on other threads can change views through it.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if (msg.what == UpdateChecker.MSG_UPDATE_PROMPT) {
                    try {
                        updateChecker.showUpgradeDialog();
                    } catch (Throwable ex) {
                    }

                } else if (msg.what == msgShowTvcast) {
                    enableTvcast();

                } else if (msg.what == msgCheckTvcast) {
                    showTvcastIfAllowed();

                } else if (msg.what == msgHideTvcast) {
                    hideTvcastView();

                }
                super.handleMessage(msg);
            }
        };
        // MyApplication receives the same handler, so messages it sends go through the same
        // switch.
        MyApplication.attachHandler(this.handler);

        setupInstallCallback();

        // The handler is set before checkUpdate so an upgrade prompt message can reach
        // handleMessage and call showUpgradeDialog.
        updateChecker = new UpdateChecker();
        updateChecker.setContext(appContext);
        updateChecker.setHandler(handler);
        updateChecker.checkUpdate();

        try {
            // Keeps the display on while this activity is in front, e.g. during video playback.
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Throwable ex) {
        }

        // 申请相关权限(投屏)
        if (a.b.c.b.a_2.a(this.getApplication(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
            a.b.c.a.a_2.a(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        }
    }

    @Override
    protected void onDestroy() {

        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);

            webView.clearHistory();

            try {
                ViewGroup webParent = (ViewGroup) webView.getParent();
                webParent.removeView(webView);
            } catch (Throwable ex) {
            }

            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (customViewShowing && chromeClient != null) {
                chromeClient.onHideCustomView();
                return true;
            }
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            boolean permissionDenied = false;
            for (int r : grantResults) {
                if (r != PackageManager.PERMISSION_GRANTED) {
                    permissionDenied = true;
                }
            }
            if (permissionDenied) {
                ToastUtil.showLong(appContext, "您拒绝了授权，可能会导致无法投屏");
                MyApplication.trackEvent(appContext, "tvcast_request_permission_denied");
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (webView != null) {
            webView.onResume();
        }

        Logger.debug("tvcast", "mainActivity resume, setTvCastOpened:false");
        MyApplication.setTvCastOpened(false);
    }

}
