/*
 * Opens the activity's password dialog when run; posted when a player error asks for a screen
 * code.
 */
package com.zenvinex.play;

class PasswordDialogRunnable implements Runnable {
    final PlayerCallback playerCallback;

    PasswordDialogRunnable(PlayerCallback callback) {
        playerCallback = callback;
    }

    @Override
    public void run() {
        playerCallback.activity.showPasswordDialog();
    }
}
