/*
 * Sends a join request for a group id without blocking the caller: the request and the message
 * 40130011 that follows it both run, in that order, on the HTTP thread.
 */
package group.chat;

import android.content.Context;

import api.cpp.request.GroupRequest;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

public class GroupJoiner {
    public static void joinGroup(Context context, final int groupId) {
        AppLogger.d("GroupApplyManager", "join by groupId=" + groupId);
        Dispatcher.runOnHttpThread(new Runnable() {
            @Override
            public void run() {
                GroupRequest.joinGroup(groupId, "", "");
                MessageProxy.sendMessage(40130011);
            }
        });
    }
}
