/*
 * Runs orders with single set to true, where MainActivity posts the order to the gateway itself
 * instead of opening the cashier page. The tests check what comes back: an alipays link opened in
 * another app, a token for a mini program order, or a failReason for each kind of error.
 * assertFailure gathers the checks that every failure case here must pass.
 */
package com.pay.hmpaytypelibrary;

import static com.pay.hmpaytypelibrary.PayLauncher.pay;
import static com.pay.hmpaytypelibrary.PayLauncher.read;
import static com.pay.hmpaytypelibrary.PayLauncher.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.pay.hmpaytypelibrary.activity.MainActivity;
import com.pay.hmpaytypelibrary.base.PayResultInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SinglePayTest {

    @Test
    public void alipayOrderOpensTheAlipayAppAndClosesOnResume() throws Exception {
        ActivityController<MainActivity> controller = pay(read("src/test/resources/alipay-order.json"), true);
        Intent alipay = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, alipay.getAction());
        assertTrue(alipay.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("alipays", alipay.getData().getScheme());
        assertEquals("20261216000001", alipay.getData().getQueryParameter("mer_order_no"));
        // The activity stays open while the other app is in front, and coming back to it (pause,
        // then resume) closes it.
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void miniProgramOrderReturnsTheGatewaysToken() throws Exception {
        MainActivity main = pay(read("src/test/resources/mini-order.json"), true).get();
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        PayResultInfo info = result(main);
        assertEquals("1", info.getPayType());
        // Any other product code gets a name-based UUID of mer_no/mer_order_no with its hyphens
        // removed: 36 - 4 = 32 characters, the same for the same order every time.
        assertEquals(32, info.getTokenId().length());
        assertTrue(main.isFinishing());
    }

    @Test
    public void errorsComeBackAsFailReason() throws Exception {
        JSONObject refused = JSONObject.parseObject(read("src/test/resources/alipay-order.json"));
        // The gateway's ret_msg for a missing field, missing mer_order_no, is passed through as
        // the failReason.
        refused.put("mer_order_no", "");
        assertFailure(refused.toJSONString(), "missing mer_order_no");

        JSONObject unknown = JSONObject.parseObject(read("src/test/resources/alipay-order.json"));
        unknown.put("product_code", "01030001");
        // An unsupported product code fails with a fixed message.
        assertFailure(unknown.toJSONString(), "\u4e0d\u652f\u6301\u7684\u4ea7\u54c1\u7f16\u7801");

        JSONObject noMiniKey = JSONObject.parseObject(read("src/test/resources/mini-order.json"));
        // A mini program order without gh_ori_id in pay_extra fails with a message naming
        // pay_extra.
        noMiniKey.getJSONObject("pay_extra").remove("gh_ori_id");
        assertFailure(noMiniKey.toJSONString(), "请检查[pay_extra]参数");

        assertFailure("{not an order", "请检查请求参数");

        String gateway = System.getProperty("pay.gateway");
        // Port 1 on loopback refuses the connection, so the request fails with the network error
        // text; the finally block restores the gateway URL for later tests in the same JVM.
        System.setProperty("pay.gateway", "http://127.0.0.1:1/gateway/api");
        try {
            assertFailure(read("src/test/resources/mini-order.json"), "\u7f51\u7edc\u51fa\u9519\uff0c\u8bf7\u518d\u8bd5\u4e00\u6b21");
        } finally {
            System.setProperty("pay.gateway", gateway);
        }
    }

    /**
     * Shared check for failures: the activity closes with RESULT_OK, resultCode 0002 and the given
     * failReason.
     */
    private static void assertFailure(String json, String failReason) throws Exception {
        MainActivity main = pay(json, true).get();
        assertTrue(main.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        assertEquals("0002", result(main).getResultCode());
        assertEquals(failReason, result(main).getFailReason());
    }
}
