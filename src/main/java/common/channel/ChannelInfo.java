package common.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The distribution channel that the app was built for, from the "CHANNEL_ID" meta-data of the
 * application (0 when it has none).
 */
public class ChannelInfo {
    private static int channelId;

    public static void init(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            channelId = metaData != null ? metaData.getInt("CHANNEL_ID", 0) : 0;
        } catch (PackageManager.NameNotFoundException e) {
            channelId = 0;
        }
    }

    public static int getChannelId() {
        return channelId;
    }

    public static String getChannel() {
        return String.valueOf(channelId);
    }

    public static int getUserFrom() {
        return channelId;
    }
}
