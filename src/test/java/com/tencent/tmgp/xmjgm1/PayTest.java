/*
 * Sends GM.pay orders after loginWithQQ and checks the code the game listener gets: 400 paid, 401
 * failed, 402 unpaid or cancelled. The server's payRoute setting picks the path. The default goes
 * through YSDKApi's recharge, h5 opens a pay web page whose script calls report the result, and
 * direct takes the server's answer itself. The last tests cover the not-logged-in guard and how
 * pay info is built from JSON and from a map.
 */
package com.tencent.tmgp.xmjgm1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.gm88.gmcore.GM;
import com.gm88.gmcore.SDKPayInfoBean;
import com.gm88.gmcore.SDKUtil;
import com.gm88.thirdskeleton.WebViewActivity;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.pay.PayRet;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** GM.pay through each answer of the order server to the game listener. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private TestSupport.Recorder recorder = new TestSupport.Recorder();

    @Rule
    public final TestSupport.Session session = new TestSupport.Session();

    /**
     * Every field is set to its own name plus -1, the price to 6 and the receipts to the given
     * string, which the tests trace to the server's order.
     */
    private static Map<String, String> order(String receipts) {
        Map<String, String> map = new HashMap<>();
        for (String key : new String[]{"productId", "productName", "productCount", "productDesc", "coinName", "coinRate",
                "roleId", "roleName", "roleGrade", "roleBalance", "vipLevel", "partyName", "zoneId", "zoneName"}) {
            map.put(key, key + "-1");
        }
        map.put("productPrice", "6");
        map.put("gameReceipts", receipts);
        return map;
    }

    /** Pays and returns the first pay result the game gets. */
    private int pay(Map<String, String> order) throws InterruptedException {
        // Cleared first so that index 0 is this pay's first result, not a message left over from
        // login.
        recorder.messages.clear();
        GM.pay(order);
        TestSupport.waitFor(() -> !recorder.messages.isEmpty());
        return recorder.messages.get(0).what;
    }

    @Test
    public void ysdkRouteRechargesTenTimesThePriceUnpaidGives402PaidGives400AndTellsTheServer() throws Exception {
        TestSupport.loginWithQQ(recorder);
        assertEquals(402, pay(order("receipt-a")));
        // The recharge value is ten times the price, so 6 gives 60, and the receipts travel as its
        // extra. With no pay result preset, the order comes back unpaid, 402.
        assertEquals("60", YSDKApi.rechargedValue);
        assertEquals("receipt-a", YSDKApi.rechargedExt);

        PayRet paid = new PayRet();
        paid.ret = 0;
        paid.payState = 0;
        // A preset result with ret and payState both 0 counts as paid: the game gets 400 and the
        // server marks the receipt-b order paid. This pay also passes the order as a JSON string.
        YSDKApi.setNextPayRet(paid);
        recorder.messages.clear();
        GM.pay(new JSONObject(order("receipt-b")).toString());
        recorder.await(400);
        TestSupport.waitFor(() -> session.server.orders.values().stream()
                .anyMatch(o -> o.paid && o.developerInfo.equals("receipt-b")));
    }

    @Test
    public void h5RouteOpensThePayPageWhosePageResultsReachTheGame() throws Exception {
        session.server.settings.setProperty("payRoute", "h5");
        Activity game = TestSupport.loginWithQQ(recorder);
        String[] results = {"paySucc", "payFailed", "payCancel"};
        int[] codes = {400, 401, 402};
        for (int i = 0; i < results.length; i++) {
            recorder.messages.clear();
            GM.pay(order("receipt-h5-" + i));
            // peek leaves the intent in place, so getNextStartedActivity can take it on the next
            // line.
            TestSupport.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
            Intent page = shadowOf(game).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
            WebView webView = (WebView) TestSupport.getField(activity, "mWebView");
            String url = shadowOf(webView).getLastLoadedUrl();
            assertTrue(url, url.startsWith(session.server.settings.getProperty("h5PayUrl")));
            Object js = shadowOf(webView).getJavascriptInterface("GMPayResult");
            // Each page result is a method on the GMPayResult script interface, called here by
            // reflection as the page would call it. paySucc gives 400, payFailed 401 and payCancel
            // 402, and the page then finishes.
            js.getClass().getMethod(results[i]).invoke(js);
            assertEquals(codes[i], recorder.messages.get(0).what);
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void directRouteGives400AndOtherAnswersGive401() throws Exception {
        session.server.settings.setProperty("payRoute", "direct");
        TestSupport.loginWithQQ(recorder);
        assertEquals(400, pay(order("receipt-direct")));

        // order_id "0" without a message: the server no longer knows the token
        SDKUtil.getSDKUser().getUserInfo().setAccessToken("stale");
        assertEquals(401, pay(order("receipt-stale")));

        // no JSON: the request fails and the listener gets the failure text
        String port = System.getProperty("http.proxyPort");
        // Pointing the proxy at port 1 makes the request fail to connect; the old port is put back
        // in finally so later tests keep the original proxy.
        System.setProperty("http.proxyPort", "1");
        try {
            assertEquals(401, pay(order("receipt-offline")));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void notLoggedInToastsAndSendsNothing() throws Exception {
        TestSupport.initSdk(recorder);
        int orders = session.server.orders.size();
        GM.pay(order("receipt-none"));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // The wait gives any stray order request time to reach the server before the count is
        // checked again.
        Thread.sleep(300);
        assertEquals(orders, session.server.orders.size());
    }

    @Test
    public void payInfoFromJsonStopsAtAMissingKeyAndFromAMapLeavesAbsentKeysNull() throws Exception {
        JSONObject json = new JSONObject(order("receipt-json"));
        // A complete JSON order leaves EXT empty.
        assertEquals("", SDKUtil.buildSDKPayInfoBean(json.toString()).getEXT());

        json.remove("zoneId");
        // Without zoneId, reading stops there: roleId, read before it, is set, while zoneId and
        // gameReceipts stay null and the error is logged.
        SDKPayInfoBean partial = SDKUtil.buildSDKPayInfoBean(json.toString());
        assertEquals("roleId-1", partial.getRoleId());
        assertNull(partial.getZoneId());
        assertNull(partial.getGameReceipts());
        assertTrue(ShadowLog.getLogsForTag(SDKUtil.class.getName()).stream()
                .anyMatch(log -> log.msg.equals("pay prepare error!!!")));

        Map<String, String> map = order("receipt-map");
        map.remove("zoneId");
        // The map route skips only the absent key: zoneId and EXT are null, and the receipts are
        // still set.
        SDKPayInfoBean fromMap = SDKUtil.buildSDKPayInfoBean(map);
        assertNull(fromMap.getZoneId());
        assertNull(fromMap.getEXT());
        assertEquals("receipt-map", fromMap.getGameReceipts());
    }
}
