/*
 * Has two outcomes: onSuccess hands back an OrderInfo, and onError hands back only a message
 * string.
 */
package com.pay.hmpaytypelibrary.base;

/**
 * 统一支付接口的结果回调
 */
public interface OnPayResultListener {

    void onSuccess(OrderInfo orderInfo);

    void onError(String errorMsg);
}
