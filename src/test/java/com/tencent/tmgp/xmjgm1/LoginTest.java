/*
 * Tests the SDK session under Robolectric against the server that the Session rule provides; its
 * settings give the game URL, banned ids and config strings. Messages the SDK sends the game
 * listener land in the Recorder, and each test asserts their what codes. The codes are 100 for
 * init, 801 for init without consent, 200 with the game URL for login, 201 for a refused or banned
 * login and 300 for logout. The game screen test also follows the loading dialog and a restart,
 * and the remaining tests cover the quit dialog and the ids GM reports.
 */
package com.tencent.tmgp.xmjgm1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.sdkhelper.manager.YhHelperManager;
import com.example.sdkhelper.ui.BannedActivity;
import com.gm88.gmcore.GM;
import com.gm88.gmcore.SDKConfigManager;
import com.gm88.thirdskeleton.SDKOneSplashDialog;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The game screen, SDK init, login, logout, the quit dialog and the ids. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Collects listener messages in arrival order; find and await look them up by their what code.
     */
    private final TestSupport.Recorder recorder = new TestSupport.Recorder();

    @Rule
    public final TestSupport.Session session = new TestSupport.Session();

    @Test
    public void gameScreenLogsInLoadsTheGameAndRestartsIt() throws Exception {
        // chooseQQ answers the login the game screen asks for, and once logged in the web view
        // loads the server's gameUrl.
        OverSeaGameActivity game = Robolectric.buildActivity(OverSeaGameActivity.class).setup().get();
        TestSupport.chooseQQ();
        WebView webView = game.findViewById(R.id.webview_wv);
        String gameUrl = session.server.settings.getProperty("gameUrl");
        TestSupport.waitFor(() -> gameUrl.equals(shadowOf(webView).getLastLoadedUrl()));
        assertTrue(GM.isLogin());

        // The latest dialog is the loading dialog, whose label shows the page's progress as a
        // percentage and which closes at 100.
        CustomProgressDialog progress = (CustomProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 42);
        assertEquals("42%", ((TextView) progress.findViewById(R.id.loadingTv)).getText().toString());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertFalse(progress.isShowing());

        // Loading a blank page first makes the wait below pass only when the restart button loads
        // gameUrl again.
        webView.loadUrl("about:blank");
        progress.findViewById(R.id.progress_dialog_restart).performClick();
        TestSupport.waitFor(() -> gameUrl.equals(shadowOf(webView).getLastLoadedUrl()));
        // The session reached both the SDK API by GET and the portal by POST.
        TestSupport.assertRequested(session.server, "GET https://demo.gamesdk.example/api/?");
        TestSupport.assertRequested(session.server, "POST https://www.game-portal.example/api/index.php");

        // a token the server no longer knows: the restart's request fails instead of going unanswered
        String[] failed = {null};
        // The one-element array lets the anonymous callback hand its error back to the test
        // thread, which polls for it.
        GmHttpManager.doGetGameURL("stale-token", new HttpRequestCallback() {
            @Override
            public void onFail(String err) {
                failed[0] = err;
            }
        });
        TestSupport.waitFor(() -> failed[0] != null);
        assertTrue(failed[0], failed[0].contains("unknown token"));
    }

    @Test
    public void initShowsTheSplashLoadsTheLocalConfigAndAnswers100() throws Exception {
        TestSupport.initSdk(recorder);
        assertEquals(100, recorder.messages.get(0).what);
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof SDKOneSplashDialog);
        YhHelperManager helper = YhHelperManager.getInstance();
        // Config from the server reaches the helper asynchronously, so the test polls on storeStr.
        // feedbackStr is then read at once, since the same load brings it.
        TestSupport.waitFor(() -> {
            try {
                // The condition cannot throw reflection's checked exceptions, so they are rethrown
                // as a failing assertion.
                return session.server.settings.getProperty("storeStr").equals(TestSupport.getField(helper, "storeStr"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(session.server.settings.getProperty("feedbackStr"), TestSupport.getField(helper, "feedbackStr"));
        TestSupport.assertRequested(session.server, "GET https://demo.sdk.example/api/index.php?");
    }

    @Test
    public void initWithoutConsentAnswers801AndWithoutListenerIsRefused() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // On a plain activity with no listener set, init shows no splash and only logs, under a
        // tag that is SDKCentral's Class.toString.
        GM.init(activity);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertTrue(ShadowLog.getLogsForTag("class com.gm88.thirdskeleton.SDKCentral").stream()
                .anyMatch(log -> log.msg.contains("did not set the listener")));

        TestSupport.freshSdk();
        // When the app is launched without consent, init sends exactly one message, 801, instead
        // of 100.
        TestSupport.launch(false);
        TestSupport.initSdk(recorder);
        assertEquals(1, recorder.messages.size());
        assertEquals(801, recorder.messages.get(0).what);
    }

    @Test
    public void loginGivesTheGameUrlAndThePlayersIdsThenLogoutClearsThem() throws Exception {
        TestSupport.loginWithQQ(recorder);
        assertEquals(session.server.settings.getProperty("gameUrl"), recorder.find(200).obj);
        assertTrue(GM.isLogin());
        assertTrue(GM.getUserId(), GM.getUserId().matches("\\d+"));
        // The session id is 32 characters long and the user id is all digits; after logout both
        // read as empty strings, not null.
        assertEquals(32, GM.getSesssionId().length());

        GM.logout();
        assertEquals(300, recorder.messages.get(recorder.messages.size() - 1).what);
        assertFalse(GM.isLogin());
        assertEquals("", GM.getUserId());
        assertEquals("", GM.getSesssionId());
    }

    @Test
    public void bannedAccountGets201AndTheBannedScreenWithTheServersText() throws Exception {
        // Listing the openid that the login returns as banned makes the server refuse that login.
        session.server.settings.setProperty("bannedOpenIds", "qq-stub-openid");
        Activity activity = TestSupport.initSdk(recorder);
        GM.login();
        TestSupport.chooseQQ();
        recorder.await(201);
        assertFalse(GM.isLogin());
        // The banned screen is started from the activity initSdk returned and shows the server's
        // bannedText in tv_content_yh.
        Intent banned = shadowOf(activity).getNextStartedActivity();
        assertEquals(BannedActivity.class.getName(), banned.getComponent().getClassName());
        BannedActivity screen = Robolectric.buildActivity(BannedActivity.class, banned).setup().get();
        assertEquals(session.server.settings.getProperty("bannedText"),
                ((TextView) screen.findViewById(com.example.sdkhelper.R.id.tv_content_yh)).getText().toString());
    }

    @Test
    public void refusedLoginGets201WithoutTheBannedScreen() throws Exception {
        Activity activity = TestSupport.initSdk(recorder);
        // Feeds the shared listener a login result directly, skipping the login UI. With empty
        // strings in its text fields, the SDK answers 201 and starts no banned screen.
        OverSeaFaceActivity.sUserListener.OnLoginNotify(new UserLoginRet(0, ePlatform.QQ.val(), "", "", ""));
        recorder.await(201);
        assertFalse(GM.isLogin());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void quitDialogConfirmEndsTheAppAndCancelKeepsIt() throws Exception {
        OverSeaGameActivity game = Robolectric.buildActivity(OverSeaGameActivity.class).setup().get();
        game.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancel only closes the dialog, and the game keeps running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(() -> !dialog.isShowing());
        assertFalse(game.isFinishing());

        game.onBackPressed();
        // Confirm ends the app with status 0; idling the main looper lets work posted by the click
        // run inside exitStatus.
        Integer status = TestSupport.exitStatus(() -> {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        });
        assertEquals(Integer.valueOf(0), status);
        assertTrue(game.isFinishing());
    }

    @Test
    public void idsComeFromTheConfigAndTheDevice() {
        TestSupport.initSdk(recorder);
        // ANDROID_ID is set only after init, yet it is what getDeviceID returns, so the id is not
        // captured during init.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("1001", GM.getAppId());
        assertEquals("a1b2c3", GM.getDeviceID());
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), GM.getSDCardPath());
        // GMConfig.xml has no thirdInfo node: no product maps to a wares id, every time
        for (int i = 0; i < 2; i++) {
            assertEquals("", SDKConfigManager.getInstance(RuntimeEnvironment.getApplication()).getWaresId("p1"));
        }
    }
}
