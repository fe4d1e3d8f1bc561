package com.tencent.tmgp.xmjgm1;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.gm88.gmcore.GM;
import com.gm88.gmcore.GmListener;
import com.gm88.gmcore.SDKConfigManager;
import com.gm88.gmcore.SDKUtil;
import com.gm88.thirdskeleton.LoginDialog;
import com.gm88.thirdskeleton.SDKCentral;
import com.gm88.thirdskeleton.SDKOneSplashDialog;
import com.gm88.thirdskeleton.SDKUser;
import com.gm88.thirdskeleton.YSDKCallback;
import com.tencent.ysdk.api.YSDKApi;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import gameserver.GameServer;

/**
 * Shared by the tests: the game server stand-in in this JVM, a fresh SDK session per test (app
 * statics live on between tests of one run), waiting on the main looper, and an exit trap.
 */
final class TestSupport {
    private static GameServer server;

    /** The server with its default settings, this JVM's http and https proxy pointed at it, its certificate trusted. */
    static GameServer server() throws Exception {
        if (server == null) {
            server = new GameServer(GameServer.load(GameServer.DEFAULT_SETTINGS));
            String port = String.valueOf(server.start(0));
            for (String scheme : new String[]{"http", "https"}) {
                System.setProperty(scheme + ".proxyHost", "127.0.0.1");
                System.setProperty(scheme + ".proxyPort", port);
            }
            System.setProperty("javax.net.ssl.trustStore", server.settings.getProperty("keyStore"));
            System.setProperty("javax.net.ssl.trustStorePassword", server.settings.getProperty("keyStorePassword"));
        }
        server.settings.clear();
        server.settings.putAll(GameServer.load(GameServer.DEFAULT_SETTINGS));
        return server;
    }

    /** Fails unless the server was asked for something that starts so: the method, then the full URL. */
    static void assertRequested(GameServer server, String start) {
        synchronized (server) {
            assertTrue(start + " in " + server.requests, server.requests.stream().anyMatch(r -> r.startsWith(start)));
        }
    }

    /** No player, no SDK init yet, no listener, sensitive permissions off; the crash handler the app set is taken off the JVM. */
    static void freshSdk() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null);
        setField(YSDKApi.class, null, "sensitivePermission", false);
        setField(SDKConfigManager.class, null, "mInstance", null);
        SDKConfigManager.getInstance(RuntimeEnvironment.getApplication());
        setField(GM.class, null, "mFlagHasInit", false);
        setField(SDKUser.class, null, "mInstance", null);
        setField(SDKUtil.class, null, "mISDKUser", null);
        setField(SDKCentral.class, SDKCentral.getInstance(), "mListener", null);
        YSDKCallback.mAntiAddictExecuteState = false;
    }

    /** Stores the privacy consent as the consent screen does. */
    static void storeConsent(boolean consent) {
        RuntimeEnvironment.getApplication().getSharedPreferences("guaimao_sharepreference", Context.MODE_PRIVATE)
                .edit().putBoolean("yyb_agreed_privacy", consent).commit();
    }

    /** Starts the app with or without stored consent; its launch screen registers the YSDK listeners. */
    static void launch(boolean consent) {
        storeConsent(consent);
        Robolectric.buildActivity(OverSeaFaceActivity.class).setup();
    }

    /** As a game starts the SDK: its listener, then init on its activity. */
    static Activity initSdk(GmListener listener) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GM.setListener(listener);
        GM.init(activity);
        return activity;
    }

    /** Picks QQ in the login dialog on screen. */
    static void chooseQQ() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoginDialog);
        dialog.findViewById(R.id.txt_btn_qq).performClick();
    }

    /** SDK init and a QQ login, up to the game URL. */
    static Activity loginWithQQ(Recorder recorder) throws InterruptedException {
        Activity activity = initSdk(recorder);
        GM.login();
        chooseQQ();
        recorder.await(200);
        return activity;
    }

    /**
     * Each test's start and end: the server, a fresh SDK session and the app launched with consent;
     * afterwards the splash dialogs' close timers are stopped, which would fire into the next test.
     */
    static class Session extends ExternalResource {
        GameServer server;

        @Override
        protected void before() throws Exception {
            server = server();
            freshSdk();
            launch(true);
        }

        @Override
        protected void after() {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof SDKOneSplashDialog) {
                    try {
                        ((Timer) getField(dialog, "mTimer")).cancel();
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
    }

    static void setField(Class<?> clazz, Object target, String name, Object value) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    static Object getStatic(Class<?> clazz, String name) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    static Object getField(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** Runs the main looper until the condition holds; worker threads answer meanwhile. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** A game listener that keeps every message. */
    static class Recorder implements GmListener {
        final List<Message> messages = new ArrayList<>();

        @Override
        public void onCallBack(Message msg) {
            Message copy = new Message();
            copy.what = msg.what;
            copy.obj = msg.obj;
            messages.add(copy);
        }

        Message await(int what) throws InterruptedException {
            waitFor(() -> find(what) != null);
            return find(what);
        }

        Message find(int what) {
            for (Message message : messages) {
                if (message.what == what) {
                    return message;
                }
            }
            return null;
        }
    }

    /** The status a System.exit call in the action asked for, or null when it made none. */
    static Integer exitStatus(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        final Integer[] status = {null};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            action.run();
        } catch (SecurityException e) {
            // the exit the trap stopped
        } finally {
            System.setSecurityManager(previous);
        }
        return status[0];
    }
}
