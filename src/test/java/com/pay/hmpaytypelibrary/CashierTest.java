/*
 * Drives the cashier flow, where single is false, end to end under Robolectric. PayLauncher.pay
 * starts MainActivity with an order JSON, the tests capture the intent it starts for
 * HmWebActivity, build that page and feed it navigations through PayLauncher.navigate. Page
 * results are then handed to a fresh MainActivity through onActivityResult. All checks run on
 * shadows: started intents, the WebView's last loaded URL, result codes, and the orderInfo and
 * payResultInfo extras. Every page() call builds new activities, so no state carries over between
 * steps.
 */
package com.pay.hmpaytypelibrary;

import static com.pay.hmpaytypelibrary.PayLauncher.navigate;
import static com.pay.hmpaytypelibrary.PayLauncher.pay;
import static com.pay.hmpaytypelibrary.PayLauncher.read;
import static com.pay.hmpaytypelibrary.PayLauncher.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.pay.hmpaytypelibrary.activity.HmWebActivity;
import com.pay.hmpaytypelibrary.activity.MainActivity;
import com.pay.hmpaytypelibrary.base.OrderInfo;
import com.pay.hmpaytypelibrary.base.PayResultInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CashierTest {

    /**
     * Takes the intent MainActivity started for the fixture order and runs HmWebActivity through
     * setup with it, so each call yields a fresh page with the cashier URL already loaded.
     */
    private static HmWebActivity page() throws Exception {
        Intent cashier = shadowOf(pay(read("src/test/resources/alipay-order.json"), false).get()).getNextStartedActivity();
        return Robolectric.buildActivity(HmWebActivity.class, cashier).setup().get();
    }

    /**
     * Reads the order the page put into its result intent; call it only after a navigation that
     * set a result, because getResultIntent is null before that.
     */
    private static OrderInfo orderInfo(HmWebActivity web) {
        return (OrderInfo) shadowOf(web).getResultIntent().getSerializableExtra("orderInfo");
    }

    @Test
    public void cashierOpensTheWebPageWhichLoadsTheOrdersUrl() throws Exception {
        MainActivity main = pay(read("src/test/resources/alipay-order.json"), false).get();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Request code 100 is the one that answer() later feeds back to onActivityResult for
        // cashier results.
        assertEquals(100, started.requestCode);
        assertEquals(HmWebActivity.class.getName(), started.intent.getComponent().getClassName());
        String url = started.intent.getStringExtra("url");
        // Only the part before the first '#' is parsed for query parameters, which keeps the
        // fragment out of the lookup.
        Uri query = Uri.parse(url.substring(0, url.indexOf('#')));
        assertEquals("20261216000001", query.getQueryParameter("mer_order_no"));
        assertEquals("0.11", query.getQueryParameter("order_amt"));
        assertEquals("测试商品", query.getQueryParameter("goods_name"));
        // meta_option holds JSON text, and only its id entry is checked.
        assertTrue(query.getQueryParameter("meta_option").contains("\"id\":\"com.ralrivia.jiletao\""));
        assertEquals("20261216000001", ((OrderInfo) started.intent.getSerializableExtra("orderInfo")).getMerOrderNo());

        // Adding the split fields should make merchant_no, amount and description appear in the
        // URL in exactly this order.
        JSONObject split = JSONObject.parseObject(read("src/test/resources/alipay-order.json"));
        split.fluentPut("accsplit_flag", "Y").fluentPut("accsplit_info", "{}").fluentPut("merchant_no", "6888800000009")
                .fluentPut("amount", "0.05").fluentPut("description", "split");
        String splitUrl = shadowOf(pay(split.toString(), false).get()).getNextStartedActivity().getStringExtra("url");
        assertTrue(splitUrl.contains("&merchant_no=6888800000009&amount=0.05&description=split&"));

        // The page shows the back label on its button and loads exactly the URL it was given,
        // fragment included.
        HmWebActivity web = Robolectric.buildActivity(HmWebActivity.class, started.intent).setup().get();
        assertEquals("返回", ((Button) web.findViewById(R.id.btn_back)).getText().toString());
        assertEquals(url, shadowOf(web.webView).getLastLoadedUrl());
    }

    @Test
    public void badOrderShowsTheDialog() throws Exception {
        // Text that is not JSON gets the same dialog as an otherwise valid order without sign, and
        // in both cases MainActivity starts nothing.
        MainActivity main = pay("not an order", false).get();
        assertEquals("缺少参数，请对照文档4.1节自行检查",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(main).getNextStartedActivity());

        JSONObject unsigned = JSONObject.parseObject(read("src/test/resources/alipay-order.json"));
        unsigned.remove("sign");
        main = pay(unsigned.toString(), false).get();
        assertEquals("缺少参数，请对照文档4.1节自行检查",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void pageNavigationsBecomeResults() throws Exception {
        HmWebActivity web = page();
        // For wxpays, only the token_id value matters for the result; the page returns true, ends
        // with RESULT_OK and closes.
        assertTrue(navigate(web, "wxpays://pay?token_id=wx0a1b2c&sign=1"));
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        assertEquals("wx0a1b2c", orderInfo(web).getTokenId());
        assertTrue(web.isFinishing());

        web = page();
        navigate(web, "appletpays://pay?token_id=ap0a1b2c&x=1");
        assertEquals("ap0a1b2c", orderInfo(web).getTokenId());

        web = page();
        // For sandh5payres, the host becomes h5PayResAction and the path is ignored.
        navigate(web, "sandh5payres://paid/detail");
        assertEquals("paid", orderInfo(web).getH5PayResAction());
        web = page();
        navigate(web, "sandh5payres://cancel");
        assertEquals("cancel", orderInfo(web).getH5PayResAction());

        web = page();
        // The JSON after '?' supplies tn, which has no getter and is therefore read by reflection;
        // without tn, the page cancels with retMsg instead of returning an order.
        navigate(web, "unionpays://pay?{\"tn\":\"TN123456\",\"mode\":\"00\"}");
        Field tradeNo = OrderInfo.class.getDeclaredField("tradeNo");
        tradeNo.setAccessible(true);
        assertEquals("TN123456", tradeNo.get(orderInfo(web)));
        web = page();
        navigate(web, "unionpays://pay?mode=00");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(web).getResultCode());
        assertEquals("交易流水号获取失败", shadowOf(web).getResultIntent().getStringExtra("retMsg"));

        web = page();
        // alipays links are handed to another app as a BROWSABLE view intent whose data drops the
        // trailing _t parameter but keeps saId and qrcode, and the page closes.
        assertTrue(navigate(web, "alipays://platformapi/startapp?saId=10000007&qrcode=abc&_t=1"));
        Intent alipay = shadowOf(web).getNextStartedActivity();
        assertTrue(alipay.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("alipays://platformapi/startapp?saId=10000007&qrcode=abc", alipay.getDataString());
        assertTrue(web.isFinishing());

        web = page();
        // about:blank and the back button both just close the page.
        navigate(web, "about:blank");
        assertTrue(web.isFinishing());
        web = page();
        web.findViewById(R.id.btn_back).performClick();
        assertTrue(web.isFinishing());

        web = page();
        // An https URL is left to the WebView, so navigate returns false and the page stays open.
        assertFalse(navigate(web, "https://merchant.example/help"));
        assertFalse(web.isFinishing());

        // Without the order intent, the page closes itself during setup.
        assertTrue(Robolectric.buildActivity(HmWebActivity.class).setup().get().isFinishing());
    }

    @Test
    public void resultsComeBackAsPayResultInfo() throws Exception {
        HmWebActivity web = page();
        navigate(web, "wxpays://pay?token_id=wx0a1b2c");
        // A wxpays page result under request code 100 maps to payType 1 with the same tokenId.
        PayResultInfo info = answer(100, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        assertEquals("1", info.getPayType());
        assertEquals("wx0a1b2c", info.getTokenId());

        web = page();
        navigate(web, "sandh5payres://paid");
        assertEquals("paid", answer(100, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent()).getAction());

        // RESULT_CANCELED maps to resultCode 0002 and keeps the failReason extra's text.
        info = answer(100, Activity.RESULT_CANCELED, new Intent().putExtra("failReason", "您未安装支付宝APP"));
        assertEquals("0002", info.getResultCode());
        assertEquals("您未安装支付宝APP", info.getFailReason());

        // Under request code 10, the outcome comes from pay_result instead: success gives payType
        // 3 with 0000, and fail gives 0002.
        info = answer(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        assertEquals("3", info.getPayType());
        assertEquals("0000", info.getResultCode());
        assertEquals("0002", answer(100, Activity.RESULT_OK, new Intent().putExtra("pay_result", "fail")).getResultCode());

        ActivityController<MainActivity> controller = pay(read("src/test/resources/alipay-order.json"), false);
        // A result can also arrive as a new VIEW intent to MainActivity: payCode=2 gives payType 2
        // with 0000, and payCode=3 gives 0002.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("jiletao://pay?payCode=2")));
        assertEquals("2", result(controller.get()).getPayType());
        assertEquals("0000", result(controller.get()).getResultCode());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("jiletao://pay?payCode=3")));
        assertEquals("0002", result(controller.get()).getResultCode());
    }

    /** MainActivity's payResultInfo once Android has handed it the result of a request. */
    private static PayResultInfo answer(int requestCode, int resultCode, Intent data) throws Exception {
        // Uses a fresh MainActivity per call so each answer starts without an earlier result, and
        // the activity must be finishing once it has handled the result.
        MainActivity main = pay(read("src/test/resources/alipay-order.json"), false).get();
        main.onActivityResult(requestCode, resultCode, data);
        assertTrue(main.isFinishing());
        return result(main);
    }
}
