// Stand-in for the maker's client of its promotion service, which is not served and not rebuilt here: with no
// promotion service there is never a promotion to show.
package com.calbevik.notificationlib;

import android.content.Context;

public class CloudManager {

    public CloudManager(Context context) {
    }

    public void checkForUpdates(String url) {
    }

    public boolean canShowNotification() {
        return false;
    }

    public void showNotificationIfPossible() {
    }
}
