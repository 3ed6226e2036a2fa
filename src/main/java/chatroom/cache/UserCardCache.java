/*
 * Caches gift records by their id for later lookup and removal. Batch adds go through the
 * single-record add, which skips null records and replaces any record already stored under the
 * same id.
 */
package chatroom.cache;

import android.util.SparseArray;

import chatroom.core.model.GiftRecord;

import java.util.List;

/**
 * 礼物列表缓存
 */
public class UserCardCache {

    private static SparseArray<GiftRecord> cards = new SparseArray<>();

    public static void clearCards() {
        cards.clear();
    }

    public static void addCards(List<GiftRecord> cardList) {
        if (cardList != null && !cardList.isEmpty()) {
            for (GiftRecord card : cardList) {
                addCard(card);
            }
        }
    }

    public static void addCard(GiftRecord card) {
        if (card != null) {
            cards.put(card.getId(), card);
        }
    }


    public static void removeCard(int id) {
        cards.remove(id);
    }


    public static GiftRecord getCard(int id) {
        return cards.get(id);
    }

}
