package common.provider;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Content uris for the app's files, through the app's file provider (authority
 * "<package>.fileprovider"); a plain file uri where the provider is not declared.
 */
public class ApkUriHelper {

    public static Uri getUriForFile(Context context, File file) {
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (RuntimeException e) {
            return Uri.fromFile(file);
        }
    }

    public static Uri getUri(Context context, File file) {
        return getUriForFile(context, file);
    }
}
