/*
 * Reacts to the results of privilege operations. On success it syncs the privilege store and the
 * ornament manager's entries under group key 10000, then broadcasts messages through MessageProxy.
 * revokeOwnedPrivilege is the shared step that drops a stored privilege and reselects its
 * ornament.
 */
package privilege.manager;

import android.util.SparseArray;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import java.util.ArrayList;
import java.util.List;

import message.chat.MessageManager;
import message.content.ChatMessage;
import message.content.OrnamentData;

import ornament.core.OrnamentManager;
import ornament.model.Ornament;
import ornament.model.OrnamentIcon;
import ornament.model.fly.OrnamentIconItem;

import privilege.data.item.PrivilegeItem;
import privilege.data.store.PrivilegeStore;

public class PrivilegeEventHandler implements PrivilegeCallback {

    @Override
    public void onPrivilegesLoaded(int result, int currentBubbleId, List<PrivilegeItem> items) {
        // Only a result of 0 counts as success. Any other value skips all local updates but is
        // still forwarded below.
        boolean success = result == 0;
        if (success) {
            PrivilegeStore.savePrivileges(currentBubbleId, items);
            List<OrnamentIcon> list = new ArrayList<>();
            for (PrivilegeItem item : items) {
                OrnamentIconItem privilege = new OrnamentIconItem(item.getId(), 10000, item
                        .getBuyBegin(), item.getBuyEnd(), item.getTimeLeft());
                privilege.setState(item.getType());
                // 获取一下已保存的Item
                PrivilegeItem storeItem = PrivilegeStore.getPrivilege(item.getId());
                // 有已保存的Item 就用它的内容和类型
                if (storeItem != null) {
                    // A stored item overrides the state taken from the incoming item, so the state
                    // set above survives only when nothing is stored.
                    privilege.setPrivilege(storeItem);
                    privilege.setState(storeItem.getType());
                }

                list.add(privilege);
                // The item whose id equals currentBubbleId becomes the selected ornament.
                if (currentBubbleId == item.getId()) {
                    OrnamentManager.setSelectedOrnament(privilege);
                }
            }
            SparseArray<OrnamentIcon> allPrivilege = OrnamentManager.getOrnamentsByType(10000);
            if (allPrivilege != null) {
                allPrivilege.clear();
            }
            OrnamentManager.updateOrnaments(list, true);
            MessageProxy.sendMessage(40300007);
        }
        // Sent for failures too, carrying the raw result code and the original arguments.
        MessageProxy.sendMessage(40240001, result, currentBubbleId, items);
    }


    /**
     * 撤销特权
     *
     * @param result   结果
     * @param bubbleId 要撤销的特权
     */
    @Override
    public void onPrivilegeRevoked(int result, int bubbleId) {
        boolean success = result == 0;
        if (success) {
            // Store and ornament state are updated before 40300005 is posted, so anything reacting
            // to it sees the revoked state.
            revokeOwnedPrivilege(bubbleId);
            MessageProxy.sendMessage(40300005, bubbleId, 10000);
        }
        MessageProxy.sendMessage(40240003, result, bubbleId);
    }

    @Override
    public void onPrivilegeSent(int result, int bubbleId, int receiverId) {
        boolean success = result == 0;
        if (success) {
            // The new entry starts with all times at zero. For a self-send, its base price is
            // copied from the existing ornament when one is found.
            OrnamentIconItem newOwnedItem = new OrnamentIconItem(bubbleId, 10000, 0, 0, 0);
            Ornament ornament = OrnamentManager.getManager().getOrnamentById(10000,
                    bubbleId);
            // 如果是发送给自己的特权 就取消掉这个旧的 添加一个新的
            if (receiverId == MasterManager.getMasterId()) {
                if (ornament != null) {
                    newOwnedItem.setBasePrice(ornament.getOriginalPrice());
                }
                // putOrnament runs before revokeOwnedPrivilege, so the getOrnament lookup inside
                // it happens after the new entry is in place.
                OrnamentManager.putOrnament(newOwnedItem);
                // 已拥有特权 删除已保存的特权
                revokeOwnedPrivilege(bubbleId);
            }
            // 不是送给自己的特权就需要 在私聊中发送这个特权内容
            else if (ornament != null) {
                ChatMessage msg = new ChatMessage();
                msg.setMsgType(0);
                OrnamentData data = new OrnamentData(ornament.getType(), ornament.getId(), (int) ornament.getOriginalPrice
                        ());
                msg.setContent(data);
                msg.setSendFlag(0);
                msg.setContentType(26);
                MessageManager.sendMessageAsSelf(receiverId, msg);
            }
            MessageProxy.sendMessage(40300003, bubbleId,
                    10000, receiverId);
        } else {
            // Among failures, only codes 1020017 and 1020063 are forwarded, as 40300004. Any other
            // failure posts nothing.
            if (1020017 == result || 1020063 == result) {
                MessageProxy.sendMessage(40300004, result);
            }
        }

    }

    @Override
    public void onPrivilegeChanged(int result, int bubbleId) {
        // Forwarded unchanged with group key 10000 appended. No local state is touched, whatever
        // the result.
        MessageProxy.sendMessage(40300012, result, bubbleId, 10000);
    }

    /**
     * Removes the stored copy. Then, only if the manager has an icon for the id, it selects that
     * icon and calls notifyChanged on the matching ornament. A missing icon leaves the selection
     * untouched.
     */
    private void revokeOwnedPrivilege(int bubbleId) {
        PrivilegeStore.removePrivilege(bubbleId);
        OrnamentIcon icon = OrnamentManager.getOrnament(10000, bubbleId);
        if (icon != null) {
            OrnamentManager.setSelectedOrnament(icon);
            // 撤销特权后更新一下
            Ornament ornament = OrnamentManager.getManager().getOrnamentById(10000,
                    bubbleId);
            if (ornament != null) {
                ornament.notifyChanged();
            }
        }
    }
}
