/*
 * Robolectric tests that drive four features end to end through TestSupport: Recorder collects the
 * GM callback messages and Session is a JUnit rule applied around each test. Anti-addiction
 * notices from OverSeaFaceActivity's static listener become dialogs or a web popup; GDTRewardVideo
 * answers 702 or 701; ShareDialog's requests are caught by a proxied IWXAPI; and YSDKDataUpload's
 * signed URL is checked against its own log line. Main-looper work is run explicitly through
 * shadowOf(Looper.getMainLooper()), and network calls go either to a local HttpServer or fail with
 * a logged error.
 */
package com.tencent.tmgp.xmjgm1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.gm88.gmutils.UCommUtil;
import com.gm88.gmutils.http.HttpInvoker;
import com.gm88.thirdskeleton.GDTRewardVideo;
import com.gm88.thirdskeleton.YSDKDataUpload;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAdListener;
import com.qq.e.comm.util.AdError;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tmgp.xmjgm1.share.ShareBean;
import com.tencent.tmgp.xmjgm1.share.ShareDialog;
import com.tencent.tmgp.xmjgm1.share.WXShareUtil;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Anti-addiction notices, the reward video, sharing and the ad conversion upload. */
@RunWith(RobolectricTestRunner.class)
public class GameFeaturesTest {
    /**
     * Clearing its messages before each phase makes later checks see only the callbacks that phase
     * caused.
     */
    private final TestSupport.Recorder recorder = new TestSupport.Recorder();

    @Rule
    public final TestSupport.Session session = new TestSupport.Session();

    /**
     * Builds a notice in rule family xg_work_tip. In the test below, types 1 and 2 show as dialogs
     * and type 3 as a web popup, and modal 1 makes dismissing the notice end the game.
     */
    private static AntiAddictRet notice(int type, int modal) {
        AntiAddictRet ret = new AntiAddictRet();
        ret.ruleFamily = "xg_work_tip";
        ret.type = type;
        ret.modal = modal;
        // Putting the type in the title keeps the notices distinguishable.
        ret.title = "健康游戏提示 " + type;
        ret.content = "您今日的游戏时间已用完";
        ret.url = "http://ysdk.example/anti-addiction/notice.html";
        return ret;
    }

    @Test
    public void antiAddictionDialogsAndWebPopupEndTheGameOnlyWhenModal() throws Exception {
        TestSupport.initSdk(recorder);
        // Drops the callbacks from init so only the notices' effects are checked.
        recorder.messages.clear();
        // Baseline report count. After two notices only one more report is expected, and the
        // latest dialog is still the first, so a notice that arrives while a dialog is open opens
        // no second dialog.
        int reported = YSDKApi.reportedAntiAddict.size();
        AntiAddictRet first = notice(1, 1);
        OverSeaFaceActivity.sAntiAddictListener.onLoginLimitNotify(first);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(first.title, shadowOf(dialog).getTitle().toString());
        assertEquals(first.content, shadowOf(dialog).getMessage().toString());
        OverSeaFaceActivity.sAntiAddictListener.onTimeLimitNotify(notice(2, 0));
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(reported + 1, YSDKApi.reportedAntiAddict.size());
        // Confirming the modal dialog must lead to code 500, the code OverSeaGameActivity answers
        // by finishing and exiting; await(500) waits for it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        recorder.await(500);

        recorder.messages.clear();
        OverSeaFaceActivity.sAntiAddictListener.onTimeLimitNotify(notice(2, 0));
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        // The non-modal notice gets its own acknowledge button, and clicking it must send no
        // callback.
        assertEquals("知道了", second.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any posted main-looper work first, so a late callback would show up before the
        // emptiness check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(recorder.messages.isEmpty());

        AntiAddictRet web = notice(3, 1);
        OverSeaFaceActivity.sAntiAddictListener.onTimeLimitNotify(web);
        // Type 3 opens a PopupWindow, found through the application's shadow, whose WebView loads
        // the notice URL; closing it must send 500 as the first message since the list was
        // cleared.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        WebView page = popup.getContentView().findViewById(R.id.pop_window_webview);
        assertEquals(web.url, shadowOf(page).getLastLoadedUrl());
        assertTrue(YSDKApi.reportedAntiAddict.contains(web));
        popup.getContentView().findViewById(R.id.pop_window_close).performClick();
        assertFalse(popup.isShowing());
        assertEquals(500, recorder.messages.get(0).what);
    }

    @Test
    public void rewardVideoNotReadyGives702AndAReloadThenShowsAndGives701() throws Exception {
        TestSupport.initSdk(recorder);
        // Right after init no ad is loaded yet, so playVideo answers 702 with status -2, a fixed
        // msg and the caller's extra echoed back.
        GDTRewardVideo.getInstance().playVideo("extra-1");
        JSONObject notReady = new JSONObject((String) recorder.find(702).obj);
        assertEquals("-2", notReady.getString("status"));
        assertEquals("ads not ready", notReady.getString("msg"));
        assertEquals("extra-1", notReady.getString("extra"));

        // Idling lets the reload started by the 702 finish, so the next play shows the ad and
        // reports 701 with status 1 and its own extra.
        shadowOf(Looper.getMainLooper()).idle();
        GDTRewardVideo.getInstance().playVideo("extra-2");
        JSONObject reward = new JSONObject((String) recorder.find(701).obj);
        assertEquals("1", reward.getString("status"));
        assertEquals("extra-2", reward.getString("extra"));

        // a failed load is tried again a while later, not at once
        Object ad = TestSupport.getField(GDTRewardVideo.getInstance(), "mRewardVideoAD");
        ((ExpressRewardVideoAdListener) TestSupport.getField(ad, "listener")).onError(new AdError(5004, "no ad"));
        // After a load error (code 5004) is injected by reflection into the ad's listener, the
        // same ad object is still in place, so no reload has started at once.
        assertSame(ad, TestSupport.getField(GDTRewardVideo.getInstance(), "mRewardVideoAD"));
        // 30 seconds of simulated main-looper time are enough for the retry to replace the ad
        // object.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNotSame(ad, TestSupport.getField(GDTRewardVideo.getInstance(), "mRewardVideoAD"));
    }

    @Test
    public void shareSendsAWebpageWithAScaledThumbToWeChatAndWeiboNeedsItsApp() throws Exception {
        // Port 0 lets the system pick a free loopback port, and the image URL below is built from
        // the real one.
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 300 by 200 PNG served as the share image; each request's thumbData has to come out
        // non-empty.
        android.graphics.Bitmap.createBitmap(300, 200, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        images.createContext("/share.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        images.start();
        try {
            // setup() runs create, start and resume, so onCreate has already called
            // WXShareUtil.initShare before the api field is replaced.
            OverSeaGameActivity game = Robolectric.buildActivity(OverSeaGameActivity.class).setup().get();
            List<SendMessageToWX.Req> sent = new ArrayList<>();
            // Swaps WXShareUtil's api for a dynamic proxy: sendReq calls are recorded, methods
            // returning boolean answer true, and all others return null.
            TestSupport.setField(WXShareUtil.class, WXShareUtil.getInstance(), "api", Proxy.newProxyInstance(
                    IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
                        if (method.getName().equals("sendReq")) {
                            sent.add((SendMessageToWX.Req) args[0]);
                        }
                        return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                    }));
            final boolean[] weibo = {false};
            ShareBean bean = new ShareBean("标题", "内容", "http://game.gamesdk.example/share",
                    "http://127.0.0.1:" + images.getAddress().getPort() + "/share.png");
            ShareDialog dialog = new ShareDialog(game, bean, () -> weibo[0] = true);
            dialog.show();

            dialog.findViewById(R.id.share_weixin).performClick();
            // Without the com.tencent.mm package the button still shows the missing-client toast,
            // and yet a request is sent, as the wait below expects.
            assertEquals("未找到微信客户端~", ShadowToast.getTextOfLatestToast());
            // The request arrives asynchronously, after the image has been fetched from the local
            // server, so the test polls for it.
            TestSupport.waitFor(() -> sent.size() == 1);
            PackageInfo weChat = new PackageInfo();
            weChat.packageName = "com.tencent.mm";
            shadowOf(game.getPackageManager()).installPackage(weChat);
            // Clearing the old toast lets the null check below prove that no new toast appears
            // once the package is installed.
            ShadowToast.reset();
            dialog.findViewById(R.id.share_pengyouquan).performClick();
            assertNull(ShadowToast.getTextOfLatestToast());
            TestSupport.waitFor(() -> sent.size() == 2);
            // The first click must target the session scene and the second the timeline; both
            // carry the title, description, webpage URL and thumb.
            int[] scenes = {SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline};
            for (int i = 0; i < 2; i++) {
                SendMessageToWX.Req req = sent.get(i);
                assertEquals(scenes[i], req.scene);
                assertEquals("标题", req.message.title);
                assertEquals("内容", req.message.description);
                assertEquals(bean.getUrl(), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
                assertTrue(req.message.thumbData.length > 0);
            }

            // share_weibo only toasts and skips its callback until the com.sina.weibo package
            // exists; after that the click runs the callback.
            dialog.findViewById(R.id.share_weibo).performClick();
            assertEquals("未找到微博客户端~", ShadowToast.getTextOfLatestToast());
            assertFalse(weibo[0]);
            PackageInfo weiboApp = new PackageInfo();
            weiboApp.packageName = "com.sina.weibo";
            shadowOf(game.getPackageManager()).installPackage(weiboApp);
            dialog.findViewById(R.id.share_weibo).performClick();
            assertTrue(weibo[0]);

            // Cancel must dismiss the dialog.
            dialog.findViewById(R.id.share_cancel).performClick();
            assertFalse(dialog.isShowing());
        } finally {
            // stop(0) shuts the server down without waiting, even when an assertion failed.
            images.stop(0);
        }
    }

    @Test
    public void adConversionIsSignedAndItsHttpsPostEndsOnThisMachine() throws Exception {
        // A fixed upper-case ANDROID_ID makes muid predictable.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "A1B2C3");
        YSDKDataUpload.uploadData(RuntimeEnvironment.getApplication());
        String muid = UCommUtil.md5("a1b2c3"); // of the id lowercased, in the post as in its sign
        // The signed URL is read back from the upload's own log line that starts with "url:".
        String url = ShadowLog.getLogsForTag(YSDKDataUpload.class.getName()).stream()
                .filter(log -> log.msg.startsWith("url:")).findFirst().get().msg;
        assertTrue(url, url.contains("muid=" + muid));
        // conv_time and client_ip depend on the clock and the device, so they are read back from
        // the URL rather than predicted.
        String convTime = url.replaceAll(".*conv_time=(\\d+).*", "$1");
        String ip = url.replaceAll(".*client_ip=([^&]*).*", "$1");
        // The sign is md5 over the parameters in alphabetical key order, joined with &, with
        // click_id empty and sign_key last; any change in order or value breaks the match.
        String encstr = UCommUtil.md5("app_type=ANDROID&click_id=&client_ip=" + ip + "&conv_time=" + convTime
                + "&muid=" + muid + "&sign_key=YOUR_SIGN_KEY");
        assertTrue(url, url.contains("encstr=" + encstr));
        // The POST to YSDKDataUpload.url must fail on this machine and be logged by HttpInvoker,
        // and the test waits for that log line.
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag(HttpInvoker.class.getName()).stream()
                .anyMatch(log -> log.msg.equals("request failed: " + YSDKDataUpload.url)));
    }
}
