/*
 * Tracks every activity the app creates by listening to lifecycle callbacks, and keeps a static
 * list of records in creation order, each holding a weak reference and the last lifecycle state
 * seen. Each lookup walks the list and removes records whose activity is destroyed, collected or
 * finishing, so the list is pruned lazily during lookups rather than on destroy.
 * finishActivitiesAbove treats the list as a stack and finishes everything created after a given
 * activity. Each resume also runs badge handling, invite-link handling of the clipboard text, and
 * the pop queue. The list has no locking; lifecycle callbacks arrive on the main thread.
 */
package booter;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.velmeria.lmkit.debug.AppLogger;

import common.cache.BadgeManager;
import common.cache.ClipboardHelper;
import common.cache.InviteHelper;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

import task.manager.TaskPopQueue;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Oldest first, since records are appended in onActivityCreated, so a descending iterator
     * yields the most recently created activity first.
     */
    private static LinkedList<ActivityRecord> activityRecords = new LinkedList<>();

    /**
     * The master's online state as last mirrored from the worker.
     */
    private static volatile boolean userOnline = false;

    public static void setUserOnline(boolean online) {
        userOnline = online;
    }

    /**
     * A weak reference means tracking never keeps an activity from being collected; state holds
     * the last lifecycle callback seen for it.
     */
    public static class ActivityRecord {
        WeakReference<Activity> activityRef;
        ActivityState state;

        ActivityRecord(Activity activity) {
            activityRef = new WeakReference<>(activity);
            // Starts at CREATED because records are only built inside onActivityCreated.
            state = ActivityState.CREATED;
        }

        void setState(ActivityState state) {
            this.state = state;
        }

        public boolean isAlive() {
            // Turns false once DESTROYED is set, once the referent is collected, or as soon as the
            // activity is finishing. A finishing activity is therefore pruned by the next lookup
            // even before onDestroy, and its later pause, stop and destroy callbacks find no
            // record.
            return state != ActivityState.DESTROYED && activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing();
        }

        public Activity getActivity() {
            return (activityRef != null) ? activityRef.get() : null;
        }

        /**
         * Returns true only when this call itself asked the activity to finish; an activity that
         * is gone, destroyed or already finishing yields false.
         */
        public boolean finish() {
            Activity activity = getActivity();

            if (activity == null || state == ActivityState.DESTROYED || activity.isFinishing()) {
                return false;
            }

            activity.finish();
            return true;
        }

        public boolean isFor(Activity activity) {
            // Compares against the referent, so a collected referent never matches.
            return activity != null && activity.equals(getActivity());
        }

        public boolean isInstanceOf(Class<? extends Activity> clazz) {
            Activity activity = (activityRef != null) ? activityRef.get() : null;

            // isAssignableFrom also matches subclasses of clazz.
            return (activity != null) && (clazz.isAssignableFrom(activity.getClass()));
        }

        enum ActivityState {
            CREATED,
            STARTED,
            RESUMED,
            PAUSED,
            STOPPED,
            DESTROYED,
        }
    }

    /**
     * Linear scan from the oldest record. Dead records passed before the match are removed;
     * records after the match are not examined. Returns null when the activity is untracked or its
     * record was just pruned.
     */
    public static ActivityRecord findRecord(Activity activity) {
        ActivityRecord record = null;

        Iterator<ActivityRecord> it = activityRecords.iterator();
        while(it.hasNext()) {
            ActivityRecord r = it.next();
            if (!r.isAlive()) {
                it.remove();
                continue;
            }
            if (r.isFor(activity)) {
                record = r;
                break;
            }
        }
        return record;
    }

    /**
     * Same scan as findRecord, returning the oldest live record whose activity is clazz or a
     * subclass.
     */
    public static ActivityRecord findRecordByClass(Class<? extends Activity> clazz) {
        ActivityRecord record = null;

        Iterator<ActivityRecord> it = activityRecords.iterator();
        while(it.hasNext()) {
            ActivityRecord r = it.next();
            if (!r.isAlive()) {
                it.remove();
                continue;
            }
            if (r.isInstanceOf(clazz)) {
                record = r;
                break;
            }
        }
        return record;
    }

    /**
     * Scans from the newest record, so this returns the most recently created live instance of
     * clazz.
     */
    public static ActivityRecord findLastRecordByClass(Class<? extends Activity> clazz) {
        ActivityRecord record = null;

        Iterator<ActivityRecord> it = activityRecords.descendingIterator();
        while(it.hasNext()) {
            ActivityRecord r = it.next();
            if (!r.isAlive()) {
                it.remove();
                continue;
            }
            if (r.isInstanceOf(clazz)) {
                record = r;
                break;
            }
        }
        return record;
    }

    /**
     * First pass checks that the activity has a live record; if not, nothing is finished and false
     * is returned. Second pass walks from the newest record down and finishes each live one until
     * it reaches the activity. Example: list A, B, C, D with B given finishes D, then C, stops at
     * B and leaves A alone.
     */
    public static boolean finishActivitiesAbove(Activity activity) {
        if (activity == null) return false;

        boolean foundActivity = false;
        Iterator<ActivityRecord> forward = activityRecords.iterator();
        while (forward.hasNext()) {
            ActivityRecord r = forward.next();
            if (!r.isAlive()) {
                forward.remove();
                continue;
            }
            if (r.isFor(activity)) {
                foundActivity = true;
                break;
            }
        }
        if (foundActivity) {
            Iterator<ActivityRecord> backward = activityRecords.descendingIterator();
            while(backward.hasNext()) {
                ActivityRecord r = backward.next();
                if (!r.isAlive()) {
                    backward.remove();
                    continue;
                }
                if (r.isFor(activity)) {
                    break;
                }
                // Finished records stay in the list; isAlive then reports them finishing, so the
                // next scan removes them.
                r.finish();
            }
        }
        return foundActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        logLifecycle("onActivityCreated", activity);
        // No duplicate check is needed; each creation callback brings a new activity instance.
        activityRecords.add(new ActivityRecord(activity));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        logLifecycle("onActivityStarted", activity);

        ActivityRecord record = findRecord(activity);
        if (record != null) {
            record.setState(ActivityRecord.ActivityState.STARTED);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        logLifecycle("onActivityResumed", activity);

        ActivityRecord record = findRecord(activity);
        if (record != null) {
            record.setState(ActivityRecord.ActivityState.RESUMED);
        }

        // These run on every resume of any activity, after the state update.
        BadgeManager.onActivityShown(activity);

        InviteHelper.handleLink(activity, ClipboardHelper.getText());

        TaskPopQueue.tryShowPop();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        logLifecycle("onActivityPaused", activity);

        ActivityRecord record = findRecord(activity);
        if (record != null) {
            record.setState(ActivityRecord.ActivityState.PAUSED);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        logLifecycle("onActivityStopped", activity);

        ActivityRecord record = findRecord(activity);
        if (record != null) {
            record.setState(ActivityRecord.ActivityState.STOPPED);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        logLifecycle("onActivityDestroyed", activity);

        ActivityRecord record = findRecord(activity);
        if (record != null) {
            // Only reached for an activity destroyed without finishing, such as on recreation; a
            // finishing activity's record is removed by the lookup above and nothing is set.
            record.setState(ActivityRecord.ActivityState.DESTROYED);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        logLifecycle("onActivitySaveInstanceState", activity);
    }

    private void logLifecycle(String method, Activity activity) {
        // The hash code tells apart instances of the same activity class in the log.
        AppLogger.d(method + ", name:" + activity.getClass().getSimpleName() + "@" + activity.hashCode(), false);
    }
}
