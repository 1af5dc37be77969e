/*
 * Builds each of the two WeChat callback entry activities through full setup, with no intent, and
 * expects it to be finishing at once, meaning it closes itself without any user step.
 */
package com.pay.hmpaytypelibrary;

import static org.junit.Assert.assertTrue;

import com.ralrivia.jiletao.wxapi.WXEntryActivity;
import com.ralrivia.jiletao.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WxCallbackTest {

    @Test
    public void weChatCallbacksOpenThroughTheHostRuntime() {
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().isFinishing());
    }
}
