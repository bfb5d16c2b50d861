/*
 * Holds the server Setting fetched through ApiClient and uses it to decide whether to show
 * UpdateDialog. fetchSetting and checkForUpdate both store the result and then run the queued
 * listeners. showUpdateIfNeeded acts at once when a setting is already held, and otherwise queues
 * a listener that repeats the check after a successful fetch. checkForUpdate also reports to its
 * activity by showing the dialog, an up-to-date message, or the error.
 */
package cn.galmevex.bbs.app.data.settings;

import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.app.ui.dialog.UpdateDialog;
import cn.galmevex.bbs.net.ApiClient;
import cn.galmevex.bbs.net.model.Setting;
import cn.galmevex.bbs.net.response.ApiException;
import cn.galmevex.bbs.net.response.BYRResult;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class SettingManager {

    private static SettingManager instance;

    private Setting setting;

    /**
     * Listeners are one-shot: notifyListeners runs them and then clears the list.
     */
    private List<SettingListener> listeners = new LinkedList<>();

    public interface SettingListener {
        void onGetSetting(Setting setting);
    }

    private SettingManager() {
    }

    public static SettingManager getInstance() {
        if (instance == null) {
            instance = new SettingManager();
        }
        return instance;
    }

    /**
     * Ignores the passed setting and calls showUpdateIfNeeded again, which now finds the stored
     * field set and shows the dialog only if needed.
     */
    private void onSettingReady(WeakReference<BaseActivity> activityRef, Setting setting) {
        showUpdateIfNeeded(activityRef);
    }

    /**
     * Does nothing while no setting is held, so queued listeners wait for the next successful
     * fetch. Each listener reaches showUpdateIfNeeded with the setting already set, so none of
     * them adds to the list during the loop.
     */
    private void notifyListeners() {
        if (setting == null)
            return;
        for (SettingListener listener : listeners) {
            listener.onGetSetting(setting);
        }
        listeners.clear();
    }

    /**
     * Always fetches anew, even when a setting is already held. On failure, only a non-null
     * activity is told about it.
     */
    public void checkForUpdate(final BaseActivity activity) {
        ApiClient.enqueue(ApiClient.settingService().getSetting(), new ApiClient.ApiCallback() {
            @Override
            public void onFailure(ApiException e) {
                if (activity != null) {
                    activity.hideLoading();
                    activity.showError(e);
                }
            }

            @Override
            public void onSuccess(BYRResult body) {
                setting = body.parseFirst(Setting.class);
                notifyListeners();
                if (activity != null) {
                    activity.hideLoading();
                    // Uses the same threshold as showUpdateIfNeeded: an update is offered only
                    // when the server's appVersionCode is above 701.
                    if (setting.appVersionCode > 701) {
                        new UpdateDialog(activity)
                                .setSetting(setting)
                                .show();
                    } else {
                        activity.showMessage("当前已经是最新版本！");
                    }
                }
            }
        });
    }

    /**
     * The weak reference keeps a queued listener from holding the activity. If the activity is
     * gone when the setting arrives, nothing is shown.
     */
    public void showUpdateIfNeeded(WeakReference<BaseActivity> activityRef) {
        if (setting != null) {
            final BaseActivity activity = activityRef.get();
            if (setting.appVersionCode > 701
                    && activity != null) {
                new UpdateDialog(activity)
                        .setSetting(setting)
                        .show();
            }
        } else {
            // Deferred until the setting has been fetched
            listeners.add((s) -> {
                onSettingReady(activityRef, s);
            });
        }
    }

    /**
     * Stores the setting and runs the listeners without touching any activity.
     */
    public void fetchSetting() {
        ApiClient.enqueue(ApiClient.settingService().getSetting(), new ApiClient.ApiSimpleCallback() {
            @Override
            public void onSuccess(BYRResult body) {
                setting = body.parseFirst(Setting.class);
                notifyListeners();
            }
        });
    }

}
