package com.ralrivia.jiletao.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXCallbackActivity;

/**
 * Empty subclass; all callback handling comes from AbsWXCallbackActivity.
 */
public class WXEntryActivity extends AbsWXCallbackActivity{

}
