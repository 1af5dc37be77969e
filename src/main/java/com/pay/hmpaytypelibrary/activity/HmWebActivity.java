/*
 * Shows a payment web page in a WebView and turns the custom-scheme links that page navigates to
 * into an activity result for whoever started it. onCreate reads a page URL and a serializable
 * OrderInfo from the intent extras, finishing at once if they cannot be read, then configures the
 * WebView and loads the URL. The WebViewClient matches each link's scheme prefix, copies a token,
 * trade number, action or similar value into the shared orderInfo field, and returns that object
 * under the extra "orderInfo" through setResult before finishing. onDestroy tears the WebView down
 * and nulls it, and onResume restarts its timers.
 */
package com.pay.hmpaytypelibrary.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pay.hmpaytypelibrary.R;
import com.pay.hmpaytypelibrary.base.OrderInfo;

public class HmWebActivity extends Activity {
    /**
     * Kept as a field so onDestroy and onResume can reach it; onDestroy sets it to null, so the
     * null check in onResume skips a destroyed view.
     */
    public WebView webView;

    // 订单信息
    public OrderInfo orderInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getWindow();
        window.setStatusBarColor(Color.WHITE);
        //导航栏颜色也可以正常设置
        window.setNavigationBarColor(Color.WHITE);
        // On API 23 and later the light-status-bar flag switches the status icons to dark so they
        // stay visible on the white bar set above.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int ui = decor.getSystemUiVisibility();
            ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(ui);
        }
        // requestWindowFeature above must run before content is set; Android throws if a feature
        // is requested after setContentView.
        setContentView(R.layout.sand_activity_hmweb);

        Bundle bundle = null;
        // If reading the extras fails or there are none, the activity ends without calling
        // setResult, so the caller receives RESULT_CANCELED with null data.
        try {
            bundle = getIntent().getExtras();
        } catch (Exception e) {
            finish();
            return;
        }

        if (null == bundle) {
            finish();
            return;
        }

        String url = null;

        // A missing "url" only leaves url null; an "orderInfo" extra of another type fails the
        // cast and ends here.
        try {
            url = bundle.getString("url");
            orderInfo = (OrderInfo) bundle.getSerializable("orderInfo");
        } catch (Exception e) {
            finish();
            return;
        }

        // The back button closes the page without setting a result, so the caller sees null data.
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();

        //支持javascript
        webSettings.setJavaScriptEnabled(true);
        // 不允许访问本地文件
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // 设置支持缩放
        webSettings.setBuiltInZoomControls(true);
        // LOAD_NO_CACHE makes every load go to the network instead of being served from the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (url.startsWith("wxpays://")) {
                        // A link containing ret_code anywhere is swallowed: no result is set and
                        // the page stays open. The later branches repeat this check.
                        if (url.contains("ret_code")) {
                            return true;
                        }
                        String tokenId = url.split("\\?")[1].split("&")[0].split("=")[1];

                        orderInfo.setTokenId(tokenId);

                        final Intent intent = new Intent();
                        intent.putExtra("orderInfo", orderInfo);
                        // 返回二次确认结果
                        setResult(Activity.RESULT_OK, intent);
                        // The result is set at once, but the activity finishes 500 ms later
                        // through a Handler bound to the UI thread's looper.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 500);
                    } else if (url.startsWith("alipays://")) {
                        if (url.contains("ret_code")) {
                            return true;
                        }
                        String[] parts = url.split("&");
                        String uri = parts[0] + "&" + parts[1];
                        try {
                            // URI_INTENT_SCHEME parses an intent: URI into an Intent. The
                            // browsable category and the cleared component and selector leave it
                            // to resolve by its action, data and categories alone.
                            Intent intent = Intent.parseUri(uri,
                                    Intent.URI_INTENT_SCHEME);

                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            startActivity(intent);
                            finish();
                            return true;
                        } catch (Exception e) {
                            // If parsing fails or no installed app can handle the intent,
                            // startActivity throws and the caller instead gets RESULT_CANCELED
                            // with a failReason message.
                            e.printStackTrace();
                            Intent intent = new Intent();
                            intent.putExtra("failReason", "您未安装支付宝APP");
                            setResult(Activity.RESULT_CANCELED, intent);
                            finish();
                        }
                    } else if (url.startsWith("unionpays://")) {
                        if (url.contains("ret_code")) {
                            return true;
                        }
                        // Searches the query for the text "tn": and adds 6, which skips those five
                        // characters plus the opening quote. In ...?{"tn":"123"} the value read
                        // runs up to the next quote, giving 123. If there is no closing quote,
                        // substring throws and the link is swallowed.
                        String tn = url.split("\\?")[1];
                        int start = tn.indexOf("\"tn\":");
                        if (start != -1) {
                            start += 6;
                            String tradeNo = tn.substring(start, tn.indexOf("\"", start));
                            orderInfo.setTradeNo(tradeNo);
                            final Intent intent = new Intent();
                            intent.putExtra("orderInfo", orderInfo);
                            // 返回二次确认结果
                            setResult(Activity.RESULT_OK, intent);
                        } else {
                            // Without a tn the result is RESULT_CANCELED with a retMsg extra. Both
                            // outcomes finish after the same 500 ms delay.
                            Intent intent = new Intent();
                            intent.putExtra("retMsg", "交易流水号获取失败");
                            setResult(Activity.RESULT_CANCELED, intent);
                        }
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 500);
                    } else if (url.startsWith("sandpays://")) {
                        if (url.contains("ret_code")) {
                            return true;
                        }
                        String[] split = url.split("\\?");
                        String[] params = split[1].split("&");

                        String sandTnStr = params[0];
                        String sandTn = sandTnStr.split("=")[1].split(":")[1];
                        orderInfo.setSandTn(sandTn);
                        final Intent intent = new Intent();
                        intent.putExtra("orderInfo", orderInfo);
                        // 返回二次确认结果
                        setResult(Activity.RESULT_OK, intent);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 500);
                    } else if (url.startsWith("sandcashiers://")) {
                        // Closes without a result, which the caller sees as null data.
                        finish();
                    } else if (url.startsWith("appletpays://")) {
                        if (url.contains("ret_code")) {
                            return true;
                        }
                        // The value of the first query parameter becomes the token id. Unlike the
                        // branches above, this one finishes immediately with no delay.
                        String[] split = url.split("\\?");
                        String[] params = split[1].split("&");

                        String sandTkIdStr = params[0];
                        String h5UrlTokenId = sandTkIdStr.split("=")[1];
                        orderInfo.setTokenId(h5UrlTokenId);

                        final Intent intent = new Intent();
                        intent.putExtra("orderInfo", orderInfo);
                        // 返回二次确认结果
                        setResult(Activity.RESULT_OK, intent);
                        finish();

                    } else if (url.startsWith("sandh5payres://")) {
                        int actionStart = "sandh5payres://".length();

                        if (actionStart == url.length()) {
                            orderInfo.setH5PayResAction("no action");
                        } else if (url.indexOf("/", actionStart) != -1) {
                            int actionEnd = url.indexOf("/", actionStart);
                            orderInfo.setH5PayResAction(url.substring(actionStart, actionEnd));
                        } else {
                            orderInfo.setH5PayResAction(url.substring(actionStart));
                        }

                        final Intent intent = new Intent();
                        intent.putExtra("orderInfo", orderInfo);
                        // 返回二次确认结果
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else if (url.contains("about:blank")) {
                        finish();
                    } else {
                        // Links with no recognized prefix load normally in the WebView.
                        return false;
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        // Loads the url read from the extras, which is null if the "url" key was absent.
        webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.clearHistory();
            webView.setWebViewClient(null);
            webView.removeAllViews();
            if (webView.getParent() != null && webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) (webView.getParent())).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.resumeTimers();
            webView.onResume();
        }
    }
}
