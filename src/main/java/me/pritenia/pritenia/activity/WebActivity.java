/*
 * Shows a web page in an in-app WebView and offers WeChat sharing from the title bar. onCreate
 * reads the title, url and page extras from the launching Intent. It then sets up the WebView with
 * JavaScript on and a script bridge registered as "demo", and loads the url. Each page start
 * queues a message that hides the loading view one second later. Sharing goes through a two-item
 * dialog, then HomeEngine.findShareInfo keyed by page, then HomeEngine.share. Back presses step
 * through the WebView history before leaving the activity.
 */
package me.pritenia.pritenia.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.bean.ShareInfo;
import me.pritenia.pritenia.engine.HomeEngine;
import me.pritenia.pritenia.net.CallBack;
import me.pritenia.pritenia.util.T;
import me.pritenia.pritenia.view.MyWebView;
import me.pritenia.pritenia.view.dialog.SelectDialog;

public class WebActivity extends BaseActivity {
    private MyWebView web_borrow_wv;
    private String url;
    private View webborrow_loading;
    /**
     * Created with the no-argument constructor, so it is bound to the thread that builds the
     * activity. The script bridge posts through it so the WebView call runs there rather than on
     * the thread that invoked the bridge.
     */
    private Handler mHandler = new Handler();
    /**
     * Key for the share info request, taken from the "page" extra and 1 when the extra is absent.
     */
    private int page;
    /**
     * Any message hides the loading view. onPageStarted is its only sender, so the view goes away
     * one second after each load begins, whether or not the page has finished.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
             super.handleMessage(msg);
             webborrow_loading.setVisibility(View.GONE);
        };
    };
    @Override
    @SuppressLint("JavascriptInterface")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        String title = getIntent().getStringExtra("title");
        page = getIntent().getIntExtra("page",1);
        setMyTitle(title);
        url = getIntent().getStringExtra("url");
        // Titles containing 协议 hide the right-hand title-bar button, so those pages get no share
        // action.
        if (title.contains("协议")) {
            findViewById(R.id.title_bar_right).setVisibility(View.GONE);
        }
        web_borrow_wv = (MyWebView) findViewById(R.id.web_view);
        webborrow_loading = findViewById(R.id.webborrow_loading);
        web_borrow_wv.setWebViewClient(new MyWEbViewClient());
        WebSettings webSettings = web_borrow_wv.getSettings();
        // Keeps the WebView from storing passwords and form input typed into loaded pages.
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        // Page script reaches DemoJavaScriptInterface as the global object "demo"; this relies on
        // JavaScript being enabled just above.
        web_borrow_wv.addJavascriptInterface(new DemoJavaScriptInterface(),"demo");
        web_borrow_wv.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back returns to the previous page while the WebView has history, and only closes the
        // activity when it has none.
        if (web_borrow_wv.canGoBack()) {
            web_borrow_wv.goBack();
        } else {
            super.onBackPressed();
        }
    }
    @Override
    public void onActionOperateClick(View view) {
        super.onActionOperateClick(view);
        SelectDialog selectDialog = new SelectDialog(this);
        selectDialog.setItem("分享到微信好友","分享到朋友圈");
        selectDialog.setTitle("分享");
        // Item 0 shares to a WeChat friend (isToPYQ false) and item 1 to Moments (true); any other
        // index does nothing.
        selectDialog.setOnDialogClickListener(new SelectDialog.OnDialogItemClickListener() {
            @Override
            public void click(int item) {
                switch (item) {
                case 0:
                    shareWeixin(false);
                    break;
                case 1:
                    shareWeixin(true);
                    break;
                }
            }
        });
    }
    private void shareWeixin(final boolean isToPYQ){
        // A wait dialog covers the lookup, and both callbacks close it before either sharing the
        // result or toasting the error message.
        showWaitDialog("请稍等...");
        HomeEngine.findShareInfo(page, new CallBack<ShareInfo>() {

            @Override
            public void onSuccess(ShareInfo data) {
                closeWaitDialog();
                HomeEngine.share(isToPYQ, data, WebActivity.this);
            }

            @Override
            public void onError(int code, String message) {
                closeWaitDialog();
                T.show(WebActivity.this, message);
            }
        });
    }

    final class DemoJavaScriptInterface {

        DemoJavaScriptInterface() {
        }

        /**
         * Meant to be called from page script. It reposts onto mHandler and runs the page's own
         * wave() function by loading a javascript: URL.
         */
        public void clickOnAndroid() {
            mHandler.post(new Runnable() {
                public void run() {
                    web_borrow_wv.loadUrl("javascript:wave()");
                }
            });
        }

    }
    class MyWEbViewClient extends WebViewClient {
        /**
         * 如果是false,那么就以自带的方式打开(效果就是打开网页之后,直接在当前webview中显示) 如果那么就通过第三方打开(比如启动手机中安装的浏览器打开网页)
         **/
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // A fresh message is sent on every page start, so redirects queue several hide
            // messages; each one only sets GONE again.
            Message msg = new Message();
            handler.sendMessageDelayed(msg, 1000);
        }

    }
}
