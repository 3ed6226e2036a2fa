/*
 * Holds a process-wide forward list of accompany entries and opens the accompany detail web page.
 * The list is shared static state: init empties it, setWithuForwardList merges incoming batches
 * into it by user id, addToBlackList drops one user's entry, and getWithuForwardList hands out the
 * live list itself. setBlackList sends one request per id with flag 0 and leaves the list alone.
 */
package cn.velmeria.withu.manager;

import android.content.Context;
import android.net.Uri;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.withu.model.WithuInfo;

import com.torvedor.music.R;

import common.ServerEnvironment;
import common.cache.UserCardLoader;
import common.ui.BaseActivity;
import common.ui.HybridUI;
import common.ui.ProfileUiHelper;

import java.util.ArrayList;
import java.util.List;

public class WithuManager {

    private static List<WithuInfo> sWithuForwardList = new ArrayList<>();

    public static void init() {
        sWithuForwardList.clear();
    }

    public static void showWithuDetail(Context context, int userId) {
        if (!NetworkHelper.isConnected(context)) {
            ((BaseActivity) context).showToast(R.string.common_network_unavailable);
            return;
        }
        String remark = ProfileUiHelper.getDisplayName(userId, UserCardLoader.getUserCard(userId, null));

        // The URL carries master id, viewed user id, the display name, ctype 1 and the session id;
        // only the name is URL-encoded.
        HybridUI.open(context, ServerEnvironment.getClientBaseUrl() + "/accompany/detail?" + "uid=" + MasterManager.getMasterId() + "&puid=" + userId
                + "&remark=" + Uri.encode(remark) + "&ctype=" + 1 + "&sid=" + MasterManager.getSessionId());
    }

    public static void setBlackList(List<Integer> blackList) {
        if (!blackList.isEmpty()) {
            for (Integer integer : blackList) {
                WithuRequest.setAccompanyBlackList(integer, 0);
            }
        }
    }

    /**
     * Removes only the first entry with that id and edits the local list only; no request is sent.
     */
    public static void addToBlackList(int userId) {
        for (int i = 0; i < sWithuForwardList.size(); i++) {
            if (sWithuForwardList.get(i).getUserId() == userId) {
                sWithuForwardList.remove(i);
                break;
            }
        }
    }

    public static List<WithuInfo> getWithuForwardList() {
        return sWithuForwardList;
    }

    /**
     * Each incoming entry is matched by user id: a stored match absorbs it through combine,
     * otherwise it is appended once the scan reaches the last index. Example: stored [A, B] and
     * incoming [B, C] combine B and append C, giving [A, B, C].
     */
    public static void setWithuForwardList(List<WithuInfo> withuForwardList) {
        if (sWithuForwardList != null && sWithuForwardList.size() > 0) {
            for (WithuInfo withuInfo : withuForwardList) {
                for (int i = 0; i < sWithuForwardList.size(); i++) {
                    WithuInfo info = sWithuForwardList.get(i);
                    if (withuInfo.getUserId() == info.getUserId()) {
                        info.combine(withuInfo);
                        break;
                    } else if (i == sWithuForwardList.size() - 1) {
                        sWithuForwardList.add(withuInfo);
                    }
                }
            }
        } else {
            // With nothing stored, the caller's list object becomes the shared list, so later
            // merges and removals change that same list.
            sWithuForwardList = withuForwardList;
        }
    }
}
