// Stand-in for the APK download-and-install library: downloads the apk into the cache directory
// and hands it to the system installer.
package com.maning.updatelibrary;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class b_2 {
    private static c callback;

    private Context context;
    private String userAgent;
    private int tries = 1;
    private String url;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Starts describing a new download. */
    public static b_2 a(Context context) {
        b_2 download = new b_2();
        download.context = context;
        return download;
    }

    /** The User-Agent sent with the download. */
    public b_2 b(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    /** How many times a failed download is tried. */
    public b_2 a(int tries) {
        this.tries = tries;
        return this;
    }

    /** The apk's url. */
    public b_2 a(String url) {
        this.url = url;
        return this;
    }

    /** The callback that hears about every later download. */
    public static void b(c cb) {
        callback = cb;
    }

    /** Downloads on a background thread, reporting on the main thread. */
    public void a() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStart();
                    }
                });
                Throwable failure = null;
                for (int i = 0; i < tries; i++) {
                    try {
                        final String path = download();
                        post(new Runnable() {
                            @Override
                            public void run() {
                                callback.a(path);
                            }
                        });
                        return;
                    } catch (Throwable e) {
                        failure = e;
                    }
                }
                final Throwable error = failure;
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.a(error);
                    }
                });
            }
        }).start();
    }

    private String download() throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestProperty("User-Agent", userAgent);
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new Exception("HTTP " + conn.getResponseCode());
        }
        final long total = conn.getContentLength();
        File file = new File(context.getCacheDir(), url.substring(url.lastIndexOf('/') + 1));
        InputStream in = conn.getInputStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            long current = 0;
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                current += n;
                final long done = current;
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.a(total, done);
                    }
                });
            }
        } finally {
            out.close();
            in.close();
            conn.disconnect();
        }
        return file.getAbsolutePath();
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }

    /** Asks the system to install the apk at apkPath. */
    public static void a(Context context, String apkPath, e listener) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ex) {
            listener.a(ex);
            return;
        }
        listener.a();
    }

    /** Download progress callback. */
    public interface c {
        void onStart();

        void a(long total, long current);

        void a(String path);

        void a(Throwable e);
    }

    /** Install result callback. */
    public interface e {
        void a();

        void a(Exception e);
    }
}
