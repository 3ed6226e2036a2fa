package cn.velmeria.common.torvedor.base.manager;

import android.content.ContentValues;

import cn.velmeria.common.torvedor.base.db.DbCommon;
import cn.velmeria.common.torvedor.base.db.TableUserCard;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import org.json.JSONObject;

/**
 * Worker side of user cards: turns the answers to queryUserCard into UserCards, stores them and
 * hands them to the app's receiver (the delegate set at boot).
 */
public class UserCardManager {
    private static Callback<UserCard> sDelegate;

    public static void setDelegate(Callback<UserCard> delegate) {
        sDelegate = delegate;
    }

    /**
     * The answer names the queried user (_beQueryID) and may carry the card's properties
     * (_property, a JSON object with the keys that setProperty writes).
     */
    public static void onQueryUserCard(int result, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int userId = jsonObject.optInt("_beQueryID", jsonObject.optInt("_userID"));
            UserCard card = new UserCard(userId);
            card.setQueryResult(result);
            ContentValues values = new ContentValues();
            String property = jsonObject.optString("_property");
            if (result == 0 && property.startsWith("{")) {
                JSONObject props = new JSONObject(property);
                card.setUserName(props.optString("name"));
                card.setGenderType(props.optInt("gender"));
                card.setSignature(props.optString("signature"));
                card.setBirthday(props.optInt("birthday"));
                card.setBgUrl(props.optString("bg_url"));
                card.setAvatarState(props.optInt("avatar"));
                values.put("user_name", card.getUserName());
                values.put("user_gender", card.getGenderType());
                values.put("user_signature", card.getSignature());
                values.put("user_birthday", card.getBirthday());
                values.put("user_bg_url", card.getBgUrl());
                values.put("user_avatar_state", card.getAvatarState());
            }
            card.setLastRefreshDT(System.currentTimeMillis());
            TableUserCard table = DatabaseManager.getDataTable(DbCommon.class, TableUserCard.class);
            if (table != null) {
                table.updateUserCard(userId, values);
            }
            Callback<UserCard> delegate = sDelegate;
            if (delegate != null) {
                delegate.onCallback(userId, result, card);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The answer to setProperty: its result reaches the editing screens (arg2 the user). */
    public static void onSetProperty(int result, String json) {
        try {
            MessageProxy.sendMessage(40030001, result, new JSONObject(json).optInt("_userID"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
