package gift.model;

/**
 * 送礼来源(送礼模块), sent as _giveModule and stored with received gifts.
 */
public enum GiftSource {
    DEFAULT(0),
    FROM_ROOM_USER_AVATAR(1),
    FROM_ROOM_USER_LIST(2),
    FROM_ROOM_FUNCTION_BAR(3),
    FROM_QUICK_MENU(4),
    FROM_MUSIC_ROOM(5),
    FROM_CHAT_GIFT(6),
    FROM_GROUP_VOICE(7),
    FROM_BROWSER(8),
    FROM_CALL(9),
    FROM_PET(10),
    FROM_WEREWOLF(11),
    FROM_THUMB_UP_FLOWER(12),
    FROM_MOMENT_REWARD(13),
    FROM_RANDOM_MATCH_SINGLE(14),
    FROM_TUTOR(15);

    private final int value;

    GiftSource(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static class GiftIds {
        /**
         * 黄金礼物 ids. No gold gift id is known to the app, so the list is empty.
         */
        public static final int[] GOLD_GIFT_IDS = new int[0];
    }
}
