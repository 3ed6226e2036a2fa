package gift.manager.controller;

import api.cpp.request.GiftRequest;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import gift.model.GiftRankItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼物排行(礼物包)控制: requests the gift rank list and keeps the last one received.
 */
public class GiftBagController {
    private final List<GiftRankItem> giftBagList = new ArrayList<>();
    private boolean ready;
    private boolean requesting;

    /**
     * @param force         request again even when a list is already held
     * @param queryGiftWall also query the master's own received gifts
     */
    public void refresh(boolean force, boolean queryGiftWall) {
        synchronized (giftBagList) {
            if ((!force && ready) || requesting) {
                return;
            }
            requesting = true;
        }
        GiftRequest.getUserGiftRank();
        if (queryGiftWall) {
            GiftRequest.queryUserGift(MasterManager.getMasterId());
        }
    }

    /**
     * A failed reply keeps the previous list. The message is posted either way.
     */
    public void updateGiftBag(boolean success, List<GiftRankItem> list) {
        synchronized (giftBagList) {
            requesting = false;
            if (success) {
                giftBagList.clear();
                if (list != null) {
                    giftBagList.addAll(list);
                }
                ready = true;
            }
        }
        MessageProxy.sendEmptyMessage(40150007);
    }

    public List<GiftRankItem> getGiftBagList() {
        synchronized (giftBagList) {
            return new ArrayList<>(giftBagList);
        }
    }

    public boolean isReady() {
        return ready;
    }
}
