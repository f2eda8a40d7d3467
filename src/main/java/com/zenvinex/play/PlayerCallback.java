/*
 * Receives player events from the casting SDK and reflects them in the owning TVCastActivity.
 * onError maps SDK error codes to a status string kept in lastError, which ErrorStatusRunnable
 * then shows on the UI thread; screen-code errors also post the password dialog. Position updates
 * become handler message 103, and info events become toasts. Loading, start, pause and stop set
 * the activity's shared paused flag, which decides what the pause button does next.
 */
package com.zenvinex.play;

import android.os.Message;
import android.util.Log;

import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.zenvinex.play.d.util.Logger;

class PlayerCallback implements ILelinkPlayerListener {

    final TVCastActivity activity;
    /**
     * Written only by onError and read by ErrorStatusRunnable; it keeps its value until another
     * error overwrites it.
     */
    String lastError;

    PlayerCallback (TVCastActivity act) {
        activity = act;
        lastError = null;
    }

    public void onSeekComplete(int position) {
        Logger.infoForTest("TVCastActivity", "callback seek:" + position);
        Logger.debug("TVCastActivity", "ToastUtil seek完成:" + position);
    }

    public void onError(int what, int extra){
        Log.d("TVCastActivity", "onError what:" + what + " extra:" + extra);
        MyApplication.trackEventWithCodes(activity.appContext, "tvcast_onerror", what, extra);

        // Map the SDK error codes to a status message
        if (what == 210000) {
            // Extra 210002 assigns nothing, so lastError keeps an earlier error's text, or null if
            // none came before.
            if (extra == 210001) {
                lastError = "文件不存在";
            } else if (extra == 210003) {
                lastError = "IM不支持的媒体类型";
            } else if (extra == 210004) {
                lastError = "IM TV不在线";
            } else if (extra != 210002) {
                lastError = "未知";
            }
        } else if (what == 211000) {
            // Here and in the branches below, an unlisted extra also leaves lastError unchanged;
            // only an unknown what value builds a new message.
            if (extra == 211001) {
                lastError = "不支持镜像";
            } else if (extra == 211002) {
                lastError = "镜像权限拒绝";
            } else if (extra == 211004) {
                lastError = "设备不支持镜像";
            } else if (extra == 211026) {
                lastError = "请输入投屏码";
            }
        } else if (what == 211010) {
            if (extra == 211011) {
                lastError = "获取镜像端口出错";
            } else if (extra == 211012) {
                lastError = "获取镜像信息出错";
            } else if (extra == 211026) {
                lastError = "请输入投屏码";
                // The dialog is posted to the handler, so it opens after this callback returns;
                // the status text is still updated below.
                if (activity.playHandler != null) {
                    activity.playHandler.post(new PasswordDialogRunnable(this));
                }
            } else if (extra == 211027) {
                lastError = "投屏码模式不支持抢占";
            }
        } else if (what == 210010) {
            if (extra == 210012) {
                lastError = "播放无响应";
            } else if (extra == 211026) {
                lastError = "请输入投屏码";
                if (activity.playHandler != null) {
                    activity.playHandler.post(new PasswordDialogRetryRunnable(this));
                }
            } else if (extra == 22100) {
                lastError = "老乐联不支持数据透传,请升级接收端的版本！";
            } else if (extra == 211027) {
                lastError = "投屏码模式不支持抢占";
            }
        } else if (what == 210020){
            if (extra == 210012) {
                lastError = "暂停无响应";
            }
        } else if (what == 210030) {
            if (extra == 210012) {
                lastError = "退出 播放无响应";
            }
        } else if (what == 210040) {
            if (extra == 210012) {
                lastError = "恢复无响应";
            }
        } else if (what == 211005){
            if (extra == 210012) {
                lastError = "设备没有响应";
            } else if (extra == 211030) {
                lastError = "镜像被抢占";
            } else if (extra == 211031) {
                lastError = "接收端断开";
            }
        } else if (what == 211020) {
            if (extra == 211036) {
                lastError = "镜像网络断开";
            }
        } else {
            // Example: what 5 with extra 7 gives the prefix followed by 5.7.
            lastError = "未知错误: " + what + "." + extra;
        }
        // Skipped while playHandler is null; exceptions from runOnUiThread are swallowed so none
        // propagate into the SDK's callback.
        if ( activity.playHandler != null) {
            try {
                activity.runOnUiThread(new ErrorStatusRunnable(this));
            } catch (Throwable ignored) {
            }
        }
    }


    /**
     * InfoToastRunnable decides, on the handler's thread, whether the event warrants a toast.
     */
    public void onInfo(int type, int extra){
        if (activity.playHandler != null) {
            activity.playHandler.post(new InfoToastRunnable(this, type, extra));
        }
    }

    public void onInfo(int i, String s){
    }

    /**
     * Clearing paused means the next pause-button click pauses instead of resuming.
     */
    public void onLoading(){
        Logger.infoForTest("TVCastActivity", "callback loading");
        activity.paused = false;
        Logger.debug("TVCastActivity", "ToastUtil 开始加载");
    }

    public void onPositionUpdate(long dur, long pos){
        if ( activity.playHandler == null) {
            return;
        }
        // PlayHandler uses arg1 as the seek bar's max and arg2 as its progress.
        Message msg = new Message();
        msg.what = 103;
        msg.arg1 = (int) dur;
        msg.arg2 = (int) pos;
        activity.playHandler.sendMessage(msg);
    }

    public void onStart(){
        MyApplication.trackEvent(activity.appContext, "tvcast_started");
        Logger.infoForTest("TVCastActivity", "callback play");
        activity.paused = false;
        Logger.debug("TVCastActivity", "ToastUtil 正在播放...");
        activity.showStatus("正在播放...");
        // false shows the scan-ended view and hides the scan-failed one.
        activity.updateScanState(false);
        activity.updatePauseButton("暂停");
        // Show the play control buttons and progressbar
        activity.runOnUiThread(new ShowControlRunnable(this));
    }

    public void onPause(){
        // Set first so the next pause-button click resumes through startPlay.
        activity.paused = true;
        Logger.infoForTest("TVCastActivity", "callback pause");
        Logger.debug("TVCastActivity", "ToastUtil 暂停播放");
        activity.showStatus("暂停播放");
        activity.updateScanState(false);
        activity.updatePauseButton("播放");
    }

    /**
     * Unlike onStop, completion leaves paused unchanged.
     */
    public void onCompletion(){
        Logger.infoForTest("TVCastActivity", "callback completion");
        Logger.debug("TVCastActivity", "ToastUtil 播放完成");
        activity.showStatus("播放完成");
        activity.updateScanState(false);
        activity.updatePauseButton("播放");
    }

    public void onStop(){
        Logger.infoForTest("TVCastActivity", "callback stop");
        // With paused cleared, the next play click makes startPlay send the url anew instead of
        // resuming.
        activity.paused = false;
        Logger.debug("TVCastActivity", "ToastUtil 播放结束");
        activity.showStatus("播放结束");
        activity.updateScanState(false);
        activity.updatePauseButton("播放");
    }

    public void onVolumeChanged(float v) {
    }

}
