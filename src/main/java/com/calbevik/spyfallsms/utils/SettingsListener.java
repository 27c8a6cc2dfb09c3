/*
 * Callback that hands a listener the android.preference.Preference clicked for the premium option.
 */
package com.calbevik.spyfallsms.utils;

import android.preference.Preference;

public interface SettingsListener {
    void premiumClicked(Preference preference);
}
