/*
 * Casts a url received in the starting intent to a device found on the local network through the
 * casting SDK. onCreate reads the url and type, registers the SDK listeners, builds the views,
 * registers a network receiver and begins browsing. SDK callbacks hand their data to PlayHandler
 * as messages: 100 carries a device list, 101 a disconnect text, 102 a connected device and 103 a
 * playback position. Picking a device connects to it, a successful connect starts playback, and
 * the paused flag, shared with PlayerCallback, decides whether startPlay resumes or starts anew.
 */
package com.zenvinex.play;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hpplay.sdk.source.api.IBindSdkListener;
import com.hpplay.sdk.source.api.IConnectListener;
import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.api.IRelevantInfoListener;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.api.LelinkSourceSDK;
import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.zenvinex.play.d.browse.DeviceAdapter;
import com.zenvinex.play.d.util.Logger;
import com.zenvinex.play.d.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TVCastActivity extends Activity implements View.OnClickListener {

    /**
     * Value of the intent's "type" extra; ShowControlRunnable compares it with "live".
     */
    String playType;
    /**
     * Application context used for tracking, toasts and the density in dp2px; set in onCreate
     * before initViews, which needs it.
     */
    Context appContext;
    /**
     * Created in onCreate after the SDK listeners are registered; callbacks check it for null
     * before sending, so events arriving earlier are dropped.
     */
    PlayHandler playHandler;
    /**
     * Display height in pixels, read once in onCreate and used to size the device list.
     */
    private int screenHeight;
    /**
     * The activity itself, kept so the browse listener's anonymous class can pass it on.
     */
    private Activity activity;
    private TextView helpText;
    private TextView statusText;
    private TextView noteHead;
    private TextView noteText;
    private RecyclerView browseList;
    private DeviceAdapter deviceAdapter;
    private ImageView logoView;
    private LinearLayout backButton;
    private SeekBar seekBar;
    private Button pauseButton;
    private Button helpLinkButton;
    private WifiStateReceiver wifiReceiver;
    /**
     * Url from the intent's "url" extra, sent to the device by startPlay.
     */
    private String playUrl;

    private boolean connected;
    /**
     * While set, startPlay resumes instead of sending a new play request; a successful connect
     * clears it before playing.
     */
    boolean paused = false;
    /**
     * Device the user picked, replaced by the one the connect listener reports; startPlay shows a
     * toast and does nothing while it is null.
     */
    private LelinkServiceInfo selectedService;
    /**
     * Screen code entered in the password dialog; when non-empty it is attached to every later new
     * play request.
     */
    private String password = null;

    /**
     * While true, an empty browse result is ignored once and this flag is cleared; every later
     * empty result reports that no device was found.
     */
    private Boolean firstScanPending = true;
    /**
     * Set once the first not-found event is tracked, so that event is tracked only once; it also
     * lets later browse results update the scan views.
     */
    private Boolean notFoundShown = false;
    /**
     * Set once the scan-ended status is shown, so that status and its event appear only for the
     * first non-empty list.
     */
    private Boolean scanEndedShown = false;


    /**
     * Converts dp to pixels by the screen density, rounding half up: 122 dp at density 2.0 gives
     * (int)(244 + 0.5) = 244; 5 dp at 1.5 gives (int)(7.5 + 0.5) = 8.
     */
    private int dp2px(int dp) {
        final float scale = appContext.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Hides the scanning view and shows either the scan-failed view (true) or the scan-ended view
     * (false); any exception, such as from a missing view, is swallowed.
     */
    void updateScanState (Boolean notFound) {
        try {
            findViewById(R.id.tv_scaning).setVisibility(View.GONE);
            if (notFound) {
                findViewById(R.id.tv_scan_ended).setVisibility(View.GONE);
                findViewById(R.id.tv_scan_failed).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.tv_scan_failed).setVisibility(View.GONE);
                findViewById(R.id.tv_scan_ended).setVisibility(View.VISIBLE);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Only the exact text "暂停" shows the pause icon; any other text, such as "播放", shows the play
     * icon. The text itself is never displayed.
     */
    void updatePauseButton(String text) {
        if (text.equals("暂停")) {
            pauseButton.setBackgroundResource(R.drawable.pause);
        } else {
            pauseButton.setBackgroundResource(R.drawable.play);
        }
    }

    private void updateBrowseList(List<LelinkServiceInfo> devices) {
        deviceAdapter.setDevices(devices);
    }

    /**
     * Exceptions are swallowed, so a call made before initViews has set statusText is dropped
     * rather than thrown.
     */
    final void showStatus(String info) {
        try {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(info);
        } catch (Throwable ignored) {}
    }

    /**
     * Holds the activity weakly so the registered receiver does not keep a finished activity
     * reachable; both the connectivity and the hotspot-state actions refresh the device hint.
     */
    private static class WifiStateReceiver extends BroadcastReceiver {
        private WeakReference<TVCastActivity> activityRef;

        public WifiStateReceiver(TVCastActivity activity) {
            activityRef = new WeakReference<TVCastActivity>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            TVCastActivity activity = this.activityRef.get();
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(action)) {
                activity.showDeviceHint();
            } else if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equalsIgnoreCase(action)) {
                activity.showDeviceHint();
            }
        }
    }

    /**
     * Registers the network receiver, which onDestroy unregisters, then attaches the device
     * adapter and its click handler.
     */
    private void setupBrowse() {
        this.wifiReceiver = new WifiStateReceiver(this);
        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(wifiReceiver, wifiFilter);

        this.deviceAdapter = new DeviceAdapter(getApplicationContext());
        browseList.setAdapter(this.deviceAdapter);
        this.deviceAdapter.setItemClickListener(new DeviceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, LelinkServiceInfo device) {
                // A click only starts the connect; playback follows once the connect listener
                // reports success as message 102. The selection is recorded and highlighted right
                // away.
                TVCastActivity.this.connectDevice(device);
                TVCastActivity.this.showStatus("正在连接:" + device.getName().trim());
                TVCastActivity.this.updateScanState(false);
                Logger.infoForTest("TVCastActivity", "start connect:" + device.getName());
                TVCastActivity.this.selectedService = device;
                TVCastActivity.this.deviceAdapter.setSelectedDevice(device);
                TVCastActivity.this.deviceAdapter.refresh();
            }
        });

        // When this check returns PERMISSION_DENIED, the permission is requested with request
        // code 1. onRequestPermissionsResult restarts browsing for that code.
        if (a.b.c.b.a_2.a(getApplication(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
            MyApplication.trackEvent(appContext, "tvcast_request_permission");
            a.b.c.a.a_2.a(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        }
    }

    private void setListeners() {
        // Pause button
        pauseButton.setOnClickListener(this);

        // Seek bar
        seekBar.setOnSeekBarChangeListener(seekBarListener);

        // Back button
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TVCastActivity.this.finish();
                MyApplication.trackEvent(appContext, "tvcast_btn_back");
            }
        });

        // Logo button
        logoView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        helpLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.trackEvent(appContext, "tvcast_btn_help_link");
                String url = MyApplication.getInstance().getPromoLink();
                // A missing or empty promo link falls back to a fixed help page.
                if (url == null || url.equals("")) {
                    url = "https://www.tvcast-help.example/down/help_tvcast.html";
                }
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    /**
     * Binds the views and sizes the device list; it reads screenHeight and appContext, so onCreate
     * must set both first.
     */
    private void initViews() {
        noteHead = findViewById(R.id.tv_note_head);
        noteText = findViewById(R.id.tv_note_text);
        helpText = findViewById(R.id.tv_help_text);
        helpLinkButton = findViewById(R.id.tv_help_link);
        statusText = findViewById(R.id.tv_status);
        browseList = findViewById(R.id.recycler_browse);
        seekBar = findViewById(R.id.seekbar_progress);
        pauseButton = findViewById(R.id.btn_pause);
        logoView = findViewById(R.id.logo);
        backButton = findViewById(R.id.llLeftGoBack);


        this.findViewById(R.id.rightShare).setVisibility(View.GONE);
        this.findViewById(R.id.rightRefresh).setVisibility(View.GONE);

        ViewGroup.LayoutParams layoutParams = browseList.getLayoutParams();
        // The list takes the height left after 420 dp but never less than 122 dp; at density 3 on
        // a 2340 px screen, 2340 - 1260 = 1080 beats 366, so the list is 1080 px.
        layoutParams.height = Math.max(dp2px(122), screenHeight - dp2px(420));
        browseList.setLayoutParams(layoutParams);

        MyApplication.trackEvent(appContext, "tvcast_entered");

        String promoText = MyApplication.getInstance().getPromoText();
        // The help text is made visible only when a promo text exists.
        if (promoText != null) {
            this.helpText.setVisibility(View.VISIBLE);
            this.helpText.setText(promoText);
        }
    }

    /**
     * Either resumes a paused cast or sends the url to the selected device as a new play request.
     */
    private void startPlay() {
        if (selectedService == null) {
            Toast.makeText(getApplicationContext(), "请选择接设备", Toast.LENGTH_SHORT).show();
            return;
        }
        // A paused cast is resumed, not restarted, so neither the url nor the password is sent
        // again.
        if(paused){
            paused = false;
            LelinkSourceSDK.getInstance().resume();
            return;
        }
        Log.i("TVCastActivity", "start play url:" + playUrl + " type:NetVideo");
        View scaningView = findViewById(R.id.tv_scaning);
        scaningView.setVisibility(View.GONE);

        MyApplication.trackEvent(appContext, "tvcast_play");

        LelinkPlayerInfo playerInfo = new LelinkPlayerInfo();
        playerInfo.setUrl(playUrl);
        playerInfo.setType(102);// 网络视频
        // The saved screen code, if any, travels with the request as an SDK option.
        if (!TextUtils.isEmpty(this.password)) {
            playerInfo.setOption(65542, this.password);
        }
        playerInfo.setLelinkServiceInfo(selectedService);
        LelinkSourceSDK.getInstance().startPlayMedia(playerInfo);
    }

    /**
     * Created in onCreate, so it runs on the main thread; all view updates driven by SDK callbacks
     * pass through here. Once the activity is collected, messages are ignored.
     */
    static class PlayHandler extends Handler {
        private WeakReference<TVCastActivity> activityRef;

        PlayHandler(TVCastActivity activity) {
            this.activityRef = new WeakReference<TVCastActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TVCastActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case 100: {
                    try {
                        // When obj is null this empty list stays and counts as no devices found.
                        List<LelinkServiceInfo> list = new ArrayList<>();
                        if (msg.obj != null) {
                            list = (List<LelinkServiceInfo>) msg.obj;
                            activity.updateBrowseList(list);
                        }
                        // notFound picks which scan view updateScanState shows below.
                        Boolean notFound = false;
                        if (list != null && list.size() > 0) { // 找到了设备
                            if (!activity.scanEndedShown) {
                                activity.showStatus("搜索完成，请选择投屏设备");
                                MyApplication.trackEvent(activity.appContext, "tvcast_scan_ended");
                                activity.scanEndedShown = true;
                            }
                        } else { // 没有找到设备
                            // Only the first empty result is skipped silently; each later one
                            // shows the not-found status.
                            if (activity.firstScanPending) {
                                activity.firstScanPending = false;
                            } else {
                                notFound = true;
                                activity.showStatus("没有找到投屏设备，请检查网络设置");
                                if (!activity.notFoundShown) {
                                    MyApplication.trackEvent(activity.appContext, "tvcast_not_found");
                                    activity.notFoundShown = true;
                                }
                            }
                        }
                        // The scan views stay untouched until a non-empty list or a second empty
                        // list has arrived; after that every result updates them.
                        if (activity.notFoundShown || activity.scanEndedShown) {
                            activity.updateScanState(notFound);
                        }
                    } catch (Throwable e) {
                        Log.w("TVCastActivity", e);
                    }
                    break;
                }
                case 101: {
                    // Message 101 carries the disconnect text; a null text, from codes with no
                    // message, shows no toast.
                    if (msg.obj != null) {
                        String content = msg.obj.toString();
                        Toast.makeText(activity, content, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case 102: {
                    try {
                        if (msg.obj != null) {
                            // The reported device replaces the user's pick, so startPlay targets
                            // the device that actually connected.
                            LelinkServiceInfo serviceInfo = (LelinkServiceInfo) msg.obj;
                            activity.selectedService = serviceInfo;
                            activity.connected = true;
                            MyApplication.trackEvent(activity, "tvcast_conn_succeed");
                            Logger.infoForTest("TVCastActivity", "connect success:" + msg.getData());
                            activity.showStatus("连接成功");
                            activity.updateScanState(false);
                            // A new connection plays the url even when the last one was paused.
                            activity.paused = false;
                            activity.startPlay();
                        }
                    } catch (Throwable e) {
                        Log.w("TVCastActivity", e);
                    }
                    break;
                }
                case 103: {
                    // Max and progress come from the duration and position sent by
                    // onPositionUpdate.
                    activity.seekBar.setMax(msg.arg1);
                    activity.seekBar.setProgress(msg.arg2);
                    break;
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * After binding, sets an SDK option and registers the log-upload listener; the success flag is
     * only logged.
     */
    IBindSdkListener bindListener = new IBindSdkListener() {
        @Override
        public void onBindCallback(boolean success) {
            Log.i("onBindCallback", "--------->" + success);
            LelinkSourceSDK.getInstance().setOption(1048649, true);
            setLogListener();
        }
    };

    /**
     * Events -1 and -2 repeat the check and request made in setupBrowse; any other event forwards
     * the list to PlayHandler as message 100.
     */
    IBrowseListener browseListener = new IBrowseListener() {
        @Override
        public void onBrowse(int event, List<LelinkServiceInfo> list) {
            Log.i("TVCastActivity", "-------------->" + "list size : " + list.size());
            if (event == -1 || event == -2) {
                if (a.b.c.b.a_2.a(getApplication(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
                    MyApplication.trackEvent(appContext, "tvcast_request_permission");
                    a.b.c.a.a_2.a(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
                }
            } else {
                if (TVCastActivity.this.playHandler != null) {
                    TVCastActivity.this.playHandler.sendMessage(Message.obtain(null, 100, list));
                }
            }
        }
    };

    /**
     * Built during field initialization with this, before onCreate runs; it reaches views and
     * playHandler only when the SDK calls it.
     */
    ILelinkPlayerListener playerListener = new PlayerCallback(this);

    IConnectListener connectListener = new IConnectListener() {
        @Override
        public void onConnect(LelinkServiceInfo lelinkServiceInfo, int type) {
            Log.d("TVCastActivity", "onConnect:" + lelinkServiceInfo.getName());
            if (TVCastActivity.this.playHandler != null) {
                // arg1 carries the connect type, but case 102 uses only obj.
                TVCastActivity.this.playHandler.sendMessage(Message.obtain(null, 102, type, 0, lelinkServiceInfo));
            }
        }

        @Override
        public void onDisconnect(LelinkServiceInfo lelinkServiceInfo, int extra, int errorCode) {
            // Stays null for unlisted codes, and for 212000 while playHandler is null; a null text
            // still reaches PlayHandler but shows no toast.
            String errorMsg = null;
            Log.d("TVCastActivity", "onDisconnect:" + lelinkServiceInfo.getName() + " disConnectType:" + extra + " extra:" + errorCode);
            if (extra == 212000) {
                if (playHandler != null) {
                    if (TextUtils.isEmpty(lelinkServiceInfo.getName())) {
                        errorMsg = "pin码连接断开";
                    } else {
                        errorMsg = lelinkServiceInfo.getName() + "连接断开";
                    }
                }
            } else if (extra == 212010) {
                if (errorCode == 212011) {
                    errorMsg = lelinkServiceInfo.getName() + "连接失败";
                } else if (errorCode == 212012) {
                    errorMsg = lelinkServiceInfo.getName() + "等待确认";
                } else if (errorCode == 212013) {
                    errorMsg = lelinkServiceInfo.getName() + "连接拒绝";
                } else if (errorCode == 212014) {
                    errorMsg = lelinkServiceInfo.getName() + "连接超时";
                } else if (errorCode == 212015) {
                    errorMsg = lelinkServiceInfo.getName() + "连接黑名单";
                }
            }
            if (TVCastActivity.this.playHandler != null) {
                TVCastActivity.this.playHandler.sendMessage(Message.obtain(null, 101, errorMsg));
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Only the release of a drag seeks; the progress, in the units onPositionUpdate sent,
            // goes straight to the SDK.
            int position = seekBar.getProgress();
            if (seekBar.getId() == R.id.seekbar_progress) {
                Logger.infoForTest("TVCastActivity", "seek click:" + position);
                MyApplication.trackEvent(appContext, "tvcast_seekbar");
                LelinkSourceSDK.getInstance().seekTo(position);
            }
        }
    };

    /**
     * Registers a listener that shows the result of a log upload as a toast.
     */
    private void setLogListener() {
        LelinkSourceSDK.getInstance().setOption(1179650, new IRelevantInfoListener() {
            @Override
            public void onReverseInfoResult(int option, final String result) {
                Log.d("TVCastActivity", "onReverseInfoResult option = " + option + ", result = " + result);
                // Only this option is handled; result is parsed as an int on the handler's thread,
                // where 1 means the upload succeeded.
                if (option == 1179655) {
                    playHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (Integer.parseInt(result) == 1) {
                                Toast.makeText(getApplicationContext(), "日志上报成功！", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "日志上失败！error code:" + result, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

            @Override
            public void onSendRelevantInfoResult(int option, String result) {
            }
        });
    }

    /**
     * Full display height in pixels, taken from the default display.
     */
    public int getScreenHeight(Context c) {
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Called by the network receiver on each connectivity or hotspot change; it sets fixed text
     * and does not restart browsing.
     */
    public void showDeviceHint() {
        this.noteHead.setText("请选择投屏设备");
        this.noteText.setText("请确保手机与投屏设备连接同一个Wi-Fi网络");
    }

    void connectDevice(LelinkServiceInfo info) {
        LelinkSourceSDK.getInstance().connect(info);
    }

    /**
     * Asks for a screen code and, when one is entered, stores it in password and calls startPlay;
     * an empty entry shows a toast and leaves password unchanged.
     */
    public void showPasswordDialog() {
        final EditText input = new EditText(this);
        MyApplication.trackEvent(appContext, "tvcast_pwd_input");
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
            .setTitle("请输入投屏码")
            .setView(input)
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (TextUtils.isEmpty(input.getText().toString())) {
                        ToastUtil.showShort(appContext, "屏幕码为空");
                        return;
                    }
                    TVCastActivity.this.password = input.getText().toString();
                    // If paused is set, startPlay only resumes, so the new code is first sent with
                    // a later fresh play request.
                    TVCastActivity.this.startPlay();
                }
            })
            .setNegativeButton("取消", null);
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_pause:
                Logger.infoForTest("TVCastActivity", "pause click");
                // When paused, startPlay resumes; otherwise paused is set before asking the SDK to
                // pause, and PlayerCallback.onPause sets it again when the SDK reports the pause.
                if (paused) {
                    startPlay();
                    MyApplication.trackEvent(appContext, "tvcast_btn_play");
                } else {
                    paused = true;
                    LelinkSourceSDK.getInstance().pause();
                    MyApplication.trackEvent(appContext, "tvcast_btn_pause");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Precondition: the launching intent carries extras with "type" and "url".
        Bundle bundle = getIntent().getExtras();
        playType = bundle.getString("type");
        playUrl = bundle.getString("url");
        Logger.debug("TVCastActivity", "play url: " + playUrl);

        // Android requires the custom title feature to be requested before setContentView; the
        // title layout is applied after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_tvcast);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);

        appContext = getApplicationContext();
        activity = this;
        screenHeight = getScreenHeight(appContext);

        // Init listeners
        LelinkSourceSDK.getInstance()
            .setBrowseResultListener(browseListener)
            .setPlayListener(playerListener)
            .setConnectListener(connectListener)
            .setBindSdkListener(bindListener)
            .setDebugMode(true);
        this.playHandler = new PlayHandler(this);

        // initViews must run before setListeners and setupBrowse, which use the views it binds.
        initViews();
        setListeners();
        setupBrowse();

        statusText.setText("请稍等，正在寻找投屏设备...");
        // Browse results arrive through browseListener and reach PlayHandler as message 100.
        LelinkSourceSDK.getInstance().startBrowse();
    }

    @Override
    protected void onDestroy() {
        Logger.info("TVCastActivity", "onDestroy");
        // Unregisters the receiver registered in setupBrowse and clears the field.
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }
        // Stops any cast still running when the screen closes.
        LelinkSourceSDK.getInstance().stopPlay();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Code 1 matches the requests in setupBrowse and onBrowse. The flag is set when any result
        // is not PERMISSION_GRANTED. An empty result array counts as granted and restarts browsing.
        if (requestCode == 1) {
            boolean permissionDenied = false;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    permissionDenied = true;
                }
            }
            if (permissionDenied) {
                ToastUtil.showShort(this.appContext, "您拒绝了授权，可能会导致无法投屏");
                MyApplication.trackEvent(appContext, "tvcast_request_permission_denied2");
            } else {
                LelinkSourceSDK.getInstance().startBrowse();
                MyApplication.trackEvent(appContext, "tvcast_request_permission_succeed");
            }
        } else if (requestCode == 4) {
            // For code 4 only a denial is reported; a grant does nothing further.
            boolean permissionDenied = false;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    permissionDenied = true;
                }
            }
            if (permissionDenied) {
                ToastUtil.showShort(this.appContext, "您录制音频的权限");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
