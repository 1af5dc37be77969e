/*
 * Plays the calling app and Android around MainActivity. pay() starts the activity with the order
 * JSON and pumps the main looper until something observable happens, navigate() makes the cashier
 * page react to a URL, and result() pulls out the payResultInfo extra. run() chains these for a
 * manual run driven by the system properties order, single, navigate and return, printing each
 * step instead of asserting. The local gateway from PayGateway.start() is started once per JVM,
 * and its URL is kept in the pay.gateway property, which a test may swap temporarily.
 */
package com.pay.hmpaytypelibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.pay.hmpaytypelibrary.activity.HmWebActivity;
import com.pay.hmpaytypelibrary.activity.MainActivity;
import com.pay.hmpaytypelibrary.base.PayResultInfo;

import gateway.PayGateway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * The start: does the calling app's and Android's part around MainActivity, with the gateway
 * replacement from stubs/ behind it. Its name keeps it out of the plain test run:
 * mvn -q test -Dtest=PayLauncher -Dorder=FILE -Dsingle=true|false [-Dnavigate=URL] [-Dreturn=URI]
 */
@RunWith(RobolectricTestRunner.class)
public class PayLauncher {

    @Test
    public void run() throws Exception {
        // Boolean.getBoolean is true only when the single property reads true, ignoring case; an
        // absent property means false, which selects the cashier flow.
        ActivityController<MainActivity> controller = pay(read(System.getProperty("order")), Boolean.getBoolean("single"));
        MainActivity main = controller.get();
        Intent started = shadowOf(main).getNextStartedActivity();
        if (started != null) {
            // Pausing mirrors MainActivity leaving the screen, and the later resume is what lets a
            // single-mode flow close, as SinglePayTest checks.
            controller.pause();
            // An intent without a component targets another app, such as an alipays link; one with
            // a component is the cashier page, which is built and driven here.
            if (started.getComponent() == null) {
                System.out.println("other app: " + started.getAction() + " " + started.getData());
            } else {
                HmWebActivity web = Robolectric.buildActivity(HmWebActivity.class, started).setup().get();
                System.out.println("cashier page: " + shadowOf(web.webView).getLastLoadedUrl());
                if (System.getProperty("navigate") != null) {
                    navigate(web, System.getProperty("navigate"));
                    Intent other = shadowOf(web).getNextStartedActivity();
                    if (other != null) {
                        System.out.println("other app: " + other.getAction() + " " + other.getData());
                    }
                    // Feeds the page's result back to MainActivity as Android would for the
                    // started intent, so onActivityResult runs with the page's code and data.
                    shadowOf(main).receiveResult(started, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
                }
            }
            controller.resume();
        }
        // A return URI arrives as a new VIEW intent, the way another app hands control back.
        if (System.getProperty("return") != null) {
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("return"))));
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            System.out.println("dialog: " + shadowOf(dialog).getMessage());
        }
        System.out.println("result code: " + shadowOf(main).getResultCode() + (main.isFinishing() ? ", closed" : ", open"));
        PayResultInfo info = result(main);
        if (info != null) {
            System.out.println("payResultInfo: resultCode=" + info.getResultCode() + " payType=" + info.getPayType()
                    + " tokenId=" + info.getTokenId() + " action=" + info.getAction() + " failReason=" + info.getFailReason());
        }
    }

    public static String read(String file) throws Exception {
        return new String(Files.readAllBytes(Paths.get(file)), "UTF-8");
    }

    /** Starts MainActivity with the order, as the calling app does, and runs the main looper until it has been answered. */
    public static ActivityController<MainActivity> pay(String json, boolean single) throws Exception {
        // Starts the gateway only once; later calls reuse its URL, so a test that changes
        // pay.gateway must restore it.
        if (System.getProperty("pay.gateway") == null) {
            System.setProperty("pay.gateway", PayGateway.start());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("json", json).putExtra("single", single);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = controller.get();
        // Polls for at most 20 s. Each pass sleeps 10 ms so the request thread can run, then idles
        // the main looper so its posted answer is handled. The loop ends as soon as the activity
        // is finishing, sets shouldFinish, starts another activity or shows a dialog.
        long deadline = System.currentTimeMillis() + 20000;
        while (!main.isFinishing() && !main.shouldFinish && shadowOf(main).peekNextStartedActivity() == null
                && ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return controller;
    }

    /** What the cashier page does when the payer picks a way to pay; runs the page's delayed close. */
    public static boolean navigate(HmWebActivity web, String url) {
        // Calls the page's WebViewClient directly, as the WebView would on a navigation, and
        // returns whether the page took over the URL.
        boolean handled = shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, url);
        // Advances the main looper by 500 ms of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return handled;
    }

    public static PayResultInfo result(MainActivity main) {
        Intent data = shadowOf(main).getResultIntent();
        // Returns null while MainActivity has set no result.
        return data == null ? null : (PayResultInfo) data.getSerializableExtra("payResultInfo");
    }
}
