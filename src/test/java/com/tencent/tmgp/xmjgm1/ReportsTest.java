package com.tencent.tmgp.xmjgm1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gm88.gmcore.GM;
import com.gm88.gmcore.SDKUtil;
import com.gm88.gmutils.CrashHandler;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Server list, role info, crash reports and statistics. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    private static final String APP_KEY = "stub-app-key-1001";
    private final TestSupport.Recorder recorder = new TestSupport.Recorder();

    @Rule
    public final TestSupport.Session session = new TestSupport.Session();

    /** MD5 of the values in key order, "sign" left out, with the secret appended. */
    private static String expectedSign(Map<String, String> params, String secret) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (!entry.getKey().equals("sign")) {
                sb.append(entry.getValue());
            }
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest((sb + secret).getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void signHashesTheValuesInKeyOrderWithTheSecretAndANewNonce() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", "1");
        String sign = SDKUtil.sign(params, "secret");
        assertEquals(10, params.get("nonce").length());
        assertEquals(expectedSign(params, "secret"), sign);
        Map<String, String> plain = new HashMap<>();
        plain.put("x", "12" + params.get("nonce"));
        assertEquals(expectedSign(plain, "secret"), sign);
    }

    @Test
    public void sdkEventsReachTheSpotUrlSigned() throws Exception {
        TestSupport.loginWithQQ(recorder);
        TestSupport.waitFor(() -> session.server.events.stream().anyMatch(e -> "SDK_LOGIN_SUCC".equals(e.get("spot"))));
        for (String spot : new String[]{"SDK_INIT", "SDK_START_LOGIN", "SDK_LOGIN_SUCC"}) {
            Map<String, String> event = session.server.events.stream().filter(e -> spot.equals(e.get("spot"))).findFirst().get();
            assertEquals("1001", event.get("gss_appid"));
            assertEquals(expectedSign(event, APP_KEY), event.get("sign"));
        }
    }

    @Test
    public void roleInfoFromAMapOrJsonGoesIntoTheCrashReport() throws Exception {
        TestSupport.loginWithQQ(recorder);
        Map<String, String> role = new HashMap<>();
        role.put("roleId", "role-map");
        role.put("zoneId", "zone-map");
        GM.submitRoleInfo(role);
        assertEquals("role-map", TestSupport.getField(CrashHandler.getInstance(), "roleid"));
        GM.submitRoleInfo("{\"roleId\":\"role-json\",\"zoneId\":\"zone-json\"}");

        GM.initApplication(RuntimeEnvironment.getApplication());
        int reports = session.server.crashReports.size();
        Integer status = TestSupport.exitStatus(() -> {
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("boom in the game");
            });
            thread.start();
            try {
                thread.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals(Integer.valueOf(1), status);
        TestSupport.waitFor(() -> session.server.crashReports.size() > reports);
        Map<String, String> report = session.server.crashReports.get(reports);
        assertTrue(report.get("message").contains("boom in the game"));
        assertTrue(report.get("message").contains("versionName=1.0.0"));
        assertEquals("1001", report.get("gss_appid"));
        assertEquals(GM.getUserId(), report.get("userid"));
        assertEquals(GM.getSesssionId(), report.get("sessionid"));
        assertEquals("role-json", report.get("roleid"));
        assertEquals("zone-json", report.get("serverid"));
        assertEquals(expectedSign(report, APP_KEY), report.get("sign"));
        TestSupport.assertRequested(session.server, "POST https://crash.gamesdk.example/gss/crash");
    }

    @Test
    public void serverListComesAs150WithTheServersAnswer() throws Exception {
        TestSupport.initSdk(recorder);
        assertEquals("", GM.getServerList());
        assertEquals(session.server.settings.getProperty("serverList"), recorder.await(150).obj);
    }
}
