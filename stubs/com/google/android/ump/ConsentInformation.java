// Stand-in for the User Messaging Platform's consent information: every update succeeds, ads may
// be requested, and privacy options are required unless set otherwise.
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {
    private PrivacyOptionsRequirementStatus privacyOptionsRequirementStatus = PrivacyOptionsRequirementStatus.REQUIRED;

    public enum PrivacyOptionsRequirementStatus {
        UNKNOWN, REQUIRED, NOT_REQUIRED
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        // Succeeds at once and never fails, unlike the real SDK, whose update runs asynchronously
        // and may fail.
        successListener.onConsentInfoUpdateSuccess();
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return privacyOptionsRequirementStatus;
    }

    public void setPrivacyOptionsRequirementStatus(PrivacyOptionsRequirementStatus status) {
        privacyOptionsRequirementStatus = status;
    }

    public boolean canRequestAds() {
        return true;
    }
}
