/*
 * Keeps a static list of activities, adding each when the lifecycle callback reports its creation
 * and removing it on destruction; both changes lock on the class because the list is shared.
 */
package cn.galmevex.bbs.common.lifecycle;

import android.app.Activity;
import android.os.Bundle;

import java.util.LinkedList;

public class ActivityTracker extends ActivityCallbacks {
    private static final LinkedList<Activity> activities = new LinkedList<>();

    @Override
    public void onActivityCreated(Activity activity, Bundle state) {
        synchronized (ActivityTracker.class) {
            activities.add(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (ActivityTracker.class) {
            activities.remove(activity);
        }
    }
}
