package common.gallery_new.util;

import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Tells a video from a picture by its mime type, or by its file name when the type is missing.
 */
public class MediaTypeResolver {
    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".3gp", ".mkv", ".webm", ".avi", ".mov"};

    /** MEDIA_TYPE_VIDEO or MEDIA_TYPE_IMAGE of MediaStore.Files.FileColumns. */
    public static int resolveType(String mimeType, String name) {
        if (!TextUtils.isEmpty(mimeType))
            return mimeType.startsWith("video/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        String lower = name != null ? name.toLowerCase(Locale.US) : "";
        for (String extension : VIDEO_EXTENSIONS) {
            if (lower.endsWith(extension))
                return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        }
        return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
    }
}
