/*
 * Reveals the play controls when run, hiding the progress seek bar when the activity's play type
 * is "live" and showing it for any other type.
 */
package com.zenvinex.play;

import android.view.View;

class ShowControlRunnable implements Runnable {
    final PlayerCallback playerCallback;

    ShowControlRunnable (PlayerCallback callback) {
        playerCallback = callback;
    }

    @Override
    public void run() {
        playerCallback.activity.findViewById(R.id.play_control).setVisibility(View.VISIBLE);
        if (playerCallback.activity.playType.equals("live")) {
            playerCallback.activity.findViewById(R.id.seekbar_progress).setVisibility(View.GONE);
        } else {
            playerCallback.activity.findViewById(R.id.seekbar_progress).setVisibility(View.VISIBLE);
        }
    }
}
