/*
 * Runs one payment request and reports its outcome to whoever started this activity. Every result
 * it sets is RESULT_OK, carrying a PayResultInfo under "payResultInfo". onCreate reads a JSON
 * string and a "single" flag from the extras. In single mode it URL-encodes the fields and posts
 * them to a gateway through HttpPostTask, with an OnPayResultListener receiving the reply.
 * Otherwise it builds a cashier-page URL and starts HmWebActivity with request code 100.
 * onActivityResult turns the replies for codes 100, 10 and 11 into PayResultInfo, and onNewIntent
 * reads payCode from a deep link. The shouldFinish flag makes the next onResume close the
 * activity.
 */
package com.pay.hmpaytypelibrary.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pay.hmpaytypelibrary.base.DialogHelper;
import com.pay.hmpaytypelibrary.base.OnPayResultListener;
import com.pay.hmpaytypelibrary.base.OrderInfo;
import com.pay.hmpaytypelibrary.base.PayResultInfo;
import com.pay.hmpaytypelibrary.base.PayOrder;
import com.pay.hmpaytypelibrary.http.HttpPostTask;
import com.pay.hmpaytypelibrary.http.HttpExecutor;
import com.pay.hmpaytypelibrary.utils.DeviceInfoUtils;

import java.net.URLEncoder;
import java.util.HashMap;

public class MainActivity extends Activity {
    /**
     * Set when a reply carries no data, or when the listener succeeds for product 01020004.
     * Android calls onActivityResult just before onResume, so the activity closes right after the
     * caller returns to it.
     */
    public Boolean shouldFinish = false;
    public final static int defaultCode = 0;

    /**
     * The result is delivered only when the activity finishes, and a later call replaces an
     * earlier one.
     */
    public final void setPayResult(int resultCode, PayResultInfo payResultInfo) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("payResultInfo", payResultInfo);
        setResult(resultCode, returnIntent);
    }

    // 处理支付二次确认返回结果
    public final void handleResultIntent(Intent data) {
        // A pay_result of "success", in any case, gives payType 3 and code 0000, and any other
        // non-empty value gives 0002. An empty or missing value sets nothing, leaving any earlier
        // result, or RESULT_CANCELED if there was none. In every case the activity finishes.
        String payResult = data.getStringExtra("pay_result");
        if (!TextUtils.isEmpty(payResult)) {
            PayResultInfo resultInfo = new PayResultInfo();
            String resultCode;
            if (payResult.equalsIgnoreCase("success")) {
                resultInfo.setPayType("3");
                resultCode = "0000";
            } else {
                resultCode = "0002";
            }
            resultInfo.setResultCode(resultCode);
            setPayResult(Activity.RESULT_OK, resultInfo);

        }
        finish();
    }

    /**
     * 完成操作（关闭页面）
     */
    public void finishWithTokenId(String tokenId) {
        // Sets payType 1 and the token id. The code 100 branch and the listener for product
        // 01010005 both use this.
        PayResultInfo payResultInfo = new PayResultInfo();
        payResultInfo.setPayType("1");
        payResultInfo.setTokenId(tokenId);
        setPayResult(Activity.RESULT_OK, payResultInfo);

        finish();
    }

    /**
     * 页面返回处理
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // HmWebActivity sends null data when it closes without setResult, for example from the
        // back button, about:blank, or failed extras. Finishing is left to onResume through the
        // flag.
        if (data == null) {
            shouldFinish = true;
            return;
        } else if (resultCode == Activity.RESULT_OK) {
            // The token id is set by the wxpays and appletpays links, and the action by the
            // sandh5payres link. An OrderInfo with neither, or with an empty action, returns here
            // without finishing and leaves this activity open.
            if (requestCode == 100) {
                OrderInfo orderInfo = (OrderInfo) data.getSerializableExtra("orderInfo");
                if (orderInfo == null) {
                    handleResultIntent(data);
                    return;
                }
                if (!TextUtils.isEmpty(orderInfo.getTokenId())) {
                    finishWithTokenId(orderInfo.getTokenId());
                    return;
                } else {
                    if (TextUtils.isEmpty(orderInfo.getH5PayResAction())) {
                        return;
                    }

                    PayResultInfo resultInfo = new PayResultInfo();
                    resultInfo.setAction(orderInfo.getH5PayResAction());
                    setPayResult(RESULT_OK, resultInfo);
                }
            } else if (requestCode == 10) {
                // Codes 10 and 11 are handled like pay_result or with an empty PayResultInfo. Any
                // other request code is ignored and the activity stays open.
                handleResultIntent(data);
                return;
            } else if (requestCode == 11) {
                PayResultInfo resultInfo = new PayResultInfo();
                setPayResult(Activity.RESULT_OK, resultInfo);
            } else {
                return;
            }
        } else {
            // A non-OK reply that still has data, such as HmWebActivity's failed alipays launch,
            // is reported as 0002 with the failReason extra, still under RESULT_OK.
            PayResultInfo resultInfo = new PayResultInfo();
            resultInfo.setResultCode("0002");
            resultInfo.setFailReason(data.getStringExtra("failReason"));
            setPayResult(Activity.RESULT_OK, resultInfo);
        }
        // Reached by code 11, by code 100 when it has an action, and by non-OK replies; every
        // other path has already returned.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        final String json = bundle.getString("json");
        final boolean single = bundle.getBoolean("single", false);

        // Posted to the main-thread Handler, so the request is built after onCreate returns rather
        // than inside it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (single) {
                    // 统一支付接口单独调用
                    final OnPayResultListener payResultListener = new OnPayResultListener() {
                        @Override
                        public void onSuccess(OrderInfo orderInfo) {
                            String productCode = orderInfo.getProductCode();
                            if ("01010005".equals(productCode)) {
                                finishWithTokenId(orderInfo.getTokenId());
                            } else if ("01020004".equals(productCode)) {
                                shouldFinish = true;
                            }
                        }

                        @Override
                        public void onError(String errorMsg) {
                            PayResultInfo payResultInfo = new PayResultInfo();
                            payResultInfo.setResultCode("0002");
                            payResultInfo.setFailReason(errorMsg);
                            setPayResult(Activity.RESULT_OK, payResultInfo);
                            finish();
                        }
                    };

                    OrderInfo orderInfo;
                    JSONObject params;
                    try {
                        orderInfo = new OrderInfo();
                        params = JSONObject.parseObject(json);

                        // The meta map holds four keys: the literal "Android", device info from
                        // DeviceInfoUtils, this app's package name (null if the lookup fails), and
                        // jump_scheme. It is sent as a one-element JSON array, URL-encoded into
                        // meta_option.
                        HashMap<String, String> meta_map = new HashMap<>();
                        meta_map.put("s", "Android");
                        meta_map.put("n", DeviceInfoUtils.getDeviceInfo(MainActivity.this));
                        String pkgName = null;
                        try {
                            pkgName = MainActivity.this.getPackageManager().getPackageInfo(MainActivity.this.getPackageName(), 0).packageName;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        meta_map.put("id", pkgName);
                        meta_map.put("sc", params.getString("jump_scheme"));
                        JSONObject meta_json = JSONObject.parseObject(JSON.toJSONString(meta_map));

                        JSONArray meta_array = new JSONArray();
                        meta_array.add(meta_json);

                        params.put("meta_option", URLEncoder.encode(meta_array.toString()));
                        // URLEncoder.encode throws on null, so a missing notify_url, return_url or
                        // goods_name lands in the catch below and reports "请检查请求参数".
                        params.put("notify_url", URLEncoder.encode(params.getString("notify_url")));
                        params.put("return_url", URLEncoder.encode(params.getString("return_url")));
                        params.put("goods_name", URLEncoder.encode(params.getString("goods_name")));

                        String productCode = params.getString("product_code");
                        orderInfo.setProductCode(productCode);
                        // Product 01010005 needs all four keys in pay_extra, and they are copied
                        // into orderInfo for the later submission. A missing key calls onError and
                        // stops before any request is sent.
                        if ("01010005".equals(productCode)) {
                            JSONObject payExtra = JSONObject.parseObject(params.getString("pay_extra"));
                            if (!payExtra.containsKey("wx_app_id") || !payExtra.containsKey("gh_ori_id") ||
                                    !payExtra.containsKey("path_url") || !payExtra.containsKey("miniProgramType")) {
                                payResultListener.onError("请检查[pay_extra]参数");
                                return;
                            }
                            //小程序二次提交参数提取
                            orderInfo.setWxAppId(payExtra.getString("wx_app_id"));
                            orderInfo.setGhOriId(payExtra.getString("gh_ori_id"));
                            orderInfo.setPathUrl(payExtra.getString("path_url"));
                            orderInfo.setMiniProgramType(payExtra.getString("miniProgramType"));
                        }

                        // pay_extra is encoded only here, after it was parsed as JSON above;
                        // encoding it first would break that parse.
                        params.put("pay_extra", URLEncoder.encode(params.getString("pay_extra")));
                        params.put("sign", URLEncoder.encode(params.getString("sign")));

                        // The gateway URL can be overridden by the "pay.gateway" system property.
                        // The outcome comes back through payResultListener on the PayOrder.
                        PayOrder order = new PayOrder(productCode, MainActivity.this, payResultListener, orderInfo);
                        HttpExecutor.executor.execute(new HttpPostTask(System.getProperty("pay.gateway", "https://cash.sandgate.cn/gateway/api"), params.toString(),
                                MainActivity.this, order));
                    } catch (Exception e) {
                        e.printStackTrace();
                        payResultListener.onError("请检查请求参数");
                        return;
                    }
                } else {
                    //短中接口中调用
                    OrderInfo orderInfo;
                    JSONObject params;
                    try {
                        // Missing keys give null from getString, so each field below may be null
                        // until the required check.
                        orderInfo = new OrderInfo();
                        params = JSONObject.parseObject(json);

                        orderInfo.setVersion(params.getString("version"));
                        orderInfo.setMerNo(params.getString("mer_no"));
                        orderInfo.setMerOrderNo(params.getString("mer_order_no"));
                        orderInfo.setCreateTime(params.getString("create_time"));
                        orderInfo.setExpireTime(params.getString("expire_time"));
                        orderInfo.setOrderAmt(params.getString("order_amt"));
                        orderInfo.setNotifyUrl(params.getString("notify_url"));
                        orderInfo.setReturnUrl(params.getString("return_url"));
                        orderInfo.setCreateIp(params.getString("create_ip"));
                        orderInfo.setGoodsName(params.getString("goods_name"));
                        orderInfo.setStoreId(params.getString("store_id"));
                        orderInfo.setProductCode(params.getString("product_code"));
                        orderInfo.setClearCycle(params.getString("clear_cycle"));
                        orderInfo.setPayExtra(params.getString("pay_extra"));
                        // accsplit_flag and accsplit_info are both optional. merchant_no, amount
                        // and description are read only when accsplit_info is present and the flag
                        // is exactly "Y".
                        if (params.containsKey("accsplit_flag")) {
                            orderInfo.setAccsplitFlag(params.getString("accsplit_flag"));
                        }
                        if (params.containsKey("accsplit_info")) {
                            orderInfo.setAccsplitInfo(params.getString("accsplit_info"));
                            if ("Y".equals(orderInfo.getAccsplitFlag())) {
                                orderInfo.setMerchantNo(params.getString("merchant_no"));
                                orderInfo.setAmount(params.getString("amount"));
                                orderInfo.setDescription(params.getString("description"));
                            }
                        }
                        orderInfo.setJumpScheme(params.getString("jump_scheme"));
                        orderInfo.setSignType(params.getString("sign_type"));
                        orderInfo.setSign(params.getString("sign"));
                        // If any of these five is null, a dialog is shown and the method returns,
                        // leaving the activity open with no result set.
                        if (orderInfo.getNotifyUrl() == null || orderInfo.getReturnUrl() == null || orderInfo.getGoodsName() == null
                                || orderInfo.getPayExtra() == null || orderInfo.getSign() == null) {
                            DialogHelper.showDialog(MainActivity.this, "缺少参数，请对照文档4.1节自行检查");
                            return;
                        }

                        String productCode = orderInfo.getProductCode();
                        // Here contains() is used, so any product code that includes 01010005
                        // matches. Single mode instead requires an exact match.
                        if (!TextUtils.isEmpty(productCode) && productCode.contains("01010005")) {
                            JSONObject payExtra = JSONObject.parseObject(orderInfo.getPayExtra());
                            if (!payExtra.containsKey("wx_app_id") || !payExtra.containsKey("gh_ori_id") ||
                                    !payExtra.containsKey("path_url") || !payExtra.containsKey("miniProgramType")) {
                                DialogHelper.showDialog(MainActivity.this, "请检查[pay_extra]参数");
                                return;
                            }
                            // 小程序二次提交参数提取
                            orderInfo.setWxAppId(payExtra.getString("wx_app_id"));
                            orderInfo.setGhOriId(payExtra.getString("gh_ori_id"));
                            orderInfo.setPathUrl(payExtra.getString("path_url"));
                            orderInfo.setMiniProgramType(payExtra.getString("miniProgramType"));
                        }
                    } catch (Exception e) {
                        // Catches a JSON parse failure of json or pay_extra, and shows the same
                        // missing-parameter dialog.
                        DialogHelper.showDialog(MainActivity.this, "缺少参数，请对照文档4.1节自行检查");
                        return;
                    }

                    // Built the same way as in single mode, but the scheme comes from orderInfo.
                    HashMap<String, String> meta_map = new HashMap<>();
                    meta_map.put("s", "Android");
                    meta_map.put("n", DeviceInfoUtils.getDeviceInfo(MainActivity.this));
                    String pkgName = null;
                    try {
                        pkgName = MainActivity.this.getPackageManager().getPackageInfo(MainActivity.this.getPackageName(), 0).packageName;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    meta_map.put("id", pkgName);
                    meta_map.put("sc", orderInfo.getJumpScheme());
                    JSONObject meta_json = JSONObject.parseObject(JSON.toJSONString(meta_map));

                    JSONArray meta_array = new JSONArray();
                    meta_array.add(meta_json);

                    // Optional pieces stay empty strings when absent, so they drop out of the
                    // query. With flag Y and info present, it gets
                    // &accsplit_flag=Y&accsplit_info=…&merchant_no=…&amount=…&description=…. A
                    // null description becomes the text "null" before encoding.
                    String accsplitFlagParam = "";
                    if (orderInfo.getAccsplitFlag() != null) {
                        accsplitFlagParam = "&accsplit_flag=" + orderInfo.getAccsplitFlag();
                    }

                    String accsplitInfoParam = "";
                    String accsplitSubParams = "";
                    if (orderInfo.getAccsplitInfo() != null) {
                        accsplitInfoParam = "&accsplit_info=" + orderInfo.getAccsplitInfo();
                        if ("Y".equals(orderInfo.getAccsplitFlag())) {
                            accsplitSubParams = "&merchant_no=" + orderInfo.getMerchantNo();
                            accsplitSubParams += "&amount=" + orderInfo.getAmount();
                            accsplitSubParams += "&description=" + URLEncoder.encode(String.valueOf(orderInfo.getDescription()));
                        }
                    }

                    Intent intent = new Intent(MainActivity.this, HmWebActivity.class);
                    // Only notify_url, return_url, goods_name, pay_extra, meta_option, sign and
                    // description are URL-encoded; every other value is inserted as it is.
                    String query = "version=" + orderInfo.getVersion()
                            + "&mer_no=" + orderInfo.getMerNo()
                            + "&mer_key="
                            + "&mer_order_no=" + orderInfo.getMerOrderNo()
                            + "&create_time=" + orderInfo.getCreateTime()
                            + "&expire_time=" + orderInfo.getExpireTime()
                            + "&order_amt=" + orderInfo.getOrderAmt()
                            + "&notify_url=" + URLEncoder.encode(orderInfo.getNotifyUrl())
                            + "&return_url=" + URLEncoder.encode(orderInfo.getReturnUrl())
                            + "&create_ip=" + orderInfo.getCreateIp()
                            + "&goods_name=" + URLEncoder.encode(orderInfo.getGoodsName())
                            + "&store_id=" + orderInfo.getStoreId()
                            + "&product_code=" + orderInfo.getProductCode()
                            + "&clear_cycle=" + orderInfo.getClearCycle()
                            + "&pay_extra=" + URLEncoder.encode(orderInfo.getPayExtra())
                            + "&meta_option=" + URLEncoder.encode(meta_array.toString())
                            + accsplitFlagParam + accsplitInfoParam + accsplitSubParams
                            + "&sign_type=" + orderInfo.getSignType()
                            + "&sign=" + URLEncoder.encode(orderInfo.getSign());

                    // The query sits before the "#" fragment, which selects the page's route.
                    String url = "https://cash.sandgate.cn/h5/?" + query + "#/sandcashier1";

                    // Request code 100 sends HmWebActivity's reply to the first branch of
                    // onActivityResult.
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    bundle.putSerializable("orderInfo", orderInfo);

                    intent.putExtras(bundle);
                    startActivityForResult(intent, 100);
                }
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A payCode of "2" gives payType 2 and code 0000, and anything else gives 0002. The result
        // is set, but this method does not finish the activity.
        Uri data = intent.getData();
        if (data != null) {
            PayResultInfo resultInfo = new PayResultInfo();
            String resultCode;
            String payCode = data.getQueryParameter("payCode");
            if ("2".equals(payCode)) {
                resultInfo.setPayType("2");
                resultCode = "0000";
            } else {
                resultCode = "0002";
            }
            resultInfo.setResultCode(resultCode);
            setPayResult(Activity.RESULT_OK, resultInfo);

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Closes only once the flag has been raised by onActivityResult or by the listener.
        if (shouldFinish) {
            finish();
        }
    }
}
