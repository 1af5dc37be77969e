/*
 * Flat record of one pay outcome, which the tests read from MainActivity's result as the
 * payResultInfo extra.
 */
package com.pay.hmpaytypelibrary.base;

import java.io.Serializable;

/**
 * 支付结果：以 payResultInfo 返回给调用方
 */
public class PayResultInfo implements Serializable {

    /**
     * In the tests, 0000 means success and 0002 means failure.
     */
    private String resultCode;
    /**
     * In the tests, 1 is for wxpays results and mini program tokens, 2 is for a return URI with
     * payCode=2, and 3 is for results under request code 10.
     */
    private String payType;
    private String tokenId;
    private String action;
    private String failReason;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getFailReason() {
        return failReason;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }
}
