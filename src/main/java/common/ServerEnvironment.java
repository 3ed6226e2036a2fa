/*
 * Picks the one server host the app talks to, at class load, and derives each service URL from it.
 * A compile-time environment number chooses a host, then a marker file in the root directory can
 * replace it, and the result stays fixed in host. Each getter switches on host. In the branches
 * for the case-3 host, and in the default branches, most getters pass their URL through
 * adjustScheme, so the saved secure-mode switch can turn https into http. Branches for the other
 * hosts return fixed strings whatever the secure mode.
 */
package common;

import common.cache.PathUtil;
import common.settings.SystemSettings;

import java.io.File;

public class ServerEnvironment {
    /**
     * Read only by the static block: values 1 to 4 each choose a host there, and any other value
     * gets the same host as 3.
     */
    public static final int environment = 3;

    /**
     * Assigned exactly once, in the static block. The getters match on exact strings, so their
     * cases must equal what that block assigns.
     */
    public static final String host;

    /**
     * Loaded from the saved setting when the class loads. setSecureMode updates this field and the
     * setting together.
     */
    public static boolean secureMode = SystemSettings.isEnableHttps();

    static {
        String selectedHost;
        // With environment at 3, this switch takes case 3; the other cases only apply if the
        // constant changes.
        switch (environment) {
            case 1:
                selectedHost = "10.10.6.2";
                break;
            case 2:
                selectedHost = "test-entry.service.example";
                break;
            case 3:
                selectedHost = "entry.service.example";
                break;
            case 4:
                selectedHost = "10.10.6.3";
                break;
            default:
                selectedHost = "entry.service.example";
                break;
        }

        // A marker file in the root directory overrides the configured host
        File shubeiFile = new File(PathUtil.getRootDir() + "/shubei");
        // Marker files are checked in a fixed order and the first one present wins. For example,
        // with both shubei and test201 present, test201 is never checked. A directory with a
        // marker's name does not count, because isFile is required.
        if (shubeiFile.exists() && shubeiFile.isFile()) {
            selectedHost = "test-entry.service.example";
        } else {
            File test201File = new File(PathUtil.getRootDir() + "/test201");
            if (test201File.exists() && test201File.isFile()) {
                selectedHost = "10.10.6.2";
            } else {
                File test105File = new File(PathUtil.getRootDir() + "/test105");
                if (test105File.exists() && test105File.isFile()) {
                    selectedHost = "10.10.6.3";
                }
            }
        }
        // Being final, host keeps this value for the life of the process. Adding or removing a
        // marker file only takes effect once the class loads again in a new process.
        host = selectedHost;
    }

    public static boolean isTestEnvironment() {
        // True for every host except the one case 3 selects, including each host set by a marker
        // file.
        return host.compareTo("entry.service.example") != 0;
    }

    public static int getEnvironmentId() {
        // Reverses the static block's mapping. For example, a test201 marker sets host to the
        // case-1 host, so this returns 1. With no marker files it returns 3.
        switch (host) {
            case "10.10.6.2":
                return 1;
            case "test-entry.service.example":
                return 2;
            case "entry.service.example":
                return 3;
            case "10.10.6.3":
                return 4;
            default:
                return 3;
        }
    }

    /**
     * Follows the same host mapping as getEnvironmentId, giving a display name instead of a
     * number.
     */
    public static String getEnvironmentName() {
        switch (host) {
            case "10.10.6.2":
                return "Test201";
            case "test-entry.service.example":
                return "Shubei";
            case "entry.service.example":
                return "Beijing";
            case "10.10.6.3":
                return "Test105";
            default:
                return "Beijing";
        }
    }

    public static boolean getSecureMode() {
        return secureMode;
    }

    /**
     * Also saves the value, so the field initializer reads it back when the class loads in a later
     * process.
     */
    public static void setSecureMode(boolean secureMode) {
        ServerEnvironment.secureMode = secureMode;
        SystemSettings.setEnableHttps(secureMode);
    }

    public static String adjustScheme(String url) {
        if (!secureMode && url.startsWith("https://")) {
            return url.replaceFirst("https://", "http://");
        }
        return url;
    }

    /**
     * Each branch ends in a question mark, so callers append query parameters directly.
     */
    public static String getBlogFileUrl() {
        switch (host) {
            case "10.10.6.2":
                return "http://10.10.6.2/ppwsfs/blog_file_pack.php?";
            case "test-entry.service.example":
                return "https://test-ppwsfs.service.example/blog_file_pack.php?";
            case "entry.service.example":
                return adjustScheme("https://ppwsfs.service.example/blog_file_pack.php?");
            case "10.10.6.3":
                return "http://10.10.6.2/ppwsfs/blog_file_pack.php?";
            default:
                return adjustScheme("https://ppwsfs.service.example/blog_file_pack.php?");
        }
    }

    public static String getBlogClientUrl() {
        switch (host) {
            case "10.10.6.2":
                return "http://10.10.6.2/ppws/blog_client_pack.php";
            case "test-entry.service.example":
                return "https://test-ppws.service.example/blog_client_pack.php";
            case "entry.service.example":
                return adjustScheme("https://ppws.service.example/blog_client_pack.php");
            case "10.10.6.3":
                return "http://10.10.6.2/ppws/blog_client_pack.php";
            default:
                return adjustScheme("https://ppws.service.example/blog_client_pack.php");
        }
    }

    public static String getBlogBaseUrl() {
        switch (host) {
            case "10.10.6.2":
                return "http://10.10.6.2/ppws/";
            case "test-entry.service.example":
                return "https://test-ppws.service.example/";
            case "entry.service.example":
                return adjustScheme("https://ppws.service.example/");
            case "10.10.6.3":
                return "http://10.10.6.2/ppws/";
            default:
                return adjustScheme("https://ppws.service.example/");
        }
    }

    public static String getAvatarUploadUrl() {
        switch (host) {
            case "10.10.6.2":
                return "http://10.10.6.2/ppwsfs/avatar_file_pack.php";
            case "test-entry.service.example":
                return "https://test-ppwsfs.service.example/avatar_file_pack.php";
            case "entry.service.example":
                return adjustScheme("https://ppwsfs.service.example/avatar_file_pack.php");
            case "10.10.6.3":
                return "http://10.10.6.2/ppwsfs/avatar_file_pack.php";
            default:
                return adjustScheme("https://ppwsfs.service.example/avatar_file_pack.php");
        }
    }

    public static String getCdnUrl() {
        switch (host) {
            case "10.10.6.2":
                return "http://10.10.6.2/ppwsfs/";
            case "test-entry.service.example":
                return "https://test-cdn.service.example/";
            case "entry.service.example":
                return adjustScheme("https://cdn.service.example/");
            case "10.10.6.3":
                return "http://10.10.6.2/ppwsfs/";
            default:
                return adjustScheme("https://cdn.service.example/");
        }
    }

    /**
     * adjustScheme leaves http URLs unchanged, so secure mode has no effect on any branch here.
     */
    public static String getAmxUrl() {
        switch (host) {
            case "10.10.6.2":
                return "http://amx.service.example/index.php";
            case "test-entry.service.example":
                return "http://amx.service.example/index.php";
            case "entry.service.example":
                return adjustScheme("http://amx.service.example/index.php");
            case "10.10.6.3":
                return "http://10.10.6.2/amx";
            default:
                return adjustScheme("http://amx.service.example/index.php");
        }
    }

    public static String getWebsiteUrl() {
        switch (host) {
            case "10.10.6.2":
                return "http://10.10.6.2/website.example/";
            case "test-entry.service.example":
                return "https://test-www.service.example/";
            case "entry.service.example":
                return adjustScheme("https://www.service.example/");
            case "10.10.6.3":
                return "http://10.10.6.2/website.example/";
            default:
                return adjustScheme("https://www.service.example/");
        }
    }

    /**
     * Same strings as getWebsiteUrl, but adjustScheme is never applied, so the case-3 branch stays
     * on https even with secure mode off.
     */
    public static String getWebsiteUrlRaw() {
        switch (host) {
            case "10.10.6.2":
                return "http://10.10.6.2/website.example/";
            case "test-entry.service.example":
                return "https://test-www.service.example/";
            case "entry.service.example":
                return "https://www.service.example/";
            case "10.10.6.3":
                return "http://10.10.6.2/website.example/";
            default:
                return "https://www.service.example/";
        }
    }

    /**
     * No branch goes through adjustScheme, so the result does not depend on secure mode.
     */
    public static String getForumUrl() {
        switch (host) {
            case "10.10.6.2":
                return "http://10.10.6.2/website.example/";
            case "10.10.6.3":
                return "http://10.10.6.2/website.example/";
            case "test-entry.service.example":
                return "https://test-www.service.example/";
            case "entry.service.example":
                return "http://www.forum.example/";
            default:
                return "http://www.forum.example/";
        }
    }

    /**
     * Unlike getClientBaseUrl, every value here ends with a slash and ignores secure mode.
     */
    public static String getClientUrl() {
        switch (host) {
            case "10.10.6.2":
                return "https://test-client.service.example/";
            case "10.10.6.3":
                return "https://test-client.service.example/";
            case "test-entry.service.example":
                return "https://test-client.service.example/";
            case "entry.service.example":
                return "http://client.service.example/";
            default:
                return "http://client.service.example/";
        }
    }

    /**
     * The case-3 and default URLs end in a question mark; the shubei-host URL does not, so callers
     * appending parameters must allow for both forms.
     */
    public static String getPayNotifyUrl() {
        switch (host) {
            case "10.10.6.2":
                return "";
            case "10.10.6.3":
                return "";
            case "test-entry.service.example":
                return "https://test-pay.service.example/pay/alipay/notify_url.php";
            case "entry.service.example":
                return adjustScheme("https://pay.service.example/pay/alipay/notify_url.php?");
            default:
                return adjustScheme("https://pay.service.example/pay/alipay/notify_url.php?");
        }
    }

    public static String getActivityContentUrl() {
        switch (host) {
            case "10.10.6.2":
                return "http://10.10.6.2/website.example/activity-mould/content.php";
            case "10.10.6.3":
                return "http://10.10.6.2/website.example/activity-mould/content.php";
            case "test-entry.service.example":
                return "https://test-www.service.example/activity-mould/content.php";
            case "entry.service.example":
                return adjustScheme("https://www.service.example/activity-mould/content.php");
            default:
                return adjustScheme("https://www.service.example/activity-mould/content.php");
        }
    }

    /**
     * Every branch uses the same shortener host; only the scheme, and whether adjustScheme
     * applies, differ.
     */
    public static String getUrlShortenerUrl() {
        switch (host) {
            case "10.10.6.2":
                return "http://shorturl.example/url_client_pack.php";
            case "10.10.6.3":
                return "http://shorturl.example/url_client_pack.php";
            case "test-entry.service.example":
                return "https://shorturl.example/url_client_pack.php";
            case "entry.service.example":
                return adjustScheme("https://shorturl.example/url_client_pack.php");
            default:
                return adjustScheme("https://shorturl.example/url_client_pack.php");
        }
    }

    /**
     * All three non-case-3 hosts share one location service.
     */
    public static String getIpLocationUrl() {
        switch (host) {
            case "10.10.6.2":
                return "https://test-ip-location.service.example/";
            case "10.10.6.3":
                return "https://test-ip-location.service.example/";
            case "test-entry.service.example":
                return "https://test-ip-location.service.example/";
            case "entry.service.example":
                return adjustScheme("https://ip-location.service.example/");
            default:
                return adjustScheme("https://ip-location.service.example/");
        }
    }

    /**
     * No branch ends with a slash. Callers append a path that starts with one, as WithuRankUI and
     * WithuRankHelpUI do with their accompany pages.
     */
    public static String getClientBaseUrl() {
        switch (host) {
            case "10.10.6.2":
                return "http://10.10.6.2";
            case "10.10.6.3":
                return "http://10.10.6.2";
            case "test-entry.service.example":
                return "https://test-client.service.example";
            case "entry.service.example":
                return adjustScheme("https://client.service.example");
            default:
                return adjustScheme("https://client.service.example");
        }
    }

    public static String getPayUrl() {
        switch (host) {
            case "10.10.6.2":
                return "http://10.10.6.2/ppws/blog_client_pack.php";
            case "10.10.6.3":
                return "http://10.10.6.2/ppws/blog_client_pack.php";
            case "test-entry.service.example":
                return "https://test-pay.service.example/index.php";
            case "entry.service.example":
                return adjustScheme("https://pay.service.example/index.php");
            default:
                return adjustScheme("https://pay.service.example/index.php");
        }
    }

    /**
     * Like getClientBaseUrl, returns a base without a trailing slash, so callers must add their
     * own leading slash to any path.
     */
    public static String getWebappUrl() {
        switch (host) {
            case "10.10.6.2":
                return "http://10.10.6.2";
            case "10.10.6.3":
                return "http://10.10.6.2";
            case "test-entry.service.example":
                return "https://test-webapp.service.example";
            case "entry.service.example":
                return adjustScheme("https://webapp.service.example");
            default:
                return adjustScheme("https://webapp.service.example");
        }
    }
}
