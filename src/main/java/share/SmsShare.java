/*
 * Shares text through the SMS app: buildShareText joins title, content and URL into one string,
 * and doShare sends it with an intent. From API 19, ACTION_SEND with plain text is used, pinned to
 * the default SMS package when the system reports one; older versions open the SMS composer view
 * with the text as sms_body.
 */
package share;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;
import android.text.TextUtils;

public class SmsShare extends ShareAction {

    protected static String TAG = "SmsShareImpl";

    private String text = "";

    public SmsShare(Activity activity) {
        super(activity);
    }

    @Override
    public void buildShareText(String title, String content, String path, String url) {
        StringBuilder sb = new StringBuilder();
        // Example: title "A", content "B " and url "c" give "#A#B c"; without a title only content
        // and URL remain.
        if (!TextUtils.isEmpty(title)) {
            sb.append("#");
            sb.append(title);
            sb.append("#");
        }
        sb.append(content)
                .append(url);
        text = sb.toString();
    }

    @Override
    public void doShare(Object content) {
        if (Build.VERSION.SDK_INT >= 19) {  //KITKAT
            String defaultApp = Telephony.Sms.getDefaultSmsPackage(activity);
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            // With no default SMS package the intent is left unpinned, so the system chooses among
            // apps that handle plain text.
            if (defaultApp != null) {
                sendIntent.setPackage(defaultApp);
            }
            activity.startActivity(sendIntent);
        } else {
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setType("vnd.android-dir/mms-sms");
            sendIntent.putExtra("sms_body", text);
            activity.startActivity(sendIntent);
        }
    }
}
