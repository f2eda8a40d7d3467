/*
 * Shows one toast at a time from any thread. showShort and showLong post to the main looper,
 * cancel the previous toast, create the new one and store it in the shared toast field, and then
 * showWithContextPatch displays it. On API level 25 it first swaps the toast view's mContext by
 * reflection for a ToastContext. That context's window manager logs instead of throwing when
 * addView fails, so a toast whose window cannot be added doesn't crash the app.
 */
package com.zenvinex.play.d.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Region;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;

/**
 * 处理Android版本兼容的类
 */
public final class ToastUtil {

    /**
     * 全局单例Handler
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 当前的Toast
     */
    private static Toast toast = null;

    /**
     * 取消一个Toast
     */
    public static void cancel() {
        // Runs on the caller's thread, unlike the show methods, and only acts on the most recently
        // created toast.
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * 显示一个短时间的Toast
     */
    public static void showShort(final Context context, final CharSequence text) {
        handler.post(new Runnable() {
            @Override
            @SuppressLint("ShowToast")
            public void run() {
                // Cancelling first keeps quick successive calls from queuing toasts; toast is
                // replaced only on the main thread.
                cancel();
                toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                showWithContextPatch(context);
            }
        });
    }
    
    private static void showWithContextPatch(final Context context) {
        // The patch is limited to this one API level. Any reflection failure is logged, and the
        // toast still shows unmodified.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            try {
                final Field mContext = View.class.getDeclaredField("mContext");
                mContext.setAccessible(true);
                mContext.set(toast.getView(), new ToastContext(context));
            } catch (Throwable e) {
                Logger.error("ToastUtil", e);
            }
        }
        toast.show();
    }

    /**
     * 显示一个长时间的Toast
     */
    public static void showLong(final Context context, final CharSequence text) {
        handler.post(new Runnable() {
            @Override
            @SuppressLint("ShowToast")
            public void run() {
                cancel();
                toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
                showWithContextPatch(context);
            }
        });
    }

    /**
     * 包装WindowManager，吞掉addView时的异常
     */
    private static final class ToastContext extends ContextWrapper {

        ToastContext(Context base) {
            super(base);
        }

        @Override
        public Context getApplicationContext() {
            // Returning itself keeps code that asks for the application context on this wrapper,
            // so it still gets the wrapped window manager.
            return this;
        }

        @Override
        public Object getSystemService(final String name) {
            // Only the window service is wrapped; every other service comes from the base context.
            if (Context.WINDOW_SERVICE.equals(name))
                return new WindowManagerWrapper((WindowManager) getBaseContext().getSystemService(name));
            return super.getSystemService(name);
        }

        private static final class WindowManagerWrapper implements WindowManager {

            private final WindowManager target;

            private WindowManagerWrapper(WindowManager target) {
                this.target = target;
            }

            @Override
            public Display getDefaultDisplay() {
                return target.getDefaultDisplay();
            }

            @Override
            public void removeViewImmediate(View view) {
                target.removeViewImmediate(view);
            }

            @Override
            public void addView(View view, ViewGroup.LayoutParams params) {
                // Any Throwable from adding the toast window is logged and dropped; every other
                // method forwards unchanged to target.
                try {
                    target.addView(view, params);
                } catch (Throwable throwable) {
                    Logger.error("ToastUtil", throwable);
                }
            }

            @Override
            public void updateViewLayout(View view, ViewGroup.LayoutParams params) {
                target.updateViewLayout(view, params);
            }

            @Override
            public void removeView(View view) {
                target.removeView(view);
            }

            @Override
            public void requestAppKeyboardShortcuts(KeyboardShortcutsReceiver receiver, int deviceId) {
                target.requestAppKeyboardShortcuts(receiver, deviceId);
            }

            @Override
            public Region getCurrentImeTouchRegion() {
                return target.getCurrentImeTouchRegion();
            }
        }
    }
}
