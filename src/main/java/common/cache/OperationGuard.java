/*
 * Checks whether a user action should be refused and stores server-supplied key/value settings.
 * Each check returns true when the action should be refused because of a system phone call, an
 * active in-app call or a connected chat room, and shows a short toast saying why. Stored values
 * live in a static SparseIntArray guarded by its own lock. A separate static flag holds a blocked
 * state that callers set and read.
 */
package common.cache;

import android.content.Context;
import android.util.SparseIntArray;
import android.widget.Toast;

import call.core.CallManager;

import chatroom.core.manager.ChatRoomManager;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.PhoneHelper;

import com.torvedor.music.R;

import common.model.KeyValueItem;

/**
 * 本类存储部分用户操作设定、检查用户某些操作的状态，防止意外操作发生.
 */
public class OperationGuard {

    /**
     * A key that was never stored reads as 0, since SparseIntArray.get returns 0 for missing keys.
     */
    private static SparseIntArray values = new SparseIntArray();
    private static boolean blocked;

    /**
     * Unlike checkCalling, this shows its toast directly on the calling thread rather than posting
     * it to the UI thread.
     */
    public static boolean checkSystemCalling() {
        Context context = AppUtils.getContext();
        if (PhoneHelper.isSystemCalling(context)) {
            Toast.makeText(context, R.string.common_toast_system_calling_not_operate, Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    public static boolean checkBusy() {
        // Short-circuits: when a call is active the chat room check and its toast are skipped, so
        // at most one toast appears.
        return checkCalling() || checkInChatRoom();
    }

    public static boolean checkCalling() {
        if (CallManager.isCallActive()) {
            // The toast is posted to the UI thread so the check itself can run on any thread.
            Dispatcher.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppUtils.getContext(), R.string.common_toast_calling_not_operate, Toast.LENGTH_SHORT).show();
                }
            });
            return true;
        }
        return false;
    }

    public static boolean checkInChatRoom() {
        if (ChatRoomManager.isRoomConnected()) {
            Dispatcher.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppUtils.getContext(), R.string.common_toast_in_chat_room_not_operate, Toast.LENGTH_SHORT).show();
                }
            });
            return true;
        }
        return false;
    }

    public static void storeItem(KeyValueItem item) {
        if (item != null) {
            // A later item with the same key overwrites the earlier value; a null item is ignored.
            synchronized (OperationGuard.values) {
                OperationGuard.values.put(item.getKey(), item.getValue());
            }
        }
    }

    public static int getStoredValue(int key) {
        synchronized (OperationGuard.values) {
            return OperationGuard.values.get(key);
        }
    }

    public static boolean isBlocked() {
        return blocked;
    }

    public static void setBlocked(boolean blocked) {
        OperationGuard.blocked = blocked;
    }
}
