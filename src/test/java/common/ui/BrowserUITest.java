/*
 * Drives the in-app browser and the hybrid page under Robolectric: a deep link handled by Router,
 * a call through the page's JsBridge, the no-network path of HybridUI.open, and a proxied message
 * that makes the hybrid page open a user's home. Each test builds the next screen from the intent
 * the previous step started, so what a screen loads depends on that intent's extras. Results are
 * read from the WebView shadow's last loaded URL, the next started activity and the latest toast.
 */
package common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.torvedor.music.R;

import booter.Router;
import booter.WorkerBooter;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import common.ServerEnvironment;
import common.ui.webjs.JsBridge;
import friend.FriendHomeUI;
import login.UnregisterUI;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The in-app browser and the hybrid page. */
@RunWith(RobolectricTestRunner.class)
public class BrowserUITest {

    /**
     * Application context shared by the tests for intents, strings and system services.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Boot is awaited before every test, so no test acts on a half-started app.
     */
    @Before
    public void boot() {
        Jobs.waitForBoot();
    }

    @Test
    public void activityLinkOpensTheBrowserOnTheActivityPage() {
        // The deep link's query id=12 is expected to be appended to the activity content URL,
        // giving getActivityContentUrl() + "?id=12" below.
        Robolectric.buildActivity(Router.class, new Intent(Intent.ACTION_VIEW, Uri.parse("torvedor://app/activity?id=12"))).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BrowserUI.class.getName(), next.getComponent().getClassName());

        // Building the browser from the very intent Router started carries its extras into the
        // browser.
        BrowserUI browser = Robolectric.buildActivity(BrowserUI.class, next).setup().get();
        WebView web = browser.findViewById(R.id.browser_webview);
        assertEquals(ServerEnvironment.getActivityContentUrl() + "?id=12", shadowOf(web).getLastLoadedUrl());
    }

    /** Account deletion from a web page: the page's bridge call opens the account deletion screen. */
    @Test
    public void thePagesAccountDeletionCallOpensTheDeletionScreen() {
        Intent intent = new Intent(app, BrowserUI.class).putExtra("url", "pages.service.example/account");
        BrowserUI browser = Robolectric.buildActivity(BrowserUI.class, intent).setup().get();
        // The bridge is taken from the WebView's shadow under the name "JsBridge" and called
        // directly, as page script would call it.
        JsBridge bridge = (JsBridge) shadowOf((WebView) browser.findViewById(R.id.browser_webview)).getJavascriptInterface("JsBridge");
        bridge.showUnregisterAccount();
        // Peeking waits without taking the intent, so the next line can still read it with
        // getNextStartedActivity.
        Jobs.waitFor("account deletion", () -> shadowOf(browser).peekNextStartedActivity() != null);
        assertEquals(UnregisterUI.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutANetworkNoPageOpensAndThePersonIsTold() {
        // With no active network info, HybridUI.open is expected to start nothing and show the
        // network-unavailable toast instead.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        HybridUI.open(app, "pages.service.example/help");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(app.getString(R.string.common_network_unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hybridPageLoadsTheAddressAsHttpAndOpensAUsersHomeWhenAsked() {
        // A plain Activity hosts the open call so the intent it starts can be read from its own
        // shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HybridUI.open(host, "pages.service.example/help");
        Intent next = shadowOf(host).getNextStartedActivity();
        HybridUI hybrid = Robolectric.buildActivity(HybridUI.class, next).setup().get();
        WebView web = hybrid.findViewById(R.id.browser);
        assertEquals("http://pages.service.example/help", shadowOf(web).getLastLoadedUrl());

        // MessageProxy message 11000 carrying 4321, sent while the hybrid page is up, is what
        // makes that page start FriendHomeUI.
        MessageProxy.sendMessage(11000, 4321);
        Jobs.waitFor("friend home", () -> shadowOf(hybrid).peekNextStartedActivity() != null);
        Intent home = shadowOf(hybrid).getNextStartedActivity();
        assertEquals(FriendHomeUI.class.getName(), home.getComponent().getClassName());
    }
}
