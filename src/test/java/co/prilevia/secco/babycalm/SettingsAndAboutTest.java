/*
 * Each test starts SoundActivity, clicks a menu item through its shadow, takes the intent the
 * activity started and builds the target activity from it with Robolectric, so the real launch
 * path is used. The consent information object is held by the test class, and its privacy-options
 * status is set back to REQUIRED after each test because one test switches it to NOT_REQUIRED.
 * Preferences written with commit are read by the next activity built.
 */
package co.prilevia.secco.babycalm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * Settings, About and privacy options, each opened from the main screen's menu as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndAboutTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConsentInformation consent = UserMessagingPlatform.getConsentInformation(app);

    @After
    public void consentDefault() {
        // Puts the status back after every test, undoing the NOT_REQUIRED that the privacy test
        // sets.
        consent.setPrivacyOptionsRequirementStatus(ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED);
    }

    private SoundActivity startMain() {
        // setup runs the activity up to resumed and visible; idling the main looper then runs
        // anything posted during start-up before the test looks at the screen.
        SoundActivity activity = Robolectric.buildActivity(SoundActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private PreferenceFragment openSettings(SoundActivity main) {
        // Settings is started for a result, so its intent comes from the for-result queue, and the
        // settings activity is built from it.
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        PreferenceActivity settings = Robolectric.buildActivity(PreferenceActivity.class, intent).setup().get();
        // PreferenceActivity places its fragment in the content view, so that is where it is
        // looked up.
        return (PreferenceFragment) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private AboutActivity openAbout() {
        SoundActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.menu_about);
        // About is started without a result, unlike settings.
        return Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void settingsListTheirPreferencesWithChosenEntriesAsSummary() {
        PreferenceFragment fragment = openSettings(startMain());
        assertNotNull(fragment.findPreference(app.getString(R.string.pref_timer_keep_screen_on_key)));
        assertNotNull(fragment.findPreference(app.getString(R.string.pref_enable_error_logging_key)));
        assertNotNull(fragment.findPreference(app.getString(R.string.preference_ads_key)));
        ListPreference size = fragment.findPreference(app.getString(R.string.pref_interface_elements_size_key));
        ListPreference image = fragment.findPreference(app.getString(R.string.pref_background_image_key));
        // With nothing stored, each list shows the entry of its default value.
        assertEquals("Default", size.getSummary());
        assertEquals("Night", image.getSummary());

        // true means the change was accepted; the summary then shows the entry for value 2.
        assertTrue(image.callChangeListener("2"));
        assertEquals("Waves", image.getSummary());
    }

    @Test
    public void returningFromSettingsRecreatesWithTheNewBackgroundAndTextSize() {
        // The controller is kept because recreation puts the new instance into it, while main
        // still points at the old one.
        ActivityController<SoundActivity> controller = Robolectric.buildActivity(SoundActivity.class).setup();
        SoundActivity main = controller.get();
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // Written while settings is open, as the settings screen would write them, before the
        // result comes back.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_background_image_key), "1")
                .putString(app.getString(R.string.pref_interface_elements_size_key), "5").commit();

        // Even a cancelled result leads to recreation, which runs once the looper idles.
        // Background 1 then shows clouds_big and size 5 the giant timer text.
        shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        SoundActivity recreated = controller.get();
        assertNotSame(main, recreated);
        ImageView background = recreated.findViewById(R.id.ivBackground);
        assertEquals(R.drawable.clouds_big, shadowOf(background.getDrawable()).getCreatedFromResId());
        TextView timer = recreated.findViewById(R.id.totalTimerTextView);
        assertEquals(app.getResources().getDimension(R.dimen.dimension_timer_giant), timer.getTextSize(), 0.01);
    }

    @Test
    public void errorReportingChoiceReachesCrashReportingAtTheNextStart() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_enable_error_logging_key), false).commit();
        // Cleared so that only logs from the application's repeated onCreate are searched.
        ShadowLog.clear();
        ((SoundApplication) app).onCreate();
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream().anyMatch(log -> log.msg.equals("collection enabled: false")));
    }

    @Test
    public void privacyOptionsButtonOpensTheConsentFormOrIsGone() {
        Preference button = openSettings(startMain()).findPreference(app.getString(R.string.preference_ads_key));
        // With REQUIRED status, clicking the button shows the consent form as an alert dialog.
        button.performClick();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());

        // With NOT_REQUIRED, a freshly opened settings screen drops the button and blanks the ads
        // category title.
        consent.setPrivacyOptionsRequirementStatus(ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED);
        PreferenceFragment fragment = openSettings(startMain());
        assertNull(fragment.findPreference(app.getString(R.string.preference_ads_key)));
        PreferenceCategory category = fragment.findPreference(app.getString(R.string.category_ads_key));
        assertEquals("", category.getTitle());
    }

    @Test
    public void aboutTextOpensTheWebsite() {
        AboutActivity about = openAbout();
        TextView text = about.findViewById(R.id.aboutText);
        String shown = text.getText().toString();
        assertTrue(shown.contains(Constants.DEVELOPER));
        assertTrue(shown.contains(Constants.WEBSITE_URL));
        // The text holds the current calendar year as well as the version name.
        assertTrue(shown.contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
        assertTrue(shown.contains(BuildConfig.VERSION_NAME));

        // Without any app for http links the click only toasts; once one is installed, the same
        // click starts a view of the website.
        text.performClick();
        assertEquals(app.getString(R.string.no_browser_application_found), ShadowToast.getTextOfLatestToast());
        InstalledApps.installAppFor(app, Intent.ACTION_VIEW, "http");
        text.performClick();
        assertEquals(Uri.parse(Constants.WEBSITE_URL), shadowOf(about).getNextStartedActivity().getData());
    }

    @Test
    public void privacyLinkOpensThePolicyAndWhiteListInfoTheDialog() {
        // Installed before About is opened, so the privacy link can resolve.
        InstalledApps.installAppFor(app, Intent.ACTION_VIEW, "http");
        AboutActivity about = openAbout();
        about.findViewById(R.id.aboutPrivacyLink).performClick();
        assertEquals(Uri.parse(Constants.PRIVACY_LINK), shadowOf(about).getNextStartedActivity().getData());

        // Even with Long.MAX_VALUE stored under the white-list dialog key, the info link still
        // shows the dialog.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong(app.getString(R.string.pref_show_white_list_dialog_key), Long.MAX_VALUE).commit();
        // Counted beforehand, so the check proves that exactly one new dialog appeared.
        int shown = ShadowDialog.getShownDialogs().size();
        about.findViewById(R.id.aboutWhiteListInfo).performClick();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.white_list_text, app.getString(R.string.app_name)), message.getText().toString());
    }

    @Test
    public void emailOpensAChooserWithTheVersionOrToasts() {
        AboutActivity about = openAbout();
        // No mail app is installed yet, so the menu item only toasts.
        shadowOf(about).clickMenuItem(R.id.menu_email);
        assertEquals(app.getString(R.string.no_email_application_found), ShadowToast.getTextOfLatestToast());

        InstalledApps.installAppFor(app, Intent.ACTION_SENDTO, "mailto");
        shadowOf(about).clickMenuItem(R.id.menu_email);
        // With a mailto handler installed, the email intent is wrapped in a chooser, and its
        // subject carries the version name.
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("mailto", email.getData().getScheme());
        assertEquals(app.getString(R.string.about_email_title, BuildConfig.VERSION_NAME), email.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
