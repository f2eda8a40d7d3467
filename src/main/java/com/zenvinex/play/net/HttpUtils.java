/*
 * Fetches HTTP resources with HttpURLConnection. fetchBitmap decodes an image, and requestString,
 * which getString wraps, returns a UTF-8 body read by readStream. Both release their stream and
 * connection in finally blocks and report failure by returning null instead of throwing. The user
 * agent set by setUserAgent is static, so it applies to all later requestString calls from any
 * caller.
 */
package com.zenvinex.play.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Net http util
 */
public class HttpUtils {

    private static String userAgent = null;


    /**
     * Fetch a picture in the network
     */
    public static Bitmap fetchBitmap(String urlStr) {
        URL url;
        try {
            url = new URL(urlStr);

            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            // Short limits: 300 ms to connect and 1.5 s per read. A timeout is caught below, and
            // null is returned.
            urlConn.setConnectTimeout(300);
            urlConn.setReadTimeout(1500);

            urlConn.setDoInput(true);
            urlConn.connect();

            InputStream stream = urlConn.getInputStream();
            try {
                // decodeStream gives null when the bytes are not a decodable image, so callers see
                // null for that as well as for network errors.
                return BitmapFactory.decodeStream(stream);
            } finally {
                stream.close();
                urlConn.disconnect();
            }
        } catch (Throwable t) {
            Log.d("ddd", "load pic error: " + t.toString());
            t.printStackTrace();
            return null;
        }
    }


    private static String readStream(InputStream stream, String encoding) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Reads in 1024-byte chunks until end of stream, then decodes all bytes at once, so
        // multibyte characters split across chunks stay intact.
        byte[] buf = new byte[1024];
        int count;
        if (stream != null) {
            try {
                while ((count = stream.read(buf)) != -1) {
                    baos.write(buf, 0, count);
                }
                return new String(baos.toByteArray(), encoding);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached for a null stream or a read error.
        return null;
    }


    public static String requestString(String url,
                                       Integer reqTimeout,
                                       Integer readTimeout) {
        String result = null;
        URL reqURL;
        HttpURLConnection urlConnection = null;
        InputStream stream = null;
        try {
            reqURL = new URL(url);
            // The protocol check is case-insensitive; https gets an HttpsURLConnection.
            if (reqURL.getProtocol().toLowerCase().equals("https")) {
                urlConnection = (HttpsURLConnection) reqURL.openConnection();
            } else if (reqURL.getProtocol().toLowerCase().equals("http")) {
                urlConnection = (HttpURLConnection) reqURL.openConnection();
            }
            if (userAgent != null) {
                urlConnection.setRequestProperty("User-Agent", userAgent);
            }
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(30000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            int responseCode = urlConnection.getResponseCode();
            // Any status other than 200, such as 204 or 404, leaves result null.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                stream = urlConnection.getInputStream();
                System.out.println();
                result = readStream(stream, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return result;
    }

    public static String getString(String url) {
        return requestString(url, 10000, 30000);
    }

    public static void setUserAgent(String userAgent) {
        HttpUtils.userAgent = userAgent;
    }

}
