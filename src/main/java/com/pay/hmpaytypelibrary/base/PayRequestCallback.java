package com.pay.hmpaytypelibrary.base;

import android.content.Context;

import com.pay.hmpaytypelibrary.http.ResultTarget;

/**
 * What PayResultHandler reads once the pay request has been answered.
 */
public class PayRequestCallback implements ResultTarget {
    public String productCode;
    public Context context;
    public OnPayResultListener listener;
    public OrderInfo payResult;
}
