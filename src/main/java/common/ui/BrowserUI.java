/*
 * Shows one web page in its own screen. Every static entry point ends in the eight-argument start,
 * which checks the address and the network, packs the options and user values into the intent, and
 * starts the activity. onInitView reads the screen-fit flag and wires the progress bar, the title
 * and the script bridge; onInitData loads the address, with a scheme added if it has none. The
 * header's back button walks the page history before closing.
 */
package common.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.NetworkHelper;

import com.torvedor.music.R;

import common.cache.UserCardLoader;
import common.ui.webjs.JsBridge;

import java.util.HashMap;

import login.UnregisterUI;

/**
 * The in-app browser: shows a web page under the app's header, with the page's title. The app
 * version, the user and the session travel only as intent extras; the page is loaded from its address.
 */
public class BrowserUI extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Opens url. adaptScreen fits the page to the screen; showOtherControl and userParam (the user's
     * name) go into the intent with the version, the user and the session.
     */
    public static void start(Context context, String url, boolean adaptScreen, boolean showOtherControl, int version, int userId, String userParam) {
        // Takes the session id from MasterManager at call time.
        start(context, url, adaptScreen, showOtherControl, version, userId, MasterManager.getSessionId(), userParam);
    }

    public static void start(Context context, String url, boolean adaptScreen, boolean showOtherControl, int version, int userId, String sessionId, String userParam) {
        // An empty or null address starts nothing and shows no message.
        if (TextUtils.isEmpty(url))
            return;
        // Trimmed before it is stored, so onInitData loads, and isOpenedPage compares, the trimmed
        // form.
        url = url.trim();
        // While offline, only local file addresses open; anything else shows a toast instead.
        if (!NetworkHelper.isConnected(context) && !url.contains("file:///")) {
            AppUtils.showToast(R.string.common_network_unavailable);
            return;
        }
        Bundle bundle = new Bundle();
        // Records whether the network was up when the page was opened, next to the screen-fit flag
        // that onInitView reads.
        bundle.putBoolean("netstate", NetworkHelper.isConnected(context));
        bundle.putBoolean("adaptScreen", adaptScreen);
        Intent intent = new Intent(context, BrowserUI.class);
        intent.putExtra("url", url);
        intent.putExtra("showOtherControl", showOtherControl);
        intent.putExtra("bundle", bundle);
        intent.putExtra("user_id", userId);
        intent.putExtra("session_id", sessionId);
        intent.putExtra("cur_version", version);
        intent.putExtra("user_param", userParam);
        // Derived from userId by UserCardLoader, independent of the guest flag that some overloads
        // take.
        intent.putExtra("is_guest", UserCardLoader.isGuest(userId));
        if (!(context instanceof android.app.Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void start(Context context, String url, boolean adaptScreen, boolean showOtherControl, int version, int userId, UserCard userCard) {
        // A null user card sends an empty user name.
        start(context, url, adaptScreen, showOtherControl, version, userId, userCard != null ? userCard.getUserName() : "");
    }

    /** The last flag tells that the user is a guest; the page then gets no user name. */
    public static void start(Context context, String url, boolean adaptScreen, boolean showOtherControl, int version, int userId, boolean guest) {
        start(context, url, adaptScreen, showOtherControl, version, userId, guest ? "" : UserCardLoader.getUserName(userId));
    }

    /**
     * Same as start with these arguments; launch, openBrowser, openUrl and startBrowser below
     * forward the same way.
     */
    public static void open(Context context, String url, boolean adaptScreen, boolean showOtherControl, int version, int userId, String userParam) {
        start(context, url, adaptScreen, showOtherControl, version, userId, userParam);
    }

    public static void open(Context context, String url, boolean adaptScreen, boolean showOtherControl, int version, int userId, String sessionId,
                            boolean guest, boolean withUser) {
        // The name goes in only when withUser is set and the user is not a guest; withUser true
        // with guest true, for example, sends "".
        start(context, url, adaptScreen, showOtherControl, version, userId, sessionId,
                withUser && !guest ? UserCardLoader.getUserName(userId) : "");
    }

    public static void launch(Context context, String url, boolean adaptScreen, boolean showOtherControl, int version, int userId, String userParam) {
        start(context, url, adaptScreen, showOtherControl, version, userId, userParam);
    }

    public static void openBrowser(Context context, String url, boolean adaptScreen, boolean showOtherControl, int version, int userId, String userParam) {
        start(context, url, adaptScreen, showOtherControl, version, userId, userParam);
    }

    public static void openUrl(Context context, String url, boolean adaptScreen, boolean showOtherControl, int version, int userId, String userParam) {
        start(context, url, adaptScreen, showOtherControl, version, userId, userParam);
    }

    public static void startBrowser(Context context, String url, boolean adaptScreen, boolean showOtherControl, int version, int userId, String userParam) {
        start(context, url, adaptScreen, showOtherControl, version, userId, userParam);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_browser);
    }

    /** The header's title; empty to show the page's own title. */
    protected String getPageTitle() {
        return "";
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        // Empty by default, so onReceivedTitle later fills the header with the page's own title.
        getHeader().getTitleText().setText(getPageTitle());
        webView = (WebView) findViewById(R.id.browser_webview);
        progressBar = (ProgressBar) findViewById(R.id.browser_progress);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        // Without the bundle extra, screen fitting stays off.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        boolean adaptScreen = bundle != null && bundle.getBoolean("adaptScreen");
        settings.setUseWideViewPort(adaptScreen);
        settings.setLoadWithOverviewMode(adaptScreen);
        // the page's calls into the app (JsBridge) come back as messages; the page's account deletion opens UnregisterUI
        // only while the shown page is on the host of the opened url
        webView.addJavascriptInterface(new JsBridge(new HashMap<>(), this), "JsBridge");
        // The same id that handleMessage tests for.
        registerMessages(40600007);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides only at 100 and shows again as soon as a new load reports less.
                progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A subclass title from getPageTitle wins; the page's title is used only when that
                // one is empty.
                if (TextUtils.isEmpty(getPageTitle()) && title != null)
                    getHeader().getTitleText().setText(title);
            }
        });
    }

    @Override
    protected void onInitData() {
        String url = getIntent().getStringExtra("url");
        // Without an address the screen closes at once.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        webView.loadUrl(withScheme(url));
    }

    @Override
    public void onHeaderLeftButtonClick(View buttonView) {
        // Steps back through the page history first and closes only when there is nothing left to
        // go back to.
        if (webView != null && webView.canGoBack())
            webView.goBack();
        else
            finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the activity's own teardown.
        if (webView != null)
            webView.destroy();
        super.onDestroy();
    }

    @Override
    protected boolean handleMessage(Message msg) {
        // Returns false in every case, whether or not UnregisterUI was started.
        if (msg.what == 40600007 && isOpenedPage())
            UnregisterUI.start(this);
        return false;
    }

    /** An address without a scheme of its own is opened as http. */
    private static String withScheme(String url) {
        return url.matches("[a-zA-Z][a-zA-Z0-9+.-]*://.*") ? url : "http://" + url;
    }

    private boolean isOpenedPage() {
        // Both addresses are needed; if either is missing, such as before any page loads, the
        // check fails.
        String opened = getIntent().getStringExtra("url");
        String current = webView != null ? webView.getUrl() : null;
        if (opened == null || current == null)
            return false;
        // Given the same trim and scheme it had when it was loaded; an address with no host, such
        // as a file one, never matches.
        String host = Uri.parse(withScheme(opened.trim())).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(current).getHost());
    }
}
