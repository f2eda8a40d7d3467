/*
 * Exercises TVCastActivity with a url extra and a type extra of video or live. It feeds receiver
 * lists and player and connection events straight into the listener fields the activity exposes,
 * then reads back the status text, the receiver buttons, toasts and logs. A watcher on the status
 * view records each text it takes, so transient states can be checked in order. Plays are checked
 * through log messages tagged LelinkSourceSDK. Tracked events are checked through lebo-tagged
 * messages that end in ":event:" plus the event name.
 */
package com.zenvinex.play;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.api.IRelevantInfoListener;
import com.hpplay.sdk.source.api.LelinkSourceSDK;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class TVCastActivityTest {
    static final String URL = "http://a.primary.example/v/1.m3u8";
    /**
     * Two receivers with distinct names and ids. Their names become the button texts and appear in
     * status and toast texts.
     */
    static final LelinkServiceInfo TV = new LelinkServiceInfo("客厅", "u1", "10.0.0.2");
    static final LelinkServiceInfo TV2 = new LelinkServiceInfo("卧室", "u2", "10.0.0.3");
    static final String NOT_FOUND = "没有找到投屏设备，请检查网络设置";
    ActivityController<TVCastActivity> controller;
    TVCastActivity a;
    final List<String> statuses = new ArrayList<>();

    void start(String type) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TVCastActivity.class)
                .putExtra("url", URL).putExtra("type", type);
        controller = Robolectric.buildActivity(TVCastActivity.class, i).setup();
        a = controller.get();
        // Idles before the watcher is attached so texts set during start-up are not recorded;
        // statuses therefore begins with the first browse result.
        idle();
        ((TextView) a.findViewById(R.id.tv_status)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int st, int c, int af) {}
            public void onTextChanged(CharSequence s, int st, int b, int c) { statuses.add(s.toString()); }
            public void afterTextChanged(Editable s) {}
        });
    }

    void cast(String type) {
        // Starts, lists both receivers and picks the first, leaving playback running on TV.
        start(type);
        browse(TV, TV2);
        item(0).performClick();
        idle();
    }

    void idle() { shadowOf(Looper.getMainLooper()).idle(); }
    /**
     * Calls the activity's browse listener directly on the test thread, then idles so posted UI
     * updates apply.
     */
    void browse(LelinkServiceInfo... l) { a.browseListener.onBrowse(1, Arrays.asList(l)); idle(); }
    /**
     * Receiver buttons are the children of recycler_browse, in list order.
     */
    Button item(int i) { return (Button) ((ViewGroup) a.findViewById(R.id.recycler_browse)).getChildAt(i); }
    String status() { return ((TextView) a.findViewById(R.id.tv_status)).getText().toString(); }
    String text(int id) { return ((TextView) a.findViewById(id)).getText().toString(); }
    int vis(int id) { return a.findViewById(id).getVisibility(); }
    String toast() { idle(); return ShadowToast.getTextOfLatestToast(); }
    List<String> logs(String tag) { return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList()); }
    List<String> plays() { return logs("LelinkSourceSDK"); }
    /**
     * Counts lebo log lines for one event name, so a test can check that an event was tracked
     * exactly once.
     */
    long events(String e) { return logs("lebo").stream().filter(m -> m.endsWith(":event:" + e)).count(); }

    @Test
    public void findReceivers() {
        start("video");
        assertEquals("请稍等，正在寻找投屏设备...", status());
        assertEquals(VISIBLE, vis(R.id.tv_scaning));
        assertEquals(GONE, vis(R.id.tv_scan_failed));
        browse(TV, TV2);
        assertEquals("搜索完成，请选择投屏设备", status());
        assertEquals("客厅", item(0).getText().toString());
        assertEquals("卧室", item(1).getText().toString());
        assertTrue(item(0).isEnabled());
        assertEquals(VISIBLE, vis(R.id.tv_scan_ended));
        assertEquals(GONE, vis(R.id.tv_scaning));
        // An empty list after a full one must switch to the not-found state and hide the ended
        // marker.
        browse();
        assertEquals(NOT_FOUND, status());
        assertEquals(VISIBLE, vis(R.id.tv_scan_failed));
        assertEquals(GONE, vis(R.id.tv_scan_ended));
        // A connectivity broadcast is expected to reset the note header and text.
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("请选择投屏设备", text(R.id.tv_note_head));
        assertEquals("请确保手机与投屏设备连接同一个Wi-Fi网络", text(R.id.tv_note_text));
    }

    @Test
    public void castToReceiver() {
        start("live");
        browse(TV, TV2);
        item(0).performClick();
        // The status changes at once on click, and only the chosen button is disabled. The
        // connected and playing states arrive after idle.
        assertEquals("正在连接:客厅", status());
        assertFalse(item(0).isEnabled());
        assertTrue(item(1).isEnabled());
        idle();
        assertEquals(Arrays.asList("搜索完成，请选择投屏设备", "正在连接:客厅", "连接成功", "正在播放..."), statuses);
        assertEquals(Arrays.asList("play url=" + URL + " type=102 options={} on 客厅"), plays());
        assertEquals(VISIBLE, vis(R.id.play_control));
        // Live casts keep the seek bar hidden, while video casts show it.
        assertEquals(GONE, vis(R.id.seekbar_progress));
        a.findViewById(R.id.btn_pause).performClick();
        // Pausing and then choosing the second receiver starts a new play there, which becomes the
        // second log line.
        item(1).performClick();
        idle();
        assertEquals("play url=" + URL + " type=102 options={} on 卧室", plays().get(1));
    }

    @Test
    public void controlPlayback() {
        cast("video");
        assertEquals(VISIBLE, vis(R.id.seekbar_progress));
        Button pause = a.findViewById(R.id.btn_pause);
        pause.performClick();
        assertEquals("暂停播放", status());
        // The pause button's background switches between the play and pause drawables, checked
        // through the resource it was created from.
        assertEquals(R.drawable.play, shadowOf(pause.getBackground()).getCreatedFromResId());
        pause.performClick();
        assertEquals("正在播放...", status());
        assertEquals(R.drawable.pause, shadowOf(pause.getBackground()).getCreatedFromResId());
        assertEquals(1, plays().size());
        // The first argument becomes the seek bar max and the second its progress, so 300 and 120
        // give max 300 and progress 120.
        a.playerListener.onPositionUpdate(300, 120);
        idle();
        SeekBar bar = a.findViewById(R.id.seekbar_progress);
        assertEquals(300, bar.getMax());
        assertEquals(120, bar.getProgress());
        bar.setProgress(60);
        // Releasing the seek bar at 60 is expected to send a seek to 60, which shows up in the
        // lebo-test log.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertTrue(logs("lebo-test").stream().anyMatch(m -> m.endsWith("callback seek:60")));
        a.playerListener.onCompletion();
        assertEquals("播放完成", status());
        a.findViewById(R.id.llLeftGoBack).performClick();
        assertTrue(a.isFinishing());
        // Destroying the finished activity sets the ended status.
        controller.pause().stop().destroy();
        assertEquals("播放结束", status());
    }

    @Test
    public void receiverProblems() {
        cast("video");
        // This error pair prompts for a screen code. An empty entry toasts, and entering 8888
        // replays on the same receiver with 8888 under option key 65542.
        a.playerListener.onError(211010, 211026);
        idle();
        assertEquals("请输入投屏码", status());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        d.getButton(BUTTON_POSITIVE).performClick();
        assertEquals("屏幕码为空", toast());
        a.playerListener.onError(211010, 211026);
        idle();
        d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText("8888");
        d.getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("play url=" + URL + " type=102 options={65542=8888} on 客厅", plays().get(1));
        assertEquals("正在播放...", status());
        a.connectListener.onDisconnect(TV, 212000, 0);
        assertEquals("客厅连接断开", toast());
        a.playerListener.onInfo(300005, 300006);
        assertEquals("镜像暂停", toast());
        ((IRelevantInfoListener) LelinkSourceSDK.getInstance().getOption(1179650)).onReverseInfoResult(1179655, "1");
        assertEquals("日志上报成功！", toast());
        // Listeners taken from an activity that was built but never created must accept these
        // calls without throwing; the test passes only if none throws.
        ILelinkPlayerListener early = Robolectric.buildActivity(TVCastActivity.class).get().playerListener;
        early.onInfo(300005, 300006);
        early.onError(211010, 211026);
        early.onError(210010, 211026);
    }

    @Test
    public void helpLink() {
        start("video");
        // The help link opens the help page through ACTION_VIEW and leaves the help text hidden.
        a.findViewById(R.id.tv_help_link).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(Uri.parse("https://www.tvcast-help.example/down/help_tvcast.html"), i.getData());
        assertEquals(GONE, vis(R.id.tv_help_text));
    }

    @Test
    public void errorTexts() {
        start("video");
        // 210000 with 210001, and 211020 with any extra, give the same text. 210000 with another
        // extra gives the unknown text. An unmatched pair shows both codes joined by a dot, so 5
        // and 7 give 5.7.
        a.playerListener.onError(210000, 210001);
        assertEquals("文件不存在", status());
        assertEquals(VISIBLE, vis(R.id.tv_scan_failed));
        a.playerListener.onError(211020, 1);
        assertEquals("文件不存在", status());
        a.playerListener.onError(210000, 5);
        assertEquals("未知", status());
        a.playerListener.onError(5, 7);
        assertEquals("未知错误: 5.7", status());
    }

    @Test
    public void codeDialogUnder211010And210010Only() {
        start("video");
        // 211000 sets the code-prompt status without a dialog; only 211010 and 210010 open the
        // dialog.
        a.playerListener.onError(211000, 211026);
        idle();
        assertEquals("请输入投屏码", status());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        a.playerListener.onError(210010, 211026);
        idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void browseResultsAndEventsOnce() {
        start("video");
        // After the second empty result, a non-empty list still refreshes the buttons and the
        // ended marker but keeps the not-found status. Each event is tracked once even though
        // results repeat.
        browse();
        assertEquals(NOT_FOUND, status());
        assertEquals(VISIBLE, vis(R.id.tv_scan_failed));
        browse(TV);
        assertEquals("搜索完成，请选择投屏设备", status());
        browse();
        browse(TV2);
        assertEquals(NOT_FOUND, status());
        assertEquals(VISIBLE, vis(R.id.tv_scan_ended));
        assertEquals("卧室", item(0).getText().toString());
        assertEquals(1, events("tvcast_not_found"));
        assertEquals(1, events("tvcast_scan_ended"));
    }

    @Test
    public void disconnectTexts() {
        start("video");
        // A receiver with an empty name is reported with the pin-code text.
        a.connectListener.onDisconnect(new LelinkServiceInfo("", "u3", "10.0.0.4"), 212000, 0);
        assertEquals("pin码连接断开", toast());
        String[] r = {"连接失败", "等待确认", "连接拒绝", "连接超时", "连接黑名单"};
        // Extras 212011 to 212015 map in order to the five texts, each prefixed with the receiver
        // name. Extra 212016 and an unknown what code add no toast.
        for (int i = 0; i < r.length; i++) {
            a.connectListener.onDisconnect(TV, 212010, 212011 + i);
            assertEquals("客厅" + r[i], toast());
        }
        int n = ShadowToast.shownToastCount();
        a.connectListener.onDisconnect(TV, 212010, 212016);
        a.connectListener.onDisconnect(TV, 1, 212011);
        idle();
        assertEquals(n, ShadowToast.shownToastCount());
    }

    @Test
    public void infoToasts() {
        start("video");
        // Only 300005 paired with 300006 or 300007 toasts. Mismatched pairs show nothing, so a
        // single toast appears in total.
        a.playerListener.onInfo(300005, 300007);
        assertEquals("镜像恢复", toast());
        a.playerListener.onInfo(300005, 1);
        a.playerListener.onInfo(1, 300006);
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void playWithoutReceiver() {
        start("video");
        Button pause = a.findViewById(R.id.btn_pause);
        // Pausing and resuming with no receiver chosen shows a toast and plays nothing.
        pause.performClick();
        pause.performClick();
        assertEquals("请选择接设备", toast());
        assertTrue(plays().isEmpty());
    }

    @Test
    public void permissionAnswer() {
        start("video");
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        // -1 is PERMISSION_DENIED and 0 is PERMISSION_GRANTED. A grant is expected to start a
        // browse that ends in not found when there are no receivers.
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{-1});
        assertEquals("您拒绝了授权，可能会导致无法投屏", toast());
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{0});
        idle();
        assertEquals(NOT_FOUND, status());
    }
}
