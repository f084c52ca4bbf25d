/*
 * Holds the shared constants. The wakelock tag, service identifier and notification channel all
 * derive from the application id, so changing that id renames them together.
 */
package co.prilevia.secco.babycalm;

import static co.prilevia.secco.babycalm.BuildConfig.APPLICATION_ID;

public class Constants {

    public static final String TAG = "BabyCalm";
    static final String WAKELOCK_TAG = APPLICATION_ID + ":wakelock";
    public static final String SERVICE_IDENTIFIER = APPLICATION_ID + ".SoundService";
    public static final String NOTIFICATION_CHANNEL = APPLICATION_ID;
    public static final int NOTIFICATION_UNIQUE_ID = 762346666;
    public static final boolean FORCE_PRO = false;

    static final String WEBSITE_URL = "http://developer.example";
    public static final String CONTACT_EMAIL = "contact@developer.example";
    /**
     * Built from WEBSITE_URL, so changing the site address also moves the privacy page link.
     */
    public static final String PRIVACY_LINK = WEBSITE_URL + "/policy/baby_calm_privacy_policy.html";
    static final String DEVELOPER = "Example Developer";
}
