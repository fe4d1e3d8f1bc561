/*
 * Drives the consent flow under Robolectric. Without stored consent, the launch screen at once
 * starts the consent screen, whose agree button records consent and opens the game, while refusing
 * exits the process. With consent stored, the launch screen waits and then opens the game itself.
 * The consent text carries two clickable titles, and each opens a web screen on its own page.
 */
package com.tencent.tmgp.xmjgm1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.gm88.thirdskeleton.SDKCentral;
import com.gm88.thirdskeleton.YSDKCallback;
import com.tencent.ysdk.api.YSDKApi;

import java.time.Duration;
import java.util.Arrays;
import java.util.Comparator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launch screen, the consent screen and its two web pages. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void setUp() throws Exception {
        // Runs before every test; the fresh-install test relies on it leaving no stored consent.
        TestSupport.freshSdk();
    }

    @Test
    public void freshInstallAsksForConsentAndAgreeingOpensTheGame() throws Exception {
        OverSeaFaceActivity face = Robolectric.buildActivity(OverSeaFaceActivity.class).setup().get();
        // Launching registers the application with SDKCentral and uses one YSDKCallback object as
        // both the user listener and the anti-addiction listener.
        assertSame(RuntimeEnvironment.getApplication(), SDKCentral.getApplication());
        assertTrue(OverSeaFaceActivity.sUserListener instanceof YSDKCallback);
        assertSame(OverSeaFaceActivity.sUserListener, OverSeaFaceActivity.sAntiAddictListener);

        Intent privacy = shadowOf(face).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class, privacy).setup().get();
        // Back is swallowed on the consent screen, which stays open until a button is pressed.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // Agreeing stores yyb_agreed_privacy in guaimao_sharepreference and sets YSDKApi's static
        // sensitivePermission. It finishes both the launch screen behind it and itself, and starts
        // the game screen.
        activity.findViewById(R.id.yyb_privacy_agree).performClick();
        assertTrue(activity.getSharedPreferences("guaimao_sharepreference", Context.MODE_PRIVATE)
                .getBoolean("yyb_agreed_privacy", false));
        assertEquals(true, TestSupport.getStatic(YSDKApi.class, "sensitivePermission"));
        assertTrue(face.isFinishing());
        assertEquals(OverSeaGameActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusingConsentEndsTheProcess() {
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        // exitStatus runs the click and yields the status the process was told to exit with, here
        // 0.
        assertEquals(Integer.valueOf(0),
                TestSupport.exitStatus(() -> activity.findViewById(R.id.yyb_privacy_refuse).performClick()));
    }

    @Test
    public void privacyLinksSitOnTheTwoTitlesAndOpenTheirPages() {
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        TextView content = activity.findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // getSpans gives no guaranteed order, so the spans are sorted by start offset to pair them
        // with the titles and urls.
        Arrays.sort(spans, Comparator.comparingInt(text::getSpanStart));
        assertEquals(2, spans.length);
        // A fixed character at offset 57 pins the wording, so edited text fails here rather than
        // silently moving the spans.
        assertEquals('和', text.charAt(57));
        String[] titles = {"《用户协议》", "《隐私政策》"};
        String[] urls = {"http://www.game-studio.example/terms.html", "http://www.game-studio.example/privacy.html"};
        for (int i = 0; i < 2; i++) {
            assertEquals(titles[i], text.subSequence(text.getSpanStart(spans[i]), text.getSpanEnd(spans[i])).toString());
            // Clicking a span starts GMWebviewActivity, which loads that span's page into
            // webview_wv.
            spans[i].onClick(content);
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(GMWebviewActivity.class.getName(), page.getComponent().getClassName());
            GMWebviewActivity web = Robolectric.buildActivity(GMWebviewActivity.class, page).setup().get();
            WebView webView = web.findViewById(R.id.webview_wv);
            assertEquals(urls[i], shadowOf(webView).getLastLoadedUrl());
        }
    }

    @Test
    public void withConsentTheLaunchScreenOpensTheGameAfterADelay() {
        TestSupport.storeConsent(true);
        OverSeaFaceActivity face = Robolectric.buildActivity(OverSeaFaceActivity.class).setup().get();
        // The game opens between 1400 and 1500 ms: nothing has started at 1400, and the game has
        // started 100 ms later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(face).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(OverSeaGameActivity.class.getName(),
                shadowOf(face).getNextStartedActivity().getComponent().getClassName());
        assertTrue(face.isFinishing());
    }
}
