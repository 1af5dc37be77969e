/*
 * Stand-in for the host runtime's WeChat pay callback activity, which no registry serves: like
 * AbsWXCallbackActivity, it only closes once it has been created.
 */
package io.dcloud.feature.payment.weixin;

public class AbsWXPayCallbackActivity extends AbsWXCallbackActivity {
}
