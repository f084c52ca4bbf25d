/*
 * Shows the about screen. It first sets up the edge-to-edge layout and the background. It then
 * fills the about text with the developer name, website, current year and app version. Taps open
 * the website, open the privacy page or build a whitelist dialog, and the options menu offers an
 * email action.
 */
package co.prilevia.secco.babycalm;

import static co.prilevia.secco.babycalm.Constants.DEVELOPER;
import static co.prilevia.secco.babycalm.Constants.PRIVACY_LINK;
import static co.prilevia.secco.babycalm.Constants.WEBSITE_URL;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.prilevia.secco.babycalm.dialogs.WhiteListDialog;
import co.prilevia.secco.babycalm.utils.BackgroundUtils;
import co.prilevia.secco.commons.EdgeToEdgeUtils;
import co.prilevia.secco.commons.Utils;

import java.util.Calendar;

/**
 * Activity to show the about information.
 */

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The two edge-to-edge helpers wrap setContentView, so the layout is inflated between
        // them.
        EdgeToEdgeUtils.beforeSetContentView(this);
        setContentView(R.layout.activity_about);
        EdgeToEdgeUtils.afterSetContentView(this);

        BackgroundUtils.setBackground(this, findViewById(R.id.ivBackground));

        TextView aboutText = findViewById(R.id.aboutText);
        String applicationVersion = Utils.getApplicationVersion();
        // The arguments fill the aboutText placeholders in order: developer, website, year and
        // version. The year is read from the device calendar each time the screen is created.
        aboutText.setText(getString(R.string.aboutText,  DEVELOPER, WEBSITE_URL, Calendar.getInstance().get(Calendar.YEAR), applicationVersion));
        aboutText.setOnClickListener(v -> Utils.visitWebpage(this, WEBSITE_URL));

        findViewById(R.id.aboutPrivacyLink).setOnClickListener(v -> Utils.visitWebpage(this, PRIVACY_LINK));

        View aboutWhiteListInfo = findViewById(R.id.aboutWhiteListInfo);
        // Each tap builds a new dialog with the flag true, while SoundActivity builds one with
        // false on startup.
        aboutWhiteListInfo.setOnClickListener(v -> new WhiteListDialog(this, true));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_about, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the email item is handled here. Returning false leaves every item, including the
        // home arrow, to the default menu handling.
        if (item.getItemId() == R.id.menu_email) {
            Utils.sendEmail(this);
        }
        return false;
    }
}
