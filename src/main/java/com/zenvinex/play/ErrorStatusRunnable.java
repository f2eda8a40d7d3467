/*
 * Runs after a playback error, showing the callback's last error text, the scan-failed view and
 * the play icon on the pause button.
 */
package com.zenvinex.play;

class ErrorStatusRunnable implements Runnable {
    final PlayerCallback playerCallback;

    ErrorStatusRunnable(PlayerCallback callback) {
        playerCallback = callback;
    }

    @Override
    public void run() {
        playerCallback.activity.showStatus(playerCallback.lastError);
        playerCallback.activity.updateScanState(true);
        playerCallback.activity.updatePauseButton("播放");
    }
}
