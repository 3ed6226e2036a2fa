/*
 * Fans incoming gift messages out to the registered bulletin views and keeps a history of what
 * each kind has recorded. A gift whose sender id equals the master id goes to the master
 * bulletins, and any other gift goes to the public ones; each registered bulletin of that kind
 * gets its own dispatch. Each dispatch first hops to the main thread, where the bulletin may
 * reject the gift as a duplicate or as one to ignore. It then hops to that kind's background
 * thread, which records the gift in the kind's history map. Each history map is also the lock
 * guarding its kind's bulletin list, so registration, unregistration and fan-out for one kind do
 * not interleave.
 */
package chatroom.core.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.view.ViewGroup;

import chatroom.core.model.GiftInfo;
import chatroom.core.widget.GiftAnimCallback;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;

import gift.model.GiftItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GiftBulletinManager2<T extends ViewGroup & GiftAnimCallback> {

    /**
     * A TreeMap with no comparator, so GiftInfo keys must be comparable. A gift equal to one
     * already stored replaces its GiftItem instead of adding an entry. The map also serves as the
     * lock for publicBulletins.
     */
    private final Map<GiftInfo, GiftItem> publicBulletinHistory = new TreeMap<>();
    /**
     * Same role for gifts sent by the master; its lock also guards masterBulletins.
     */
    private final Map<GiftInfo, GiftItem> masterBulletinHistory = new TreeMap<>();

    private final Handler mainHandler, publicWorkHandler, masterWorkHandler;

    private List<GiftBulletinImp<T>> publicBulletins;
    private List<GiftBulletinImp<T>> masterBulletins;

    private GiftBulletinManager2() {
        mainHandler = new Handler(Looper.getMainLooper());
        // Each kind gets its own started HandlerThread at background priority, and getLooper is
        // called only after start. The public and master work queues therefore drain independently
        // of each other and of the UI thread.
        HandlerThread publicHt = new HandlerThread("public_work_thread", Process.THREAD_PRIORITY_BACKGROUND);
        publicHt.start();
        publicWorkHandler = new Handler(publicHt.getLooper());
        HandlerThread masterHt = new HandlerThread("master_work_thread", Process.THREAD_PRIORITY_BACKGROUND);
        masterHt.start();
        masterWorkHandler = new Handler(masterHt.getLooper());
        masterBulletins = new ArrayList<>();
        publicBulletins = new ArrayList<>();

    }

    /**
     * The holder class is loaded, and the single manager is built, the first time getInstance
     * runs.
     */
    private static class InstanceHolder {
        private static final GiftBulletinManager2 instance = new GiftBulletinManager2<>();
    }

    public static GiftBulletinManager2 getInstance() {
        return InstanceHolder.instance;
    }


    public void addGiftBulletin(GiftInfo giftInfo) {
        AppLogger.d("GiftBulletinManager", "addGiftBulletin: giftMessageBulletinBO  " + giftInfo);
        // Only the bulletins of one kind are notified for a gift. With no bulletin of that kind
        // registered, the gift is neither shown nor recorded.
        if (giftInfo.getSenderId() == MasterManager.getMasterId()) {
            // The lock is held while iterating so that a concurrent register or unregister cannot
            // change the list mid-loop. It is released before any of the posted tasks run.
            synchronized (masterBulletinHistory) {
                if (!masterBulletins.isEmpty()) {
                    for (GiftBulletinImp<T> bulletin : masterBulletins) {
                        dispatchBulletin(masterBulletinHistory, masterWorkHandler, bulletin, giftInfo);
                    }
                }
            }
        } else {
            synchronized (publicBulletinHistory) {
                if (!publicBulletins.isEmpty()) {
                    for (GiftBulletinImp<T> bulletin : publicBulletins) {
                        dispatchBulletin(publicBulletinHistory, publicWorkHandler, bulletin, giftInfo);
                    }
                }
            }
        }
    }

    public void registerBulletinGroups(T publicBulletinGroup
            , T masterBulletinGroup) {
        AppLogger.d("GiftBulletinManager", "registerGroupData: publicBulletinGroup  " + publicBulletinGroup);
        // Pending tasks on all three handlers are dropped, and a history cleared, only while no
        // group (of its kind) is registered, so groups still shown keep their work.
        if (publicBulletins.isEmpty() && masterBulletins.isEmpty()) {
            mainHandler.removeCallbacksAndMessages(null);
            publicWorkHandler.removeCallbacksAndMessages(null);
            masterWorkHandler.removeCallbacksAndMessages(null);
        }

        synchronized (publicBulletinHistory) {
            if (publicBulletins.isEmpty()) publicBulletinHistory.clear();
            // Each call appends a new wrapper, so registering the same group twice gives two
            // entries that each receive every gift.
            GiftBulletinImp<T> publicImp = new GiftBulletinImp<>(publicBulletinGroup, mainHandler
                    , 2, 3000, 2);
            publicBulletins.add(publicImp);
        }

        synchronized (masterBulletinHistory) {
            if (masterBulletins.isEmpty()) masterBulletinHistory.clear();
            GiftBulletinImp<T> masterBulletinImp = new GiftBulletinImp<>(masterBulletinGroup
                    , mainHandler, 1, 3000, 1);
            masterBulletins.add(masterBulletinImp);
        }
    }

    public void unregisterBulletinGroups(T publicBulletinGroup
            , T masterBulletinGroup) {
        AppLogger.d("GiftBulletinManager", "unregister: TAG  GiftBulletinManager");
        synchronized (publicBulletinHistory) {
            Iterator<GiftBulletinImp<T>> publicIterator = publicBulletins.iterator();
            while (publicIterator.hasNext()) {
                GiftBulletinImp<T> bulletin = publicIterator.next();
                // Matches by reference and removes every entry built for this exact group,
                // including repeats. A group that was never registered removes nothing.
                if (bulletin.getBulletinGroup() == publicBulletinGroup) {
                    AppLogger.d("GiftBulletinManager", "unregister: publicBulletin  " + publicBulletinGroup);
                    publicIterator.remove();
                }
            }
        }
        synchronized (masterBulletinHistory) {
            Iterator<GiftBulletinImp<T>> masterIterator = masterBulletins.iterator();
            while (masterIterator.hasNext()) {
                GiftBulletinImp<T> bulletin = masterIterator.next();
                if (bulletin.getBulletinGroup() == masterBulletinGroup) {
                    AppLogger.d("GiftBulletinManager", "unregister: masterBulletinImp  " + masterBulletinGroup);
                    masterIterator.remove();
                }
            }
        }
    }

    private void dispatchBulletin(final Map<GiftInfo, GiftItem> group, final Handler workHandler
            , final GiftBulletinImp<T> bulletin, final GiftInfo giftInfo) {
        // The duplicate and ignore checks run later on the main thread, after addGiftBulletin has
        // returned, and use the bulletin's state at that moment.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bulletin.isDuplicate(giftInfo) || bulletin.shouldIgnore(giftInfo)) {
                    return;
                }
                // Only gifts the bulletin accepted are recorded, and the write happens on the
                // kind's work thread, not the caller's thread.
                workHandler.post(createBulletinTask(group, bulletin, giftInfo));
            }
        });
    }


    private Runnable createBulletinTask(final Map<GiftInfo, GiftItem> group
            , final GiftBulletinImp<T> bulletin, final GiftInfo giftInfo) {
        return new Runnable() {
            @Override
            public void run() {
                // Synchronizes on the same map used as the list lock in addGiftBulletin and in
                // registration, so a history write never overlaps those blocks.
                synchronized (group) {
                    group.put(giftInfo, new GiftItem(giftInfo.getGiftId(), giftInfo.getCount()));
                }
            }
        };
    }


}
