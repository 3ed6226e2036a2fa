// Stand-in for the maker's utility kit (cn.velmeria.lmkit): the default user agent of the system's web view.
package cn.velmeria.lmkit.device;

import android.content.Context;
import android.webkit.WebSettings;

public final class WebHelper {
    private WebHelper() {
    }

    public static String getDefaultUserAgentString(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (RuntimeException e) {
            String agent = System.getProperty("http.agent");
            return agent == null ? "" : agent;
        }
    }
}
