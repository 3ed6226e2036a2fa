/*
 * Shows an alert with the spread's message, or a default tip when the title is empty, and two
 * buttons. The grab button sends the grab request with the current user's name and then opens the
 * result screen with the same sender, spread id and title. The close button only dismisses the
 * dialog.
 */
package gift.spreadgift.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import api.cpp.request.GiftRequest;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

import com.torvedor.music.R;

import gift.spreadgift.SpreadGiftResultUI;

/**
 * 准备抢红包对话框: shows the spread's message; grabbing sends grabGift and opens the result screen.
 */
public class ReadyGrabFlowerDialog {

    public static void show(final Activity activity, final int senderId, final long spreadId, final String title) {
        // A null or finishing activity can't host the dialog, so nothing is shown.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.gift_distribute_gift)
                .setMessage(TextUtils.isEmpty(title) ? activity.getString(R.string.chat_room_distribute_gift_default_tip) : title)
                .setPositiveButton(R.string.spread_gift_grab, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GiftRequest.grabGift(spreadId, MasterManager.getMasterName());
                        SpreadGiftResultUI.start(activity, senderId, spreadId, title);
                    }
                })
                .setNegativeButton(R.string.spread_gift_close, null)
                .show();
    }
}
