/*
 * Shows an adaptive banner ad in an activity's container once the consent flow allows ads, and
 * shows or hides the settings button that reopens the privacy options form. The activity
 * constructor runs a chain. loadAdForActivity either hides the container or starts
 * loadUserConsent. Its success callback shows the consent form if needed, records whether privacy
 * options are required, and calls showMyAd only when ads can be requested. The settings
 * constructor reads the static isPrivacyOptionsRequired flag, so it reflects the last consent
 * update in the process, or true if none has finished.
 */
package co.prilevia.secco.commons;

import static co.prilevia.secco.babycalm.Constants.TAG;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import co.prilevia.secco.babycalm.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdUtils {
    private final static String CLASS_NAME = "AdUtils ";
    private final FrameLayout adContainerView;
    private final Activity activity;
    /**
     * This is per instance, so the guard on SDK initialization and the single banner apply to one
     * AdUtils object; a new instance initializes the SDK again.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    // checks whether the app is PRO or no (free)
    private final boolean isPro;
    /**
     * Static and shared by every instance: the consent callback writes it and the settings
     * constructor reads it. The default of true means the privacy button is shown while no consent
     * update has finished yet.
     */
    private static boolean isPrivacyOptionsRequired = true;// default

    /**
     * Activity path: ad loading starts right away, so adContainerView must be non-null here, since
     * loadAdForActivity dereferences it when isPro is true.
     */
    public AdUtils(Activity activity, FrameLayout adContainerView) {
        this.adContainerView = adContainerView;
        this.activity = activity;
        this.isPro = Utils.isProInstalled();
        loadAdForActivity(adContainerView);
    }

    /**
     * Settings path: there is no container, so showMyAd is never reached from here; this path only
     * configures the ads preference.
     */
    public AdUtils(Activity activity, PreferenceFragmentCompat preferenceFragmentCompat) {
        this.adContainerView = null;
        this.activity = activity;
        this.isPro = Utils.isProInstalled();
        preferenceActivityAdsSetting(preferenceFragmentCompat);
    }

    private void preferenceActivityAdsSetting(PreferenceFragmentCompat preferenceFragmentCompat) {
        Log.d(TAG, CLASS_NAME + "preferenceActivityAdsSetting isPrivacyOptionsRequired: " + isPrivacyOptionsRequired + " isPro " + isPro);
        final Preference adsBtnPreference = preferenceFragmentCompat.findPreference(activity.getString(R.string.preference_ads_key));
        // The button is hidden when privacy options aren't required or the app is pro. For
        // example, once a consent update reports NOT_REQUIRED the flag is false, and the category
        // ends up with an empty title and no button. If the category key isn't found, nothing is
        // hidden.
        if (!isPrivacyOptionsRequired || isPro) {
            // HIDE the button
            Log.d(TAG, CLASS_NAME + "preferenceActivityAdsSetting HIDE");
            final PreferenceCategory adCategory = preferenceFragmentCompat.findPreference(activity.getString(R.string.category_ads_key));
            if (adCategory != null) {
                // Clearing the title instead of removing the category leaves an empty category in
                // place.
                adCategory.setTitle("");
                if (adsBtnPreference != null)
                    adCategory.removePreference(adsBtnPreference);
            }
        } else {
            // Set the button onClick
            Log.d(TAG, CLASS_NAME + "preferenceActivityAdsSetting ON CLICK");
            if (adsBtnPreference != null) {
                // Reopens the consent privacy form; form errors are only logged, and returning
                // true marks the click as handled.
                adsBtnPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // show the ads dialog to ask for consent again
                        // Add an error listener.
                        UserMessagingPlatform.showPrivacyOptionsForm(
                                activity, formError -> {
                                    if (formError != null) {
                                        Log.w(TAG, CLASS_NAME + String.format(" %s: %s",
                                                formError.getErrorCode(), formError.getMessage()));
                                    }
                                });

                        return true;
                    }
                });
            }
        }
    }

    private void loadAdForActivity(FrameLayout adContainerView) {
        Log.d(TAG, CLASS_NAME + "loadAdForActivity isPro " + isPro);
        // Pro hides the container. The non-pro branch leaves its visibility unchanged and fills it
        // later from showMyAd.
        if (isPro) {// if I have pro no ads
            adContainerView.setVisibility(View.GONE);
        } else {// NON PRO user - show ads
            loadUserConsent();
        }
    }

    private void loadUserConsent() {
        Log.i(TAG, CLASS_NAME + "loadUserConsent");
        // Default parameters: no debug geography or under-age tag is set.
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .build();

        final ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        // The update runs asynchronously. Ads only follow from its success path, while the failure
        // listener just logs, so a failed update leaves the container empty.
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // The consent information state was updated.
                        // You are now ready to check if a form is available.
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                activity,
                                formError -> {
                                    if (formError != null) {
                                        Log.w(TAG, CLASS_NAME + String.format(" %s: %s",
                                                formError.getErrorCode(), formError.getMessage()));
                                    }
                                    // This is recorded after the form closes or fails, so a
                                    // settings screen built later sees the fresh value.
                                    isPrivacyOptionsRequired = consentInformation.getPrivacyOptionsRequirementStatus() ==
                                            ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
                                    // canRequestAds is checked even when the form reported an
                                    // error, since consent gathered earlier may still allow ads.
                                    if (consentInformation.canRequestAds()) {
                                        showMyAd();
                                    }
                                }
                        );

                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        // Handle the error.
                        Log.w(TAG, CLASS_NAME + String.format(" %s: %s",
                                formError.getErrorCode(), formError.getMessage()));
                    }
                });

    }

    private void showMyAd() {
        Log.d(TAG, CLASS_NAME + "showMyAd " + isMobileAdsInitializeCalled);
        // Make sure the Mobile Ads SDK is initialized only once
        if (this.isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        } else {
            MobileAds.initialize(activity);
        }

        if (adContainerView != null) {
            Log.d(TAG, CLASS_NAME + "showMyAd adView exists");
            // The AdView is added to the container first; its size and request are set before
            // loadAd is called.
            AdView adView = new AdView(activity);
            adView.setAdUnitId(activity.getString(R.string.ADMOB_AD_ID));
            this.adContainerView.addView(adView);

            // set the ADs TEST devices
            List<String> testDeviceIds = new ArrayList<>();
            // Devices listed here receive test ads instead of live ones.
            testDeviceIds.add("FD82953F1AF768A3BE101420209C6851");
            testDeviceIds.add("CCDCB7B0EA9CDBD1663442C92B9AD378");
            testDeviceIds.add("790B01DCB675A63183703E765D98FC64");
            testDeviceIds.add("4DEBE43AE6EACB15094E0CF8C6F651AE");
            testDeviceIds.add("0F1350372F2382A13E1355CF01818A9F");
            testDeviceIds.add("D75108A89729C33517586F25FB95F92F");
            testDeviceIds.add("0643B6E4451AD97CDFBBA1287113F386");
            testDeviceIds.add("DA8658D349AE538C9F463F4229E4D1CF");
            RequestConfiguration requestConfiguration
                    = new RequestConfiguration.Builder()
                    .setTestDeviceIds(testDeviceIds)
                    .build();
            // This applies to the SDK globally and is set before the request is built.
            MobileAds.setRequestConfiguration(requestConfiguration);

            AdRequest adRequest = new AdRequest.Builder().build();
            Log.d(TAG, CLASS_NAME + "showMyAd adRequest.isTestDevice " + adRequest.isTestDevice(activity));
            adView.setAdSize(getAdSize());
            // Start loading the ad in the background.
            adView.loadAd(adRequest);
        } else {
            Log.e(TAG, CLASS_NAME + "showMyAd adView DOES NOT exist");
        }
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp. Example: 1080 px at density 2.625 gives 411.43, which is
        // truncated to 411 dp.
        int adWidth = (int) (widthPixels / density);

        // The SDK picks the adaptive banner height for that width in the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

}
