/*
 * Checks a remote update service and walks the user through upgrading. Callers set the context and
 * handler, then call checkUpdate. On a background thread it fetches JSON and stores it in
 * updateInfo. When the JSON's "code" exceeds the installed version code, it sends
 * MSG_UPDATE_PROMPT to the handler. The handler's side then calls showUpgradeDialog, which reads
 * updateInfo, so it must run after that message. A forced update hides the dismiss button. On
 * confirm it also shows a non-cancelable download dialog whose only button exits the process.
 */
package com.zenvinex.play.net;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import b.a.a.a.g;

import com.zenvinex.play.MyApplication;
import com.zenvinex.play.R;
import com.zenvinex.play.widget.CustomDialog;

import org.json.JSONObject;

/**
 * 自动更新
 */
public class UpdateChecker {
    /**
     * Message "what" value sent to the caller's handler when a newer version is reported.
     */
    public static int MSG_UPDATE_PROMPT = 100001;

    private String channel;
    private JSONObject updateInfo;
    private Context context;
    private Handler handler;

    /**
     * Swaps the last dash-separated part of the file name for the channel:
     * "a/b/app-1.2-release.apk" with channel "xyz" becomes "a/b/app-1.2-xyz.apk". A name with no
     * dash keeps its whole stem, so "a/app.apk" becomes "a/app-xyz.apk".
     */
    private String buildApkUrl(String url) {
        StringBuilder pathBuilder = new StringBuilder();
        String[] dirs = url.split("/");
        int i = 0;
        for (i = 0; i < dirs.length - 1; i++) {
            pathBuilder.append(dirs[i] + "/");
        }

        StringBuilder fileNameBuilder = new StringBuilder();
        // replace removes every ".apk" occurrence in the name, not only the suffix.
        String fileName = dirs[dirs.length - 1].replace(".apk", "");
        String[] fileNameDirs = fileName.split("-");
        if (fileNameDirs.length > 1) {
            for (i = 0; i < fileNameDirs.length - 1; i++) {
                fileNameBuilder.append(fileNameDirs[i] + "-");
            }
        } else {
            fileNameBuilder.append(fileNameDirs[0] + "-");
        }

        fileNameBuilder.append(channel + ".apk");
        pathBuilder.append(fileNameBuilder.toString());
        return pathBuilder.toString();
    }

    private void compareVersionAndNotify() {
        final int localVer = AppUtils.getVersionCode(context);
        try {
            // A missing or non-integer "code" throws and is caught, so no prompt is sent.
            int newVer = updateInfo.getInt("code");
            System.out.println("-------------------------------------------");
            System.out.println("localVer: " + localVer + ", newVer: " + newVer);
            if (localVer < newVer) {
                String apk = updateInfo.getString("apk");
                System.out.println("APK download URL: " + apk);
                handler.sendEmptyMessage(MSG_UPDATE_PROMPT);
            }

        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public UpdateChecker setContext(Context context) {
        this.context = context;
        return this;
    }

    public UpdateChecker setHandler(Handler handler) {
        this.handler = handler;
        return this;
    }

    public boolean isForceUpdate() {
        boolean isForceUpdate = false;

        try {
            int minCode = updateInfo.getInt("minCode");
            int curVer = AppUtils.getVersionCode(context);
            // Forced when minCode is positive and the installed code does not exceed it. With
            // minCode 12, versions 12 and below are forced; minCode 0 or a missing key never
            // forces.
            if (minCode > 0 && minCode >= curVer) {
                isForceUpdate = true;
            }
        } catch (Throwable ignored) {
        }

        return isForceUpdate;
    }

    /**
     * 版本升级提示
     */
    public void showUpgradeDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setLayout(R.layout.dialog_upgrade);
        builder.setTitle("版本更新提醒");

        try {
            String msg = updateInfo.getString("msg");
            String ver = updateInfo.getString("ver");
            System.out.println("Msg:::: " + msg);
            builder.setMessage(msg);
            builder.setVersion(ver);

        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        // Forced updates drop the negative button and cannot be cancelled, so the only way out is
        // the positive button.
        if (isForceUpdate()) {
            builder.setCancelable(false);
            builder.setTitle("版本更新提醒!");
        } else {
            builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            });
        }
        builder.setPositiveButton("现在更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                // Forced updates keep the user on a blocking dialog while the download runs.
                if (isForceUpdate()) {//如果是强制升级，则显示下载对话框
                    showDownloadDialog();
                }
                try {
                    String url = updateInfo.getString("apk");
                    // Without a channel, the server's apk URL is used as given.
                    if (channel != null) {
                        url = buildApkUrl(url);
                    }
                    com.maning.updatelibrary.b_2.a(context).b(MyApplication.getDeviceIdSecure()).a(3).a(url).a();
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
        });

        Dialog noticeDialog = builder.create();
        noticeDialog.show();

        System.out.println("noticeDialog: " + noticeDialog);
    }

    public void showDownloadDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setLayout(R.layout.dialog);
        builder.setTitle("正在下载..");
        builder.setMessage("稍后请按提示安装。\n如果没有安装成功，请重启App再试一次");
        builder.setCancelable(false);

        builder.setPositiveButton("退出App", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Ends the whole process rather than just closing the dialog.
                System.exit(0);
            }
        });

        Dialog downloadDialog = builder.create();
        downloadDialog.show();
    }

    public void checkUpdate() {
        // Channel is read on the calling thread; the request URL and buildApkUrl both use this
        // value.
        channel = g.b(context.getApplicationContext());
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpUtils.setUserAgent(MyApplication.getDeviceIdSecure());
                    // The random mt value makes each request URL unique.
                    String api = "http://update.example/check.json?ver=" + AppUtils.getVersionName(context) + "&code=" + AppUtils.getVersionCode(context) + "&ch=" + channel + "&mt=" + Math.random();
                    String json = HttpUtils.getString(api);
                    System.out.println("-------------------------------------------");
                    System.out.println("api: " + api);
                    System.out.println("" + json);
                    // An empty or failed response leaves updateInfo unchanged and sends nothing.
                    if (json != null && !json.equals("")) {
                        try {
                            updateInfo = new JSONObject(json);
                            compareVersionAndNotify();
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }).start();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
