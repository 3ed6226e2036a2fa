/*
 * Reads, sets and clears the system clipboard's primary text clip through a ClipboardManager held
 * in a static field. Whichever method runs first fetches the manager from the application context,
 * and later calls reuse it.
 */
package common.cache;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import cn.velmeria.common.torvedor.utils.AppUtils;

public class ClipboardHelper {

    /**
     * Stays null until the first clipboard call fills it.
     */
    private static ClipboardManager clipboardManager;

    /**
     * 获取剪贴版内容
     *
     * @return String 剪贴版内容, 若剪贴版为空将返回空字符串.
     */
    public static String getText() {
        // Defaults to the empty string, so a missing manager, no clip, a null first item or
        // non-text content all yield empty text.
        String clipContent = "";
        if (clipboardManager == null) {
            clipboardManager = (ClipboardManager) AppUtils.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        }
        if (clipboardManager != null) {
            if (clipboardManager.hasPrimaryClip()) {
                ClipData clipData = clipboardManager.getPrimaryClip();
                if (clipData != null) {
                    // Only the first item of the clip is read; any further items are ignored.
                    ClipData.Item item = clipData.getItemAt(0);
                    if (item != null) {
                        CharSequence text = item.getText();
                        if (text != null) {
                            clipContent = text.toString();
                        }
                    }
                }
            }
        }
        return clipContent;
    }

    public static void clearText() {
        // Fetches the manager first if getText or setText has not done so yet.
        if (clipboardManager == null) {
            clipboardManager = (ClipboardManager) AppUtils.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        }
        if (clipboardManager != null) {
            // Clearing sets an empty plain-text clip with an empty label, so getText afterwards
            // returns the empty string.
            ClipData clipData = ClipData.newPlainText("", "");
            clipboardManager.setPrimaryClip(clipData);
        }
    }

    /**
     * 将内容拷贝到剪贴版中
     */
    public static void setText(String clipContent) {
        if (clipboardManager == null) {
            clipboardManager = (ClipboardManager) AppUtils.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        }
        // Each copy carries the label appclip; getText reads only the text and ignores the label.
        ClipData clipData = ClipData.newPlainText("appclip", clipContent);
        clipboardManager.setPrimaryClip(clipData);
    }
}
