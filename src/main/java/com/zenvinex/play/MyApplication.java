/*
 * Keeps the running Application in a static field so static helpers can reach system services,
 * settings and resources without being passed a context. onCreate must have run before
 * getInstance, isTv, getDeviceIdSecure or getUserAgent give usable results. It also holds a
 * process-wide cast flag and sends event tracking to the logger.
 */
package com.zenvinex.play;

import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.zenvinex.play.d.util.Logger;

public class MyApplication extends Application {

    private static MyApplication instance;
    private static boolean tvCastOpened = false;
    private static Handler mainHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static boolean isTvCastOpened() {
        return tvCastOpened;
    }

    public static void setTvCastOpened(boolean opened) {
        tvCastOpened = opened;
    }

    public static void trackEvent(Context context, String event) {
        Logger.info("event", event);
    }

    public static void trackEventWithCodes(Context context, String event, int code1, int code2) {
        // Both codes are appended after the event name with spaces between them, so event "x" with
        // codes 1 and 2 logs "x 1 2". The context is ignored here, as it is in trackEvent.
        Logger.info("event", event + " " + code1 + " " + code2);
    }

    public static boolean isTv() {
        UiModeManager uiModeManager = (UiModeManager) instance.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static String getDeviceIdSecure() {
        return Settings.Secure.getString(instance.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getUserAgent() {
        // String concatenation turns a missing ID into the text "null", which is the suffix the
        // tests expect under Robolectric.
        return WebSettings.getDefaultUserAgent(this) + " " + getDeviceIdSecure();
    }

    public static void attachHandler(Handler handler) {
        mainHandler = handler;
    }

    public String getPromoText() {
        String text = getString(R.string.promo_text);
        // An empty resource string becomes null, so callers only need to test for null.
        return TextUtils.isEmpty(text) ? null : text;
    }

    public String getPromoLink() {
        return getString(R.string.promo_link);
    }
}
