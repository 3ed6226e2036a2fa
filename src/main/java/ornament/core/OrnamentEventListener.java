/*
 * Handles the server's ornament callbacks by updating OrnamentManager and broadcasting the outcome
 * through MessageProxy. A successful own purchase and a successful selection both make that
 * ornament the selected one. For type 1 they also record it as the current user's request state.
 * Type lists are stored in the manager before their broadcast. A user's ornament list resets and
 * sets that user's request state. Removal replies are forwarded unchanged. Apart from three
 * purchase error codes and removals, a non-zero status does nothing.
 */
package ornament.core;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import java.util.List;

import common.avatar.OrnamentAvatarLoader;
import message.chat.MessageManager;
import message.content.ChatMessage;
import message.content.OrnamentData;

import ornament.model.Ornament;
import ornament.model.OrnamentIcon;
import ornament.model.OrnamentSet;
import ornament.model.fly.OrnamentIconItem;

public class OrnamentEventListener implements OrnamentListener {

    /**
     * 饰品购买回调
     */
    @Override
    public void onPurchased(int status, final int ornamentId, final int type, final int remnant, int buyerId) {
        if (status == 0) {
            OrnamentIconItem self = new OrnamentIconItem(ornamentId, type, 0, 0, 0);
            // Assumes the catalog holds the bought ornament, as its price and fields are read
            // directly in both branches below.
            Ornament ornament = OrnamentManager.getManager().getOrnamentById(type, ornamentId);
            // When the current user bought it, it is stored, worn and its views refreshed; when
            // someone else did, a chat message with the ornament and price is recorded as sent by
            // the current user to that buyer.
            if (buyerId == MasterManager.getMasterId()) {
                self.setUnlockPrice(ornament.getOriginalPrice());
                OrnamentManager.putOrnament(self);

                //选择佩戴
                OrnamentManager.setSelectedOrnament(self);
                OrnamentManager.getManager().getOrnamentById(type, ornamentId).notifyChanged();
                if (type == 1) {
                    OrnamentManager.setRequestState(MasterManager.getMasterId(), ornamentId);
                }
            } else {
                ChatMessage message = new ChatMessage();
                message.setDirection(0);
                message.setContent(new OrnamentData(ornament.getType(), ornament.getId(), (int) ornament.getOriginalPrice()));
                message.setStatus(0);
                message.setType(26);
                MessageManager.sendMessageAsSelf(buyerId, message);
            }
            MessageProxy.sendMessage(40300003, ornamentId, type, buyerId);
        } else if (status == 1020017 || 1020063 == status || 1020055 == status) {
            MessageProxy.sendMessage(40300004, status);
        }
    }

    /**
     * 饰品选择回调
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onSelected(int status, int ornamentId, int type) {
        if (status == 0) {
            // A cached entry must be an OrnamentIconItem; when none exists a new one is built,
            // with the unlock price set only if the catalog has the ornament.
            OrnamentIconItem selected = (OrnamentIconItem) OrnamentManager.getOrnament(type, ornamentId);
            if (selected == null) {
                selected = new OrnamentIconItem(ornamentId, type, 0, 0, 0);
                Ornament ornament = OrnamentManager.getManager().getOrnamentById(type, ornamentId);
                if (ornament != null) {
                    selected.setUnlockPrice(ornament.getOriginalPrice());
                }
            }

            OrnamentManager.setSelectedOrnament(selected);
            if (type == 1) {
                OrnamentManager.setRequestState(MasterManager.getMasterId(), ornamentId);
            }

            OrnamentSet set = OrnamentManager.getManager().getSet(type);
            // If the type has a set whose price entry is a different ornament, the manager's
            // selection for that type is cleared; for example a type-2 set priced by id 7 and a
            // chosen id 9 gives select(2, null). Type 0 never clears.
            if (set != null && type != 0 && set.getPrice() != null && ornamentId != set.getPrice().getId()) {
                OrnamentManager.getManager().select(type, null);
            }

            MessageProxy.sendMessage(40300005, ornamentId, type);
            Ornament changed = OrnamentManager.getManager().getOrnamentById(type, ornamentId);
            if (changed != null) {
                changed.notifyChanged();
            }
        }
    }


    /**
     * 饰品更新回调
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onTypeUpdated(int status, List<OrnamentIcon> items) {
        if (status == 0) {
            OrnamentManager.updateOrnaments(items, false);
            MessageProxy.sendMessage(40300007);
        }
    }


    /**
     * 获取其他人的饰品回调
     */
    @Override
    public void onOrnamentsUpdated(int status, int masterId, List<OrnamentIcon> ornaments) {
        if (status == 0) {
            // Only the current user's list goes into the pending ornaments, but every list is
            // broadcast.
            if (masterId == MasterManager.getMasterId()) {
                OrnamentManager.updatePendingOrnaments(ornaments);
            }

            MessageProxy.sendMessage(40300006, masterId, ornaments);
            // The request state is reset to 0 first, then set from the first type-1 item only,
            // which is also handed to the avatar loader; a list without one leaves it at 0.
            OrnamentManager.setRequestState(masterId, 0);
            String key = "getAvatarOrnament:" + masterId;

            for (OrnamentIcon item : ornaments) {
                if (item.getType() == 1) {
                    OrnamentManager.setRequestState(masterId, item.getId());
                    OrnamentAvatarLoader.deliverOrnamentResult(masterId, item.getId());
                    break;
                }
            }
            MessageProxy.sendMessage(40300008, masterId);
        }
    }

    @Override
    public void onRemoved(int status, int ornamentId, int targetId) {
        MessageProxy.sendMessage(40300012, status, ornamentId, targetId);
    }
}
