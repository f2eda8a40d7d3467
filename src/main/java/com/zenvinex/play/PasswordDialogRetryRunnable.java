/*
 * Posted when a play request asks for a screen code, to open the password dialog again.
 */
package com.zenvinex.play;

class PasswordDialogRetryRunnable implements Runnable {
    final PlayerCallback playerCallback;

    PasswordDialogRetryRunnable(PlayerCallback callback) {
        playerCallback = callback;
    }

    @Override
    public void run() {
        playerCallback.activity.showPasswordDialog();
    }
}
