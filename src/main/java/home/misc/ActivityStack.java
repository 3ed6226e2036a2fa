/*
 * Keeps one shared list of activities that callers add to and remove from themselves; nothing here
 * adds or removes on its own.
 */
package home.misc;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {

    private static ActivityStack instance;

    public ActivityStack() {
        activities = new ArrayList<Activity>();
    }

    /**
     * Double-checked locking creates the shared instance once on first use, even if several
     * threads call at the same time.
     */
    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    private List<Activity> activities;

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Returns the live list, not a copy, so changes made through it change the stack.
     */
    public List<Activity> getActivities() {
        return activities;
    }
}
