/*
 * Produces a shortened invitation share link and passes it to a callback, or opens the share
 * dialog class from invitation.ui. shareInvitation uses the given code or first fetches one from
 * InviteApi. It writes the channel and code into dataMap when present and builds the long URL
 * through ShareHelper. fetchShareText then shortens that URL on a common thread.
 */
package invitation.data;

import android.text.TextUtils;

import api.net.ApiResult;
import api.net.CommonWebApi;
import api.net.InviteApi;

import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import common.ui.BaseActivity;

import share.ShareHelper;

import java.util.HashMap;

public class InvitationShareHelper {
    public static void showShareDialog(BaseActivity activity, int channel, HashMap<String, Object> dataMap,
                                       String invitationCode) {
        invitation.ui.InvitationShareHelper shareDialog = new invitation.ui.InvitationShareHelper(activity, channel);
        shareDialog.setParams(dataMap);
        shareDialog.setInvitationCode(invitationCode);
        shareDialog.show();
    }

    public static void shareInvitation(int channel, Callback<String> taskCompletedListener,
                                       HashMap<String, Object> dataMap, String invitationCode) {
        // Only null triggers a fetch; an empty string is used as the code directly.
        if (invitationCode == null) {
            InviteApi.fetchInviteCode(channel, result -> onShareCodeReady(dataMap, channel, taskCompletedListener,
                    result));
        } else {
            // dataMap is changed in place, so the caller's map keeps these two entries after the
            // call.
            if (dataMap != null) {
                dataMap.put("share_channel", channel);
                dataMap.put("invite_code", invitationCode);
            }
            String url = buildShareUrl(invitationCode, dataMap);
            fetchShareText(url, taskCompletedListener);
        }
    }

    /**
     * The code is taken from the result data; a missing or empty code means nothing is shared,
     * and the listener gets onTimeout.
     */
    private static void onShareCodeReady(HashMap dataMap, int channel, Callback taskCompletedListener, ApiResult result) {
        String invitationCode = result == null ? null : (String) result.getData();
        if (TextUtils.isEmpty(invitationCode)) {
            taskCompletedListener.onTimeout(0);
            return;
        }
        if (dataMap != null) {
            dataMap.put("share_channel", channel);
            dataMap.put("invite_code", invitationCode);
        }
        String url = buildShareUrl(invitationCode, dataMap);
        fetchShareText(url, taskCompletedListener);
    }

    public static String buildShareUrl(String invitationCode, HashMap<String, Object> params) {
        return ShareHelper.buildSpecialInviteUrl(invitationCode, params);
    }

    /**
     * The callback receives the short URL only when shortening returns non-empty text; otherwise
     * it is not called.
     */
    private static void fetchShareText(final String url, final Callback<String> taskCompletedListener) {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                String shortUrl = CommonWebApi.shortenUrl(url);
                if (!TextUtils.isEmpty(shortUrl)) {
                    taskCompletedListener.onCallback(0, 0, shortUrl);
                }
            }
        });
    }
}
