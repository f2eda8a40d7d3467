/*
 * Turns a player info event into a short toast when run, only for one event code combined with
 * either of two extra codes.
 */
package com.zenvinex.play;

import android.widget.Toast;

class InfoToastRunnable implements Runnable {
    final PlayerCallback playerCallback;
    final int what, extra;

    InfoToastRunnable (PlayerCallback callback, int what, int extra) {
        playerCallback = callback;
        this.what = what;
        this.extra = extra;
    }

    @Override
    public void run() {
        String msg;
        if (what == 300005) {
            if (extra == 300007) {
                msg = "镜像恢复";
            } else if (extra == 300006) {
                msg = "镜像暂停";
            } else {
                // Any other extra under this event shows nothing.
                return;
            }
            Toast.makeText(playerCallback.activity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
