/*
 * Reads server config values by key from ConfigFieldManager's in-memory map and converts them,
 * falling back to the caller's default whenever the key is missing or its text will not convert.
 * The constants are the key names callers pass in; no reader checks that a key is one of them.
 * Values are as fresh as the last ConfigFieldManager.init, so reads before the first init see only
 * defaults.
 */
package cn.velmeria.common.torvedor.config.configfield;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Server-side switches and values, read by key with a default. The values are held by
 * ConfigFieldManager.
 */
public class ServerConfig {
    public static final String ROOKIE_LEVEL = "rookie_level";
    public static final String MAGIC_OPEN = "magic_open";
    public static final String DYNAMIC_BG_OPEN = "dynamic_bg_open";
    public static final String WEIXIN_PAY_OPEN = "weixin_pay_open";
    public static final String DRESS_VIP_FREE_GOLE = "dress_vip_free_gole";
    public static final String PAYECO_OPEN = "payeco_open";
    public static final String DISTRIBUTE_GIFT_POSTSCRIPT = "distribute_gift_postscript";
    public static final String COINS_EXPIRE_MONTH = "coins_expire_month";
    public static final String CHAT_ROOM_LIKE_INTERVAL = "chat_room_like_interval";
    public static final String BUY_COINS_LIST = "buy_coins_list";
    public static final String TTL = "ttl";
    public static final String TRADE_REASON_CONFIG_TOKEN = "trade_reason_config_token";
    public static final String TASK_TIME_LIMIT_TEXT_NEW = "task_time_limit_text_new";
    public static final String SHARE_WEIBO_IMG = "share_weibo_img";
    public static final String SERVER_UPDATE_GIFT_URL = "server_update_gift_url";
    public static final String SEARCH_LABLE_TOKEN = "search_lable_token";
    public static final String ROOM_LONG_PRESS_GIFT_LIST = "room_long_press_gift_list";
    public static final String ROOM_IS_USE_SVGA_ANIM = "room_is_use_svga_anim";
    public static final String REGIONS_XML_TOKEN = "regions_xml_token";
    public static final String OFFICIAL_MENU_TOKEN = "official_menu_token";
    public static final String INVITE_FRIEND_TITLE = "invite_friend_title";
    public static final String INVITE_FRIEND_CONTENT = "invite_friend_content";
    public static final String GROUP_VOICE_QUIET_TIME = "group_voice_quiet_time";
    public static final String GROUP_SHARE_TEXT_TITLE = "group_share_text_title";
    public static final String GROUP_SHARE_TEXT_CONTENT = "group_share_text_content";
    public static final String GIFT_PACKS_URL = "gift_packs_url";
    public static final String ENABLE_SHAKE_CHANGE_SEAT = "enable_shake_change_seat";
    public static final String ENABLE_QUICK_LIMIT_FORBID = "enable_quick_limit_forbid";
    public static final String COUNTRYRULES_XML_TOKEN = "countryrules_xml_token";
    public static final String CONFIG_TABLES_XML_TOKEN = "config_tables_xml_token";
    public static final String COINS_DISCOUNT_TOKEN = "coins_discount_token";
    public static final String CHAT_ROOM_THUMB_UP_FLOWER = "chat_room_thumb_up_flower";

    /**
     * Only a missing key gives the default; an empty stored string is returned as is, whereas
     * getInteger would give the default for it.
     */
    public static String getString(String key, String defValue) {
        String value = ConfigFieldManager.getField(key);
        return value == null ? defValue : value;
    }

    /**
     * Surrounding spaces are trimmed, so " 42 " gives 42, while empty text, "4.2" or a number
     * beyond int range gives defValue.
     */
    public static int getInteger(String key, int defValue) {
        String value = ConfigFieldManager.getField(key);
        if (TextUtils.isEmpty(value)) {
            return defValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /**
     * "1" or "true" is open, "0" or "false" is closed; anything else gives the default.
     */
    public static boolean isOpen(String key, boolean defValue) {
        // The value is trimmed and the words compare case-insensitively, so " TRUE " is open,
        // while "yes" or "2" falls back to defValue.
        String value = ConfigFieldManager.getField(key);
        if (value == null) {
            return defValue;
        }
        value = value.trim();
        if ("1".equals(value) || "true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("0".equals(value) || "false".equalsIgnoreCase(value)) {
            return false;
        }
        return defValue;
    }

    /**
     * The gift ids of the thumb-up flowers, a comma-separated list; the default when unset or bad.
     */
    public static List<Integer> getChatRoomThumbUpFlower(String key, List<Integer> defValue) {
        // Blank items are skipped, so "3,,5, " gives [3, 5]; one bad item, as in "3,x", discards
        // the whole list for defValue, and text with no items, such as ",", also gives defValue.
        // Each successful call builds a new list.
        String value = ConfigFieldManager.getField(key);
        if (TextUtils.isEmpty(value)) {
            return defValue;
        }
        List<Integer> ids = new ArrayList<>();
        try {
            for (String id : value.split(",")) {
                if (!TextUtils.isEmpty(id.trim())) {
                    ids.add(Integer.parseInt(id.trim()));
                }
            }
        } catch (NumberFormatException e) {
            return defValue;
        }
        return ids.isEmpty() ? defValue : ids;
    }
}
