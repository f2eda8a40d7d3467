// Stand-in for the Lelink casting SDK: player state listener.
package com.hpplay.sdk.source.api;

public interface ILelinkPlayerListener {
    void onSeekComplete(int position);

    void onError(int what, int extra);

    void onInfo(int what, int extra);

    void onInfo(int what, String data);

    void onLoading();

    void onPositionUpdate(long duration, long position);

    void onStart();

    void onPause();

    void onCompletion();

    void onStop();

    void onVolumeChanged(float percent);
}
