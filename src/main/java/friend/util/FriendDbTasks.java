/*
 * Runs track-table work for the friend feature on the common background thread. Each public method
 * hands a Runnable to Dispatcher.runOnCommonThread, and that Runnable fetches TrackTable from
 * FunctionDatabase. All methods but clearPendingRequests then post a MessageProxy message, and
 * callers return before the work runs, so outcomes reach listeners only through those messages.
 * The methods share no fields; clearPendingRequests also reads and resets a value in UserSettings.
 */
package friend.util;

import android.text.TextUtils;

import app.database.FunctionDatabase;
import app.db.tables.TrackTable;

import common.settings.UserSettings;

import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import friend.model.PageState;

import java.util.List;

public class FriendDbTasks {

    public static void clearPendingRequests() {
        final String recentlyView = UserSettings.getChatRoomRecentlyView();
        // A null or empty setting means there is nothing to import, so no task is queued and the
        // setting isn't reset.
        if (TextUtils.isEmpty(recentlyView)) {
            return;
        }
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getDataTable(FunctionDatabase.class, TrackTable.class).importTracks(recentlyView);
            }
        });
        // The value was already copied into the final local that the task captures, so clearing
        // the setting here, possibly before the import runs, doesn't change what gets imported.
        UserSettings.setChatRoomRecentlyView("");
    }

    public static void saveFriendRecord(int total, int offset) {
        // The PageState is filled on the caller's thread, so the task only captures the finished
        // object.
        final PageState pageState = new PageState();
        pageState.setTotal(total);
        pageState.setOffset(offset);
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getDataTable(FunctionDatabase.class, TrackTable.class).saveTrack(pageState);
                MessageProxy.sendEmptyMessage(40060022);
            }
        });
    }

    public static void updateRecordField(int userId, int operation) {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getDataTable(FunctionDatabase.class, TrackTable.class).removeTrack(userId, operation);
                // This message carries operation in its third slot, while deleteRecord sends
                // userId there under the same message id.
                MessageProxy.sendMessage(40060020, 0, operation);
            }
        });
    }

    public static void deleteRecord(int userId) {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getDataTable(FunctionDatabase.class, TrackTable.class).removeTracksByType(userId);
                MessageProxy.sendMessage(40060020, 0, userId);
            }
        });
    }

    public static void queryRecords(long offset, int limit) {
        Dispatcher.runOnCommonThread(new Runnable() {

            @Override
            public void run() {
                // An offset of 0 means start from the current time; any other value is passed to
                // getTracks as the bound. The reply echoes the original offset cast to int, so a
                // zero offset comes back as 0 rather than the substituted time.
                long curTimestamp = offset;
                if (offset == 0) {
                    curTimestamp = System.currentTimeMillis();
                }

                List<PageState> tracks = DatabaseManager.getDataTable(FunctionDatabase.class, TrackTable.class).getTracks(curTimestamp, limit);
                MessageProxy.sendMessage(40060017, (int) offset, limit, tracks);
            }
        });
    }
}
