/*
 * Puts one PreferenceFragment into the window's content view when the activity is first created,
 * and leaves it to the fragment manager after that.
 */
package co.prilevia.secco.babycalm;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity holding the settings screen, PreferenceFragment.
 */
public class PreferenceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the fragment manager restores the fragment it already holds, so
        // replacing it again would throw away that restored instance and its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new PreferenceFragment())
                    .commit();
        }
    }
}
