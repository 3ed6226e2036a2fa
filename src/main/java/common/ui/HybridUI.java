package common.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.NetworkHelper;

import com.torvedor.music.R;

import common.model.HybridHostJsScope;

import friend.FriendHomeUI;

public class HybridUI extends BaseActivity {

    private WebView webView;
    private String url;
    private ProgressBar progressBar;
    private TextView titleView;

    /**
     * Ids registered in onCreate; handleMessage only acts on 11000.
     */
    private int[] messageIds = {
            11000,
    };

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            // open a user's home page
            case 11000:
                // An arg1 of 0 is ignored; any other value is passed on together with
                // HybridUI.class.
                if (msg.arg1 != 0) {
                    FriendHomeUI.startWithCallback(getContext(), msg.arg1, 0, 2, HybridUI.class);
                }
                break;
        }
        return false;
    }

    public static void open(Context context, String url) {
        if (url != null && !NetworkHelper.isConnected(context) && !url.contains("file:///")) {
            AppUtils.showToast(R.string.common_network_unavailable);
            return;
        }
        // Trimming comes before the emptiness test, so a whitespace-only URL such as "  " is
        // dropped without starting the activity.
        if (url != null) {
            url = url.trim();
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Intent intent = new Intent(context, HybridUI.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // immersive mode with hidden navigation bar
        getRootView().setSystemUiVisibility(4098);
        usePlatformTheme();

        setContentView(R.layout.ui_hybrid);
        registerMessages(messageIds);
    }

    @Override
    protected void onPreInitView() {
        Intent intent = getIntent();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        url = intent.getStringExtra("url");
        if (!url.startsWith("http://") && !url.startsWith("https://") && !url.contains("file:///")) {
            url = "http://" + url;
        }
    }

    @Override
    protected void onInitView() {
        webView = (WebView) findViewById(R.id.browser);
        progressBar = (ProgressBar) $(R.id.loading_progressbar);
        titleView = (TextView) $(R.id.browser_title);

        // The back button walks the WebView history first and closes the activity only when there
        // is no earlier page.
        $(R.id.browser_header_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        // A failure while applying settings is caught and printed so the page still loads; the
        // later setUseWideViewPort(true) overrides the earlier false, and zoom stays off with
        // built-in controls enabled but not displayed.
        try {
            WebSettings settings = webView.getSettings();
            settings.setDefaultTextEncodingName("UTF-8");
            settings.setUseWideViewPort(false);
            settings.setSupportZoom(false);
            settings.setBuiltInZoomControls(true);
            settings.setDomStorageEnabled(true);
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setDomStorageEnabled(true);
            settings.setDisplayZoomControls(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView.requestFocusFromTouch();
        webView.setWebChromeClient(new HostChromeClient("HostApp", HybridHostJsScope.class));

        // Fully transparent background (alpha 0), so the window behind shows until the page
        // paints.
        webView.setBackgroundColor(0x00000000);
        webView.loadUrl(url);
    }

    class HostChromeClient extends cn.a.a.a_2 {

        public HostChromeClient(String influenceName, Class<?> hostJsScope) {
            super(influenceName, hostJsScope);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 the bar is hidden after a 500 ms delay; any lower value shows it again if
            // hidden, so a new load brings it back, and the progress value is set on every call.
            if (newProgress == 100) {
                Dispatcher.delayRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                }, 500L);
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
            progressBar.setProgress(newProgress);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Empty titles and this one fixed string go to the superclass; any other title is
            // shown in the header.
            if (TextUtils.isEmpty(title) || title.equalsIgnoreCase("陪伴详情")) {
                super.onReceivedTitle(view, title);
            } else {
                titleView.setText(title);
            }
        }
    }
}
