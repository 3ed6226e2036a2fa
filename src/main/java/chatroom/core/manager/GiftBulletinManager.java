/*
 * Routes incoming gifts to registered bulletin containers and holds the gifts they cannot show
 * yet. One lazily built instance keeps two kinds of bulletin, one for the master's own gifts and
 * one for everyone else's. Each kind has a list of GiftBulletinImp helpers and a wait map that
 * also serves as the lock for that list. Each gift is posted to the main thread, where a helper
 * first tries to refresh a shown view, then to show the gift, and otherwise stores it in the wait
 * map; helpers take stored gifts back through pollGift when a view is dismissed.
 */
package chatroom.core.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.ViewGroup;

import chatroom.core.model.GiftInfo;
import chatroom.core.widget.GiftAnimCallback;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;

import gift.model.GiftItem;

import message.content.GiftMessage2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 礼物通报的控制器。具体帮助类可见其成员{@link GiftBulletinImp}
 * 提供的功能：
 * 1. 分别展示公屏礼物与自己相关的礼物；
 * 2. 限制礼物最大展示上限：公屏最多两个展示，自己相关的礼物最多1个展示；
 * 3. 无法立即展示的礼物放入队列，待已展示的通报消失后再取出展示；
 */
public class GiftBulletinManager<T extends ViewGroup & GiftAnimCallback> {

    /**
     * Wait queues ordered by GiftInfo's natural ordering, as TreeMap requires; each also guards
     * the matching bulletin list below.
     */
    private final Map<GiftInfo, GiftItem> publicGiftMap;
    private final Map<GiftInfo, GiftItem> masterGiftMap;

    private List<GiftBulletinImp<T>> publicBulletins;
    private List<GiftBulletinImp<T>> masterBulletins;

    private final Handler mainHandler;
    private final Handler publicWorkHandler;
    private final Handler masterWorkHandler;

    private static class SingletonHolder {
        /**
         * Created on the first getInstance call, and class initialization makes this happen only
         * once.
         */
        private static final GiftBulletinManager instance = new GiftBulletinManager();
    }

    private GiftBulletinManager() {
        publicGiftMap = new TreeMap<>();
        masterGiftMap = new TreeMap<>();
        mainHandler = new Handler(Looper.getMainLooper());
        // Priority 10 is the Android background thread priority. These threads never touch the
        // views.
        HandlerThread publicThread = new HandlerThread("public_work_thread", 10);
        publicThread.start();
        publicWorkHandler = new Handler(publicThread.getLooper());
        HandlerThread masterThread = new HandlerThread("master_work_thread", 10);
        masterThread.start();
        masterWorkHandler = new Handler(masterThread.getLooper());

        publicBulletins = new ArrayList<>();
        masterBulletins = new ArrayList<>();
    }

    public static GiftBulletinManager getInstance() {
        return SingletonHolder.instance;
    }

    public void addGiftBulletin(GiftInfo giftMessageBulletinBO) {
        AppLogger.d("GiftBulletinManager", "addGiftBulletin: giftMessageBulletinBO  " + giftMessageBulletinBO);
        // Gifts whose getSenderId() equals the master id go to the master bulletins; all others go to the
        // public ones.
        if (giftMessageBulletinBO.getSenderId() == MasterManager.getMasterId()) {
            synchronized (masterGiftMap) {
                // With no container of that kind registered, the gift is dropped rather than
                // queued.
                if (!masterBulletins.isEmpty()) {
                    for (GiftBulletinImp<T> masterBulletin : masterBulletins)
                        postGift(masterGiftMap, masterWorkHandler, masterBulletin, giftMessageBulletinBO);
                }
            }
        } else {
            synchronized (publicGiftMap) {
                if (!publicBulletins.isEmpty()) {
                    for (GiftBulletinImp<T> publicBulletin : publicBulletins)
                        postGift(publicGiftMap, publicWorkHandler, publicBulletin, giftMessageBulletinBO);
                }
            }
        }
    }

    /**
     * Each call adds one helper per kind, even for a container that is already registered.
     */
    public void registerGroups(T publicBulletinGroup, T masterBulletinGroup) {
        AppLogger.d("GiftBulletinManager", "registerGroupData: publicBulletinGroup  " + publicBulletinGroup);
        // Clears every pending task on all three handlers only while no container is registered,
        // and empties a wait queue only while no container of its kind is registered.
        if (publicBulletins.isEmpty() && masterBulletins.isEmpty()) {
            mainHandler.removeCallbacksAndMessages(null);
            publicWorkHandler.removeCallbacksAndMessages(null);
            masterWorkHandler.removeCallbacksAndMessages(null);
        }

        synchronized (publicGiftMap) {
            if (publicBulletins.isEmpty()) publicGiftMap.clear();
            // Public helpers show up to 2 views for 3000 ms with type 2, and the master helper
            // below shows 1 with type 1, matching how pollGift picks a queue.
            publicBulletins.add(new GiftBulletinImp<>(publicBulletinGroup, mainHandler, 2, 3000, 2));
        }
        synchronized (masterGiftMap) {
            if (masterBulletins.isEmpty()) masterGiftMap.clear();
            masterBulletins.add(new GiftBulletinImp<>(masterBulletinGroup, mainHandler, 1, 3000, 1));
        }
    }

    public void unregisterGroups(T publicBulletinGroup, T masterBulletinGroup) {
        AppLogger.d("GiftBulletinManager", "unregister: TAG " + " GiftBulletinManager");
        synchronized (publicGiftMap) {
            Iterator<GiftBulletinImp<T>> iterator = publicBulletins.iterator();
            while (iterator.hasNext()) {
                GiftBulletinImp<T> publicBulletinImp = iterator.next();
                // Matches by identity, so only helpers built for this exact container are removed;
                // gift runnables already posted for them still run.
                if (publicBulletinImp.getContainer() == publicBulletinGroup) {
                    AppLogger.d("GiftBulletinManager", "unregister: publicBulletin  " + publicBulletinGroup);
                    iterator.remove();
                }
            }
        }
        synchronized (masterGiftMap) {
            Iterator<GiftBulletinImp<T>> iterator = masterBulletins.iterator();
            while (iterator.hasNext()) {
                GiftBulletinImp<T> masterBulletinImp = iterator.next();
                if (masterBulletinImp.getContainer() == masterBulletinGroup) {
                    AppLogger.d("GiftBulletinManager", "unregister: masterBulletinImp  " + masterBulletinGroup);
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 从待展示队列中取出一个礼物。
     */
    public GiftInfo pollGift(int type) {
        // Type 1 reads the master queue, and every other value reads the public one.
        if (type == 1) {
            synchronized (masterGiftMap) {
                return pollFirstGift(masterGiftMap);
            }
        }
        synchronized (publicGiftMap) {
            return pollFirstGift(publicGiftMap);
        }
    }

    private GiftInfo pollFirstGift(Map<GiftInfo, GiftItem> queue) {
        GiftInfo giftMessageInfo = null;
        Iterator<Map.Entry<GiftInfo, GiftItem>> iterator = queue.entrySet().iterator();
        // Takes the lowest key; an empty queue yields null.
        if (iterator.hasNext()) {
            Map.Entry<GiftInfo, GiftItem> entry = iterator.next();
            giftMessageInfo = entry.getKey();
            giftMessageInfo.setCount(entry.getValue().getCount());
            GiftMessage2 giftMessage2 = giftMessageInfo.getGiftMessage();
            // Multiplies the message's own count by the stored count: a message count of 5 with 3
            // stored gives 15. The GiftInfo is changed in place.
            giftMessage2.setGiftCount(giftMessage2.getGiftCount() * giftMessageInfo.getCount());
            iterator.remove();
        }
        return giftMessageInfo;
    }

    private void postGift(Map<GiftInfo, GiftItem> data, Handler workHandler, GiftBulletinImp<T> bulletin, GiftInfo messageInfoData) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread because the helpers touch views, and a refresh comes
                // first so a repeat of a shown gift extends that view instead of taking a new
                // slot.
                if (bulletin.refreshGiftCount(messageInfoData)) return;
                if (bulletin.showGift(messageInfoData)) {
                    return;
                }
                // Runs the put task inline on the main thread, under the map's lock.
                createPutTask(data, bulletin, messageInfoData).run();
            }
        });
    }

    private Runnable createPutTask(Map<GiftInfo, GiftItem> data, GiftBulletinImp<T> bulletin, GiftInfo messageInfoData) {
        return new Runnable() {
            @Override
            public void run() {
                synchronized (data) {
                    // The item is built from the gift's getGiftId() and getCount() values at the time it is
                    // queued.
                    data.put(messageInfoData, new GiftItem(messageInfoData.getGiftId(), messageInfoData.getCount()));
                }
            }
        };
    }

}
