/*
 * Shared static store of gift notifications, with a separate ready flag that callers set and read.
 * Adding, removing and clearing lock on the list itself. getGifts returns that same list, so a
 * caller that iterates it can take the same lock.
 */
package home.misc;

import gift.model.GiftNotify;

import java.util.ArrayList;
import java.util.List;

public class GiftCache {

    private static List<GiftNotify> gifts = new ArrayList<>();

    private static boolean ready = false;

    public static void addGift(GiftNotify gift){
        synchronized (gifts) {
            gifts.add(gift);
        }
    }

    /**
     * Removes only the first entry equal to the argument.
     */
    public static void  removeGift(GiftNotify gift){
        synchronized (gifts) {
                gifts.remove(gift);
        }
    }

    /**
     * An index outside the list makes ArrayList throw IndexOutOfBoundsException.
     */
    public static void  removeGiftAt(int index){
        synchronized (gifts) {
                gifts.remove(index);
        }
    }

    public static void clearGifts(){
        synchronized (gifts) {
            gifts.clear();
        }
    }

    public static List<GiftNotify> getGifts() {
        return gifts;
    }

    public static boolean isReady() {
        return ready;
    }

    public static void setReady(boolean ready) {
        GiftCache.ready = ready;
    }
}
