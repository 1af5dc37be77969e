/*
 * Stand-in for the host runtime's WeChat callback activity, which no registry serves. The runtime
 * passes WeChat's answer on and closes; this stand-in only closes once it has been created.
 */
package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
