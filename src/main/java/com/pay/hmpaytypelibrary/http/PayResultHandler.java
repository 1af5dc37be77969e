/*
 * Turns messages posted by a pay request into listener callbacks on the main thread. The
 * constructor builds a Handler on the context's main looper. Senders post what 0 with the response
 * text, or what 1 with an Exception. The target must be a PayRequestCallback: its productCode
 * decides how a successful response is handled, and its listener receives the result of both
 * message kinds.
 */
package com.pay.hmpaytypelibrary.http;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.pay.hmpaytypelibrary.base.OnPayResultListener;
import com.pay.hmpaytypelibrary.base.PayRequestCallback;

public class PayResultHandler {

    /**
     * Public so the request code can post to it; because the handler is bound to the main looper,
     * listener calls run on the UI thread.
     */
    public Handler handler;

    public PayResultHandler(Context context, final ResultTarget target) {
        handler = new Handler(context.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0: {
                        // msg.obj holds the raw JSON response of the pay request
                        String result = msg.obj.toString();
                        // This cast sits outside the try, so a target that is not a
                        // PayRequestCallback throws ClassCastException instead of reaching
                        // onError.
                        PayRequestCallback callback = (PayRequestCallback) target;
                        try {
                            JSONObject object = JSONObject.parseObject(result);
                            // Only ret_code "000000" counts as success; any other code passes
                            // ret_msg straight to onError.
                            if ("000000".equals(object.getString("ret_code"))) {
                                // A missing data object throws here and is caught by the outer
                                // catch, which reports a fixed message.
                                String tokenId = object.getJSONObject("data").getString("token_id");
                                OnPayResultListener listener;
                                String error;
                                switch (callback.productCode) {
                                    case "01020004":
                                        // token_id is an intent URI that opens the Alipay app
                                        try {
                                            Intent intent = Intent.parseUri(tokenId, Intent.URI_INTENT_SCHEME);
                                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                            // Adding BROWSABLE and clearing the component and
                                            // selector stop the parsed URI from naming a specific
                                            // component to launch.
                                            intent.setComponent(null);
                                            intent.setSelector(null);
                                            callback.context.startActivity(intent);
                                            // Success here means only that an activity was
                                            // started, not that the payment finished.
                                            callback.listener.onSuccess(callback.payResult);
                                            return;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // Parse failures and a missing handling activity both
                                            // end up here and fall through to the shared onError
                                            // call after the switch.
                                            listener = callback.listener;
                                            error = "\u60a8\u672a\u5b89\u88c5\u652f\u4ed8\u5b9dAPP";
                                        }
                                        break;
                                    case "01010005":
                                        // For this code the token is returned in payResult instead
                                        // of being launched.
                                        callback.payResult.setTokenId(tokenId);
                                        callback.listener.onSuccess(callback.payResult);
                                        return;
                                    default:
                                        listener = callback.listener;
                                        error = "\u4e0d\u652f\u6301\u7684\u4ea7\u54c1\u7f16\u7801";
                                        break;
                                }
                                listener.onError(error);
                            } else {
                                callback.listener.onError(object.getString("ret_msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.listener.onError("\u51fa\u9519\u5566\uff0c\u8bf7\u518d\u8bd5\u4e00\u6b21");
                        }
                        break;
                    }
                    case 1: {
                        // Message 1 carries the request's exception; the listener gets only a
                        // fixed message, not its details.
                        Exception e = (Exception) msg.obj;
                        PayRequestCallback callback = (PayRequestCallback) target;
                        e.printStackTrace();
                        callback.listener.onError("\u7f51\u7edc\u51fa\u9519\uff0c\u8bf7\u518d\u8bd5\u4e00\u6b21");
                        break;
                    }
                }
            }
        };
    }
}
