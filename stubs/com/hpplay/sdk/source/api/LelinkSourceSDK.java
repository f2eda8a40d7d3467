// Stand-in for the Lelink casting SDK and a TV receiver that accepts everything. It answers
// synchronously on the calling thread; no receiver is reachable from this machine, so browsing
// finds none.
package com.hpplay.sdk.source.api;

import android.util.Log;

import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LelinkSourceSDK {
    private static final LelinkSourceSDK INSTANCE = new LelinkSourceSDK();

    private IBrowseListener browseListener;
    private ILelinkPlayerListener playListener;
    private IConnectListener connectListener;
    private Map<Integer, Object> options = new HashMap<Integer, Object>();

    public static LelinkSourceSDK getInstance() {
        return INSTANCE;
    }

    public LelinkSourceSDK setBrowseResultListener(IBrowseListener listener) {
        this.browseListener = listener;
        return this;
    }

    public LelinkSourceSDK setPlayListener(ILelinkPlayerListener listener) {
        this.playListener = listener;
        return this;
    }

    public LelinkSourceSDK setConnectListener(IConnectListener listener) {
        this.connectListener = listener;
        return this;
    }

    /** Nothing to bind, so the listener hears success at once. */
    public LelinkSourceSDK setBindSdkListener(IBindSdkListener listener) {
        listener.onBindCallback(true);
        return this;
    }

    public LelinkSourceSDK setDebugMode(boolean debug) {
        return this;
    }

    public void setOption(int option, Object... values) {
        options.put(option, values[0]);
    }

    public Object getOption(int option) {
        return options.get(option);
    }

    public void startBrowse() {
        browseListener.onBrowse(1, new ArrayList<LelinkServiceInfo>());
    }

    public void connect(LelinkServiceInfo info) {
        connectListener.onConnect(info, 1);
    }

    public void startPlayMedia(LelinkPlayerInfo info) {
        Log.i("LelinkSourceSDK", "play " + info);
        playListener.onLoading();
        playListener.onStart();
    }

    public void pause() {
        playListener.onPause();
    }

    public void resume() {
        playListener.onStart();
    }

    public void seekTo(int position) {
        playListener.onSeekComplete(position);
    }

    public void stopPlay() {
        if (playListener != null) {
            playListener.onStop();
        }
    }
}
