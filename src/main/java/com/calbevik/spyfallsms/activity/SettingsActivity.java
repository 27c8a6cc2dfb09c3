/*
 * Shows the app's preferences and turns a tap on the premium entry into an in-app purchase of the
 * product "premium". onCreate creates the BillingProcessor before it attaches SettingsFragment.
 * The fragment's click listener casts the hosting activity to SettingsListener and calls
 * premiumClicked, which hands the purchase to bp. The purchase result comes back through
 * onActivityResult, where bp gets the first chance to handle it. A completed purchase of "premium"
 * sets the shared static Constants.isPRO, and onDestroy releases bp.
 */
package com.calbevik.spyfallsms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.calbevik.spyfallsms.R;
import com.calbevik.spyfallsms.utils.Constants;
import com.calbevik.spyfallsms.utils.SettingsListener;

/**
 * Settings: the premium entry starts the purchase of "premium".
 */
public class SettingsActivity extends AppCompatActivity implements SettingsListener, BillingProcessor.IBillingHandler {

    /**
     * Set in onCreate and released in onDestroy; premiumClicked and onActivityResult use it in
     * between.
     */
    BillingProcessor bp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String base64EncodedPublicKey = "YOUR_BASE64_PUBLIC_KEY_PART1";
        base64EncodedPublicKey += "YOUR_BASE64_PUBLIC_KEY_PART2";
        // This activity is also the handler, so the purchase, restore, error and initialisation
        // callbacks arrive in the methods below.
        bp = new BillingProcessor(this, base64EncodedPublicKey, this);

        // The fragment replaces android.R.id.content, the activity's root content view, so no
        // layout file is set.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }

    @Override
    public void premiumClicked(Preference preference) {
        bp.purchase(this, "premium");
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails transactionDetails) {
        // compareToIgnoreCase also accepts "Premium" or "PREMIUM", and any other product id leaves
        // the flag unchanged. Only the static flag is set here; nothing in this class stores it.
        if (productId.compareToIgnoreCase("premium") == 0)
            Constants.isPRO = true;
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int i, Throwable throwable) {
    }

    @Override
    public void onBillingInitialized() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns false for results that are not its own, and those go on to
        // the default handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // The null check covers a destroy that happens before onCreate assigned bp.
        if (bp != null)
            bp.release();

        super.onDestroy();
    }

    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
            // The entry is looked up by its key "premium" in R.xml.preferences; the cast below
            // fails unless the host activity implements SettingsListener.
            findPreference("premium").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    ((SettingsListener) getActivity()).premiumClicked(preference);
                    // Returning true marks the click as handled.
                    return true;
                }
            });
        }
    }
}
