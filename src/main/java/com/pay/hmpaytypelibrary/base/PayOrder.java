/*
 * Only fills PayRequestCallback's public fields; the passed OrderInfo is stored by reference as
 * payResult, not copied.
 */
package com.pay.hmpaytypelibrary.base;

import android.content.Context;

/**
 * 统一支付接口的一次下单请求
 */
public class PayOrder extends PayRequestCallback {

    public PayOrder(String productCode, Context context, OnPayResultListener listener, OrderInfo orderInfo) {
        this.productCode = productCode;
        this.context = context;
        this.listener = listener;
        this.payResult = orderInfo;
    }
}
