package common.cache;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.TextView;

import api.cpp.request.UserApi;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.Master;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.config.configfield.ServerConfig;
import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import common.DefaultValues;
import common.config.GradeLevelTable;
import common.settings.AppSettings;
import common.time.TimeFormat;

import invitation.manager.GroupManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Cache of user cards by user id. A card that is not cached is asked from the server
 * (queryUserCard); the answer comes back through {@link ResultCallback}, fills the cache and
 * reaches every callback that waits for that user. Getters never return null: an unknown user
 * gets a placeholder card with only its id, which is not cached.
 */
public class UserCardLoader {
    private static final long TIMEOUT = 10000;

    private static final SparseArray<UserCard> cards = new SparseArray<>();
    private static final SparseArray<List<Callback<UserCard>>> pending = new SparseArray<>();
    private static final SparseArray<Runnable> timeouts = new SparseArray<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /** Set once the master has logged in and his card cache is started. */
    public static boolean masterLoggedIn;

    /** Starts the cache for the logged-in user: the master's card is asked from the server. */
    public static void init() {
        clearCache();
        if (MasterManager.getMasterId() > 0)
            requestUserCard(MasterManager.getMasterId(), null, true, false);
    }

    public static void clearCache() {
        synchronized (cards) {
            cards.clear();
        }
    }

    /** Every cached card is asked again from the server; the cached values stay until then. */
    public static void refreshCache() {
        List<Integer> ids = new ArrayList<>();
        synchronized (cards) {
            for (int i = 0; i < cards.size(); i++)
                ids.add(cards.keyAt(i));
        }
        for (int id : ids)
            requestUserCard(id, null, true, false);
    }

    public static void invalidate(int userId) {
        synchronized (cards) {
            cards.remove(userId);
        }
    }

    public static boolean isCached(int userId) {
        return getCachedCard(userId) != null;
    }

    /** The cached card, or null. */
    public static UserCard getCachedCard(int userId) {
        synchronized (cards) {
            return cards.get(userId);
        }
    }

    public static UserCard getCachedUserCard(int userId, Callback<UserCard> callback) {
        UserCard card = getCachedCard(userId);
        if (card != null && callback != null)
            callback.onCallback(userId, 0, card);
        return card != null ? card : new UserCard(userId);
    }

    /** The cached card or a placeholder; nothing is asked from the server. */
    public static UserCard getUserCard(int userId) {
        UserCard card = getCachedCard(userId);
        return card != null ? card : new UserCard(userId);
    }

    /** The cached card or a placeholder; a user that is not cached is asked from the server. */
    public static UserCard getUserCard(int userId, Callback<UserCard> callback) {
        return requestUserCard(userId, callback, false, false);
    }

    public static UserCard getUserCard(int userId, Callback<UserCard> callback, boolean refresh, boolean force) {
        return requestUserCard(userId, callback, refresh, force);
    }

    public static UserCard getCard(int userId, Callback<UserCard> callback) {
        return getUserCard(userId, callback);
    }

    public static UserCard loadUserCard(int userId, Callback<UserCard> callback) {
        return getUserCard(userId, callback);
    }

    public static UserCard loadUserCard(int userId, Callback<UserCard> callback, boolean refresh, boolean force) {
        return requestUserCard(userId, callback, refresh, force);
    }

    /**
     * Waits for the server's answer (never call it on the UI thread) unless the card is cached and
     * refresh is not set; a timeout gives the cached card or the placeholder.
     */
    public static UserCard loadUserCard(int userId, boolean refresh) {
        final AtomicReference<UserCard> answer = new AtomicReference<>();
        final CountDownLatch latch = new CountDownLatch(userId > 0 ? 1 : 0);
        UserCard card = requestUserCard(userId, new Callback<UserCard>() {
            @Override
            public void onCallback(int id, int result, UserCard data) {
                answer.set(data);
                latch.countDown();
            }

            @Override
            public void onTimeout(int id) {
                latch.countDown();
            }
        }, refresh, false);
        try {
            latch.await(TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return answer.get() != null ? answer.get() : card;
    }

    public static UserCard loadCard(int userId, Callback<UserCard> callback) {
        return getUserCard(userId, callback);
    }

    public static UserCard loadCard(int userId, Callback<UserCard> callback, boolean refresh, boolean force) {
        return requestUserCard(userId, callback, refresh, force);
    }

    public static UserCard load(int userId, boolean refresh) {
        return requestUserCard(userId, null, refresh, false);
    }

    public static UserCard load(int userId, Callback<UserCard> callback) {
        return getUserCard(userId, callback);
    }

    public static UserCard load(int userId, Callback<UserCard> callback, boolean refresh, boolean force) {
        return requestUserCard(userId, callback, refresh, force);
    }

    public static UserCard loadProfile(int userId, Callback<UserCard> callback, boolean refresh, boolean force) {
        return requestUserCard(userId, callback, refresh, force);
    }

    public static UserCard loadUserInfo(int userId, Callback<UserCard> callback) {
        return getUserCard(userId, callback);
    }

    /** Asks the server for the card again; the callback gets the answer. */
    public static UserCard requestUserCard(int userId, Callback<UserCard> callback) {
        return requestUserCard(userId, callback, true, false);
    }

    /**
     * Returns the cached card or a placeholder. A cached card is handed to the callback at once
     * unless refresh is set; otherwise the server is asked, once per user while a question is
     * open (force asks again), and the callback gets the answer or a timeout after 10 s.
     */
    public static UserCard requestUserCard(final int userId, Callback<UserCard> callback, boolean refresh, boolean force) {
        UserCard cached = getCachedCard(userId);
        if (userId <= 0)
            return cached != null ? cached : new UserCard(userId);
        if (cached != null && !refresh) {
            if (callback != null)
                callback.onCallback(userId, 0, cached);
            return cached;
        }
        boolean asked;
        synchronized (pending) {
            List<Callback<UserCard>> waiting = pending.get(userId);
            asked = waiting != null;
            if (waiting == null) {
                waiting = new ArrayList<>();
                pending.put(userId, waiting);
            }
            if (callback != null)
                waiting.add(callback);
        }
        if (!asked || force) {
            UserApi.queryUserCard(userId, 0);
            Runnable timeout = new Runnable() {
                @Override
                public void run() {
                    onTimeout(userId);
                }
            };
            synchronized (pending) {
                Runnable old = timeouts.get(userId);
                if (old != null)
                    handler.removeCallbacks(old);
                timeouts.put(userId, timeout);
                handler.postDelayed(timeout, TIMEOUT);
            }
        }
        return cached != null ? cached : new UserCard(userId);
    }

    /**
     * A card from the server: cached, handed to every callback waiting for that user, and told to
     * the screens (40030002 and 40030039, arg1 the result, arg2 the user). A user the server doesn't
     * answer for keeps his bare card, so the screens reading it on each message don't ask again.
     */
    static void onUserCard(int result, UserCard card) {
        if (card == null)
            return;
        if (result == 0 || getCachedCard(card.getUserId()) == null) {
            synchronized (cards) {
                cards.put(card.getUserId(), card);
            }
        }
        for (Callback<UserCard> callback : takePending(card.getUserId()))
            callback.onCallback(card.getUserId(), result, card);
        MessageProxy.sendMessage(40030002, result, card.getUserId());
        MessageProxy.sendMessage(40030039, result, card.getUserId());
    }

    static void onTimeout(int userId) {
        for (Callback<UserCard> callback : takePending(userId))
            callback.onTimeout(userId);
    }

    private static List<Callback<UserCard>> takePending(int userId) {
        synchronized (pending) {
            List<Callback<UserCard>> waiting = pending.get(userId);
            pending.remove(userId);
            Runnable timeout = timeouts.get(userId);
            timeouts.remove(userId);
            if (timeout != null)
                handler.removeCallbacks(timeout);
            return waiting != null ? waiting : new ArrayList<Callback<UserCard>>();
        }
    }

    // The master's card.

    public static UserCard getMasterCard() {
        return getUserCard(MasterManager.getMasterId());
    }

    public static UserCard getMasterCard(Callback<UserCard> callback) {
        return getUserCard(MasterManager.getMasterId(), callback);
    }

    public static UserCard getSelfCard() {
        return getMasterCard();
    }

    public static UserCard getMyCard() {
        return getMasterCard();
    }

    public static UserCard getCurrentUser() {
        return getMasterCard();
    }

    public static UserCard getCurrentUserCard() {
        return getMasterCard();
    }

    public static UserCard getInstance() {
        return getMasterCard();
    }

    public static UserCard getMasterProfile() {
        return getMasterCard();
    }

    public static UserCard getSelfProfile() {
        return getMasterCard();
    }

    // Names. An unknown name is the empty string.

    public static String getUserName(int userId) {
        String name = getUserCard(userId).getUserName();
        return name != null ? name : "";
    }

    public static String getNickname(int userId) {
        return getUserName(userId);
    }

    public static String getDisplayName(int userId) {
        return getUserName(userId);
    }

    public static String getUserNameById(int userId) {
        return getUserName(userId);
    }

    public static String getCachedUserName(int userId) {
        return getUserName(userId);
    }

    /** The user's name, which the in-app browser hands to its pages. */
    public static String getUserInfo(int userId) {
        return getUserName(userId);
    }

    public static String getUserInfoParam(int userId) {
        return getUserName(userId);
    }

    public static String getUserParam(int userId) {
        return getUserName(userId);
    }

    public static String getUserCardInfo(int userId) {
        return getUserName(userId);
    }

    public static String getBrowserParam(int userId) {
        return getUserName(userId);
    }

    public static String getCardUrl(int userId) {
        return getUserName(userId);
    }

    public static String getToken(int userId) {
        return getUserName(userId);
    }

    public static String getUserToken(int userId) {
        return getUserName(userId);
    }

    public static void showEmojiName(int userId, TextView textView, ParseIOSEmoji.EmojiType type) {
        textView.setText(ParseIOSEmoji.getContainFaceString(textView.getContext(), getUserName(userId), type));
    }

    /** Shows how long ago the time (in seconds) was; with hideUnknown, no time hides the view. */
    public static void showLastLoginTime(TextView textView, long seconds, boolean hideUnknown) {
        if (seconds <= 0 && hideUnknown) {
            textView.setVisibility(android.view.View.GONE);
            return;
        }
        textView.setVisibility(android.view.View.VISIBLE);
        textView.setText(seconds > 0 ? TimeFormat.getLastUpdate().format(seconds * 1000) : "");
    }

    // States.

    public static boolean isOnline(int userId) {
        UserCard card = getCachedCard(userId);
        return card != null && card.isOnline();
    }

    /** A user that the server answered as not found (card type 2). */
    public static boolean isRobot(int userId) {
        UserCard card = getCachedCard(userId);
        return card != null && card.getCardType() == 2;
    }

    /** Users that a search by id does not look up: no id. */
    public static boolean isUnsearchable(int userId) {
        return userId <= 0;
    }

    public static boolean isGuest(int userId) {
        Master master = MasterManager.getMaster();
        return master == null || master.getUserId() != userId || master.getAccountType() == Master.Type.GUEST;
    }

    /** A card with a name, a gender and a birthday. */
    public static boolean isProfileComplete(int userId) {
        UserCard card = getUserCard(userId);
        return !TextUtils.isEmpty(card.getUserName()) && card.getGenderType() != 0 && card.getBirthday() != 0;
    }

    /** The grade below which a user counts as a rookie. */
    public static int getRookieLimit(int userId) {
        return ServerConfig.getInteger(ServerConfig.ROOKIE_LEVEL, DefaultValues.Rookie.LEVEL);
    }

    public static int getUserLevel(int userId) {
        GradeLevelTable table = ConfigTableManager.getConfigTable(GradeLevelTable.class);
        return table == null ? 0 : table.gradeOf(UserHonorCache.getHonor(userId).getOnlineMinutes());
    }

    public static boolean isRookie(int userId) {
        GradeLevelTable table = ConfigTableManager.getConfigTable(GradeLevelTable.class);
        if (table == null)
            return false;
        return table.gradeOf(UserHonorCache.getHonor(userId).getOnlineMinutes()) < getRookieLimit(userId);
    }

    /** The invitation codes that the card holds: none is known on the client. */
    public static List<GroupManager> getCodes(int userId) {
        return new ArrayList<>();
    }

    public static long getLastPasswordFailTime() {
        return AppSettings.getSettings().getLong("last_password_fail_time_" + MasterManager.getMasterId(), 0L);
    }

    public static void setLastPasswordFailTime(long seconds) {
        AppSettings.getSettings().setLong("last_password_fail_time_" + MasterManager.getMasterId(), seconds);
    }
}
