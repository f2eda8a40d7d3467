/*
 * Drives MainActivity under Robolectric from its launch intent and checks what it loads and how it
 * reacts to title-bar input, the back key, gestures, page and error callbacks, media requests,
 * fullscreen video, upgrades and permissions. client and chrome return the callbacks the activity
 * installed on the shadowed web view, so tests call them directly to simulate page events. Time is
 * advanced by hand through idle, idleFor and frames. A local HTTP server answers the update check
 * and the download. Static flags are reset before each test because they outlive the activity.
 */
package com.zenvinex.play;

import static android.os.Looper.getMainLooper;
import static android.view.MotionEvent.*;
import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.*;
import android.webkit.*;
import android.widget.*;
import com.sun.net.httpserver.HttpServer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.security.Permission;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * HOME is what the activity is expected to load at start: SITE plus a ver and ch query.
     */
    static final String SITE = "http://a.primary.example/";
    static final String HOME = SITE + "?ver=1.0&ch=null";
    ActivityController<MainActivity> controller;
    MainActivity activity;
    WebView web;
    HttpServer server;
    /**
     * Volatile because the server thread reads it while the test thread replaces it in serve.
     */
    volatile String json;
    /**
     * A concurrent list, because request paths are added from the server's handler thread and read
     * on the test thread.
     */
    final List<String> served = new CopyOnWriteArrayList<>();

    @Before
    public void resetStatics() throws Exception {
        // These static fields survive between tests in the same JVM, so each is reached by
        // reflection and set to false. A renamed field makes getDeclaredField throw and fails
        // every test.
        for (String name : new String[]{"startedWithUrl", "exitPending", "clearHistoryPending",
                "tvcastVisible", "tvcastAllowed", "tvcastHideScheduled"}) {
            Field f = MainActivity.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, false);
        }
        MyApplication.setTvCastOpened(false);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    void start(String url) {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (url != null) {
            intent.putExtra("url", url);
        }
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        web = activity.findViewById(R.id.webView);
        // Consumes the intent queued during setup, so later started() calls return only intents
        // the test itself triggers.
        started(); // the READ_PHONE_STATE request
    }

    WebViewClient client() {
        return shadowOf(web).getWebViewClient();
    }

    WebChromeClient chrome() {
        return shadowOf(web).getWebChromeClient();
    }

    String url() {
        return shadowOf(web).getLastLoadedUrl();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    void back() {
        // Calls onKeyDown directly instead of dispatching, so only the activity's own back
        // handling is exercised.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    int shown(int id) {
        return activity.findViewById(id).getVisibility();
    }

    Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    String toast() {
        // Idles first so toasts posted to the main looper are shown, then resets so the next call
        // sees only newer toasts. It returns null when no toast was shown.
        idle();
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            // Each step advances the clock 16 ms, about one display frame, and runs a single
            // queued task, so scroller animations progress step by step; frames(100) covers 1.6 s.
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            shadowOf(getMainLooper()).runOneTask();
        }
    }

    static void touch(View v, int action, int y) {
        long t = SystemClock.uptimeMillis();
        // x is fixed at 50 and only y varies, which is all the press and pull gestures need.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50, y, 0));
    }

    void enterUrl(String text) {
        // A press on the share button with no release, held for 10 s of looper time, is expected
        // to open the URL entry dialog. The typed text is then submitted through its positive
        // button.
        touch(activity.findViewById(R.id.rightShare), ACTION_DOWN, 10);
        idleFor(10000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    void assertCast(String url, String type) {
        Intent intent = started();
        assertEquals(TVCastActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url"));
        assertEquals(type, intent.getStringExtra("type"));
    }

    @Test
    public void job1_opensHomePageAtStart() {
        start(null);
        assertEquals(HOME, url());
        assertEquals(WebSettings.getDefaultUserAgent(activity) + " null", web.getSettings().getUserAgentString());
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getSettings().getMixedContentMode());
    }

    @Test
    public void job2_titleBar() {
        start(null);
        shadowOf(web).setCanGoBack(true);
        click(R.id.llLeftGoBack);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        click(R.id.logo);
        assertEquals(SITE, url());
        click(R.id.rightShare);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The expected share text is SITE twice, joined by a full-width comma.
        assertEquals(SITE + "，" + SITE, share.getStringExtra(Intent.EXTRA_TEXT));
        click(R.id.rightRefresh);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // 400 ms of looper time after refresh lets the refresh icon start rotating, so its angle
        // is above zero.
        idleFor(400);
        assertTrue(activity.findViewById(R.id.refresh).getRotation() > 0);
    }

    /**
     * The back key is expected to step through web history, then go from the started URL to SITE,
     * then show a toast, then exit. SecurityManager is deprecated for removal, hence the
     * suppression.
     */
    @Test
    @SuppressWarnings("removal")
    public void backKey_historyThenStartedUrlGoesHomeThenToastThenExit() {
        start("http://b.example/v?id=1");
        // The started URL already has a query, so the parameters are expected to be added with &
        // instead of ?.
        assertEquals("http://b.example/v?id=1&ver=1.0&ch=null", url());
        shadowOf(web).setCanGoBack(true);
        back();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        back();
        assertEquals(SITE, url());
        // Reporting the visit to SITE is what lets the activity clear its history, which the next
        // assert checks.
        client().doUpdateVisitedHistory(web, SITE, false);
        assertTrue(shadowOf(web).wasClearHistoryCalled());
        back();
        assertEquals("再点一次返回键关闭APP", toast());
        // System.exit is turned into a SecurityException that carries the status, so the exit path
        // can be asserted without ending the test JVM. checkPermission is overridden to allow
        // everything else, and the manager is removed in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            assertEquals("exit 0", assertThrows(SecurityException.class, this::back).getMessage());
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    public void job3_holdRefreshClearsCacheAndHoldShareOpensUrlEntry() {
        start(null);
        touch(activity.findViewById(R.id.rightRefresh), ACTION_DOWN, 10);
        // A cancel before 2 s must abort the long press, so no toast is shown and the cache is not
        // cleared.
        touch(activity.findViewById(R.id.rightRefresh), ACTION_CANCEL, 10);
        idleFor(2000);
        assertNull(toast());
        touch(activity.findViewById(R.id.rightRefresh), ACTION_DOWN, 10);
        idleFor(2000);
        assertEquals("缓存已清除", toast());
        assertTrue(shadowOf(web).wasClearCacheCalled());
        enterUrl("https://b.example/");
        assertEquals("https://b.example/", url());
    }

    @Test
    public void urlEntry_rejectsEmptyAndNonHttp() {
        start(null);
        // Both an empty string and a non-http scheme must be refused with a toast and leave the
        // page unchanged.
        for (String bad : new String[]{"", "ftp://b.example/"}) {
            enterUrl(bad);
            assertEquals("输入有误", toast());
            assertEquals(HOME, url());
        }
        enterUrl("http://b.example/");
        assertEquals("http://b.example/", url());
    }

    @Test
    public void job4_pullDownReloadsAndHeaderClosesWhenPageFinishes() {
        start(null);
        PtrClassicFrameLayout frame = activity.findViewById(R.id.rotate_header_web_view_frame);
        touch(frame, ACTION_DOWN, 10);
        // Moves from y 40 to 1000 in 30 px steps, 33 moves in all, so the frame sees a pull long
        // enough to refresh on release.
        for (int y = 40; y <= 1000; y += 30) {
            touch(frame, ACTION_MOVE, y);
        }
        touch(frame, ACTION_UP, 1000);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertTrue(frame.isRefreshing());
        // 100 frames (1.6 s) let the header settle with the content still pushed down. The page
        // finishing should then close the header within 200 more frames.
        frames(100);
        assertTrue(frame.getContentView().getTop() > 0);
        client().onPageFinished(web, HOME);
        frames(200);
        assertFalse(frame.isRefreshing());
        assertEquals(0, frame.getContentView().getTop());
    }

    @Test
    public void job5_pageEvents() {
        start(null);
        ProgressBar bar = activity.findViewById(R.id.progressBar);
        client().onPageFinished(web, HOME);
        idleFor(300);
        assertEquals(INVISIBLE, bar.getVisibility());
        // Starting a page shows the bar again. The progress is read after 2 s of looper time so
        // any animated update has finished.
        client().onPageStarted(web, SITE + "v/1.html", null);
        assertEquals(VISIBLE, bar.getVisibility());
        chrome().onProgressChanged(web, 60);
        idleFor(2000);
        assertEquals(60, bar.getProgress());
        // A URL ending in .apk that starts loading is expected to be handed to an ACTION_VIEW
        // intent instead of being rendered.
        client().onPageStarted(web, SITE + "app.apk", null);
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(SITE + "app.apk", view.getDataString());
        boolean[] cancelled = {false};
        // The handler subclass records cancel and the SslError is null, so the test checks that
        // the error is cancelled without looking at its details.
        client().onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
        // JsResult's receiver does nothing. getResult being true after onJsAlert shows the alert
        // was confirmed once the message had been toasted.
        JsResult result = new JsResult(r -> {
        });
        assertTrue(chrome().onJsAlert(web, SITE, "你好", result));
        assertEquals("你好", toast());
        assertTrue(result.getResult());
    }

    @Test
    public void interceptedRequests_openCastVideoOrPass() throws Exception {
        start(null);
        WebViewClient c = client();
        String page = SITE + "v/1.html";
        // A command55/open/ path is expected to launch the rest of the path as an ACTION_VIEW URI
        // and answer with an empty body, so read returns -1 at once.
        assertEquals(-1, c.shouldInterceptRequest(web, SITE + "command55/open/market://details?id=x").getData().read());
        Intent open = started();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("market://details?id=x", open.getDataString());
        assertNotNull(c.shouldInterceptRequest(web, SITE + "command55/tvcastLive"));
        assertCast(null, "live");
        // Pause and resume between casts, since job6 shows that a second cast without a resume
        // starts nothing.
        controller.pause().resume();
        assertNotNull(c.shouldInterceptRequest(web, SITE + "command55/tvcastVideo"));
        assertCast(null, "video");
        controller.pause().resume();
        // Each onPageStarted resets the detected video, so the cast button stays hidden until a
        // new media request arrives.
        c.onPageStarted(web, page, null);
        assertNull(c.shouldInterceptRequest(web, "http://cdn.example/1.flv"));
        idle();
        assertEquals(VISIBLE, shown(R.id.tvcast_vi));
        c.onPageStarted(web, page, null);
        assertEquals(GONE, shown(R.id.tvcast_vi));
        assertNull(c.shouldInterceptRequest(web, "http://cdn.example/1.mp4"));
        idle();
        assertEquals(VISIBLE, shown(R.id.tvcast_vi));
        click(R.id.tvcast_btn);
        assertCast("http://cdn.example/1.mp4", "video");
        c.onPageStarted(web, page, null);
        // Media from that other host and a script request are expected to leave the button hidden
        // and start nothing.
        assertNull(c.shouldInterceptRequest(web, "http://p.data.cctv/1.mp4"));
        assertNull(c.shouldInterceptRequest(web, SITE + "app.js"));
        idle();
        assertEquals(GONE, shown(R.id.tvcast_vi));
        assertNull(started());
    }

    @Test
    public void loadErrors_showErrorViewAndFallBackToBackup() {
        start(null);
        WebViewClient c = client();
        // -8 for SITE leaves the error view hidden. -6 for another URL shows it and keeps HOME. -6
        // for SITE then switches to the backup site. In a fresh start, -2 shows the error view
        // without switching.
        c.onReceivedError(web, -8, "timeout", SITE);
        assertEquals(GONE, shown(R.id.load_error));
        c.onReceivedError(web, -6, "refused", "http://b.example/");
        assertEquals(VISIBLE, shown(R.id.load_error));
        assertEquals(GONE, shown(R.id.rotate_header_web_view_frame));
        assertEquals(HOME, url());
        c.onReceivedError(web, -6, "refused", SITE);
        // Unlike HOME, the backup URL carries empty ver and ch values.
        assertEquals("https://m.backup.example/?from=android&fallover=1&ver=&ch=", url());
        start(null);
        client().onReceivedError(web, -2, "host lookup", SITE);
        assertEquals(VISIBLE, shown(R.id.load_error));
        assertEquals(HOME, url());
    }

    @Test
    public void job6_castButton() {
        start(null);
        // On an lplay- page, the .m3u8 request below is expected to count as live video.
        client().onPageStarted(web, SITE + "lplay-1.html", null);
        String video = "http://cdn.example/live/1.m3u8";
        assertNull(client().shouldInterceptRequest(web, video));
        idle();
        assertEquals(VISIBLE, shown(R.id.tvcast_vi));
        click(R.id.tvcast_btn);
        assertCast(video, "live");
        // A second click before a pause and resume starts nothing; after a resume the same button
        // casts again.
        click(R.id.tvcast_btn);
        assertNull(started());
        controller.pause().resume();
        click(R.id.tvcast_btn);
        assertCast(video, "live");
        // The button hides after 3 s without input, and a touch anywhere on the window shows it
        // again for another 3 s.
        idleFor(3000);
        assertEquals(GONE, shown(R.id.tvcast_vi));
        touch(activity.getWindow().getDecorView(), ACTION_UP, 10);
        idle();
        assertEquals(VISIBLE, shown(R.id.tvcast_vi));
        idleFor(3000);
        assertEquals(GONE, shown(R.id.tvcast_vi));
    }

    @Test
    public void job7_fullscreenVideoAndRotation() {
        start(null);
        View video = new View(activity);
        boolean[] hidden = {false};
        // Showing the custom view should put it on the decor view, hide the web view and set
        // FLAG_FULLSCREEN. The back key then undoes all three, calls the hidden callback and shows
        // no exit toast.
        chrome().onShowCustomView(video, () -> hidden[0] = true);
        assertSame(activity.getWindow().getDecorView(), video.getParent());
        assertEquals(GONE, web.getVisibility());
        int fullscreen = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        assertNotEquals(0, activity.getWindow().getAttributes().flags & fullscreen);
        back();
        assertNull(video.getParent());
        assertEquals(VISIBLE, web.getVisibility());
        assertTrue(hidden[0]);
        assertEquals(0, activity.getWindow().getAttributes().flags & fullscreen);
        assertNull(toast());
        // Changing to landscape and then to portrait is expected to make the page click its
        // fullscreen button through evaluated JavaScript.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        idle();
        assertEquals("$(\".txp_btn_fullscreen\").click()", shadowOf(web).getLastEvaluatedJavascript());
    }

    void serve(int code, int minCode) throws Exception {
        json = "{\"code\":" + code + ",\"minCode\":" + minCode + ",\"ver\":\"1.1\",\"msg\":\"修复了问题\","
                + "\"apk\":\"http://update.example/play-1.1.apk\"}";
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            served.add(path);
            byte[] body = (path.endsWith(".json") ? json : "apk").getBytes("UTF-8");
            ex.sendResponseHeaders(path.endsWith("xyz.apk") ? 404 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
    }

    <T> T await(Supplier<T> check) throws InterruptedException {
        // Polls up to 200 times with 25 ms sleeps, about 5 s in all. It idles the main looper each
        // time so results posted from background threads are delivered, and returns the first
        // non-null value.
        for (int i = 0; i < 200; i++) {
            idle();
            T value = check.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    Dialog awaitDialog() throws InterruptedException {
        return await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() ? d : null;
        });
    }

    static String text(Dialog d, int id) {
        View v = d.findViewById(id);
        // A view that is not visible reads as null, which is how tests check that a button was
        // removed.
        return v.getVisibility() == VISIBLE ? ((TextView) v).getText().toString() : null;
    }

    @Test
    public void job8_upgradeDialogDownloadsAndInstalls() throws Exception {
        // Code 2 with minCode 0 is expected to offer an optional upgrade. The next test shows that
        // code 1 gives no prompt and minCode 1 makes the upgrade forced.
        serve(2, 0);
        start(null);
        Dialog dialog = awaitDialog();
        assertEquals("修复了问题", text(dialog, R.id.message));
        assertEquals("1.1", text(dialog, R.id.version));
        assertEquals("下次再说", text(dialog, R.id.negativeButton));
        assertEquals("现在更新", text(dialog, R.id.positiveButton));
        dialog.findViewById(R.id.positiveButton).performClick();
        assertFalse(dialog.isShowing());
        // The download runs off the main thread, so the install intent is awaited. It must be an
        // ACTION_VIEW of the package-archive type that points at the downloaded file.
        Intent install = await(this::started);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("/play-1.1.apk"));
        assertTrue(ShadowToast.showedToast("正在下载..."));
        assertEquals("准备安装程序", toast());
        idleFor(500);
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
    }

    @Test
    public void update_noPromptUnlessNewer_forcedAtMinCode_channelApk_failureToast() throws Exception {
        serve(1, 0);
        start(null);
        // Waits until the update JSON has been requested, then gives the response 300 ms to be
        // handled before checking that no dialog appeared.
        await(() -> served.isEmpty() ? null : served);
        Thread.sleep(300);
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        serve(2, 1);
        Bundle meta = new Bundle();
        // Channel metadata xyz is expected to turn the download name into play-xyz.apk, which the
        // server answers with a 404.
        meta.putString("channel", "xyz");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.zenvinex.play").applicationInfo.metaData = meta;
        start(null);
        Dialog dialog = awaitDialog();
        assertNull(text(dialog, R.id.negativeButton));
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.positiveButton).performClick();
        Dialog download = awaitDialog();
        // Confirming a forced upgrade replaces the prompt with a separate, non-cancelable download
        // dialog whose only button exits the app.
        assertNotSame(dialog, download);
        assertFalse(shadowOf(download).isCancelable());
        assertEquals("退出App", text(download, R.id.positiveButton));
        await(() -> ShadowToast.showedToast("下载失败:HTTP 404") ? true : null);
        assertTrue(served.contains("/play-xyz.apk"));
        assertNull(started());
    }

    @Test
    public void job9_tvIsLandscapeWithoutTitleBarOrCastButton() {
        UiModeManager ui = (UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE);
        // The UI mode is set before start so onCreate sees a TV: landscape orientation, no title
        // bar, and media requests never show the cast button.
        shadowOf(ui).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        start(null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertNull(activity.findViewById(R.id.titleBar));
        assertEquals(HOME, url());
        assertNull(client().shouldInterceptRequest(web, "http://cdn.example/1.m3u8"));
        idle();
        assertEquals(GONE, shown(R.id.tvcast_vi));
    }

    @Test
    public void job10_refusingPhoneStateShowsToast() {
        start(null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(toast());
        // A grant shows nothing; only a denial shows the toast.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("您拒绝了授权，可能会导致无法投屏", toast());
    }
}
