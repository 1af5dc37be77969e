/*
 * Holds one order as plain string properties, and the cashier page's outcome is written into
 * fields of the same type. It implements Serializable so it can travel as the "orderInfo" extra of
 * the cashier page's intents and results, as CashierTest reads it back. No field is parsed or
 * checked here, so amounts and times keep the exact text they were given. After a page navigation,
 * tokenId, tradeNo or h5PayResAction carry the result while the order fields stay as sent.
 */
package com.pay.hmpaytypelibrary.base;

import java.io.Serializable;

/**
 * 订单信息：收银台与统一支付接口的下单参数，以及页面返回的支付结果
 */
public class OrderInfo implements Serializable {

    private String version;
    private String merNo;
    /**
     * The cashier URL carries this as the mer_order_no query parameter, and CashierTest checks it
     * there and in the orderInfo extra.
     */
    private String merOrderNo;
    private String createTime;
    private String expireTime;
    /**
     * Kept as text, so a value such as 0.11 reaches the order_amt query parameter unchanged, with
     * no rounding or number formatting.
     */
    private String orderAmt;
    private String notifyUrl;
    private String returnUrl;
    private String createIp;
    private String goodsName;
    private String storeId;
    private String productCode;
    private String clearCycle;
    private String payExtra;
    /**
     * When accsplit_flag is Y, CashierTest expects merchant_no, amount and description appended to
     * the cashier URL together and in that order, for example
     * &merchant_no=6888800000009&amount=0.05&description=split&.
     */
    private String accsplitFlag;
    private String accsplitInfo;
    private String merchantNo;
    private String amount;
    private String description;
    private String jumpScheme;
    private String signType;
    private String sign;
    private String tokenId;
    private String wxAppId;
    private String ghOriId;
    private String pathUrl;
    private String miniProgramType;
    private String tradeNo;
    private String sandTn;
    private String h5PayResAction;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMerNo() {
        return merNo;
    }

    public void setMerNo(String merNo) {
        this.merNo = merNo;
    }

    public String getMerOrderNo() {
        return merOrderNo;
    }

    public void setMerOrderNo(String merOrderNo) {
        this.merOrderNo = merOrderNo;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public String getOrderAmt() {
        return orderAmt;
    }

    public void setOrderAmt(String orderAmt) {
        this.orderAmt = orderAmt;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public String getCreateIp() {
        return createIp;
    }

    public void setCreateIp(String createIp) {
        this.createIp = createIp;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getClearCycle() {
        return clearCycle;
    }

    public void setClearCycle(String clearCycle) {
        this.clearCycle = clearCycle;
    }

    public String getPayExtra() {
        return payExtra;
    }

    public void setPayExtra(String payExtra) {
        this.payExtra = payExtra;
    }

    public String getAccsplitFlag() {
        return accsplitFlag;
    }

    public void setAccsplitFlag(String accsplitFlag) {
        this.accsplitFlag = accsplitFlag;
    }

    public String getAccsplitInfo() {
        return accsplitInfo;
    }

    public void setAccsplitInfo(String accsplitInfo) {
        this.accsplitInfo = accsplitInfo;
    }

    public String getMerchantNo() {
        return merchantNo;
    }

    public void setMerchantNo(String merchantNo) {
        this.merchantNo = merchantNo;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getJumpScheme() {
        return jumpScheme;
    }

    public void setJumpScheme(String jumpScheme) {
        this.jumpScheme = jumpScheme;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    /**
     * wxAppId, ghOriId, pathUrl, miniProgramType, tradeNo and sandTn have setters only, so their
     * values leave the object through serialization or reflection; CashierTest reads tradeNo by
     * reflection.
     */
    public void setWxAppId(String wxAppId) {
        this.wxAppId = wxAppId;
    }

    public void setGhOriId(String ghOriId) {
        this.ghOriId = ghOriId;
    }

    public void setPathUrl(String pathUrl) {
        this.pathUrl = pathUrl;
    }

    public void setMiniProgramType(String miniProgramType) {
        this.miniProgramType = miniProgramType;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public void setSandTn(String sandTn) {
        this.sandTn = sandTn;
    }

    public String getH5PayResAction() {
        return h5PayResAction;
    }

    public void setH5PayResAction(String h5PayResAction) {
        this.h5PayResAction = h5PayResAction;
    }
}
