/*
 * Shows the settings screen built from R.xml.preference and keeps the titles of eight
 * quick-response entries and a screen-timer entry equal to their stored text. onCreate looks those
 * entries up and wires two click actions. onResume writes the XML defaults once, sets each title
 * from the stored value and starts listening for changes, which onPause stops. While the screen is
 * visible, onSharedPreferenceChanged updates the title of whichever entry changed. The read-me
 * entry opens an info dialog through showDialog, which the platform builds via onCreateDialog.
 */
package com.mitanor.smartwatch.callhandlingpro.extension;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mitanor.smartwatch.callhandlingpro.R;

/**
 * Main Configuration Entry Point
 */
public class MyPreferenceActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    
    /**
     * Id passed to showDialog and matched in onCreateDialog; other ids get no dialog.
     */
    private static final int DIALOG_READ_ME = 1;

    /**
     * The key used for referencing the checkbox preference.
     */
    public static final String KEY_CHECKBOX_PREFERENCE = "checkbox_preference";

    /**
     * The key used for referencing the list preference.
     */
    public static final String KEY_LIST_PREFERENCE = "list_preference";
    
    /**
     * The key used for referencing the edittext preference.
     */
    public static final String KEY_EDITTEXT_PREFERENCE = "preference_key_quick_response_0";
    
    /**
     * The preference displaying the current edittext value.
     */
    private EditTextPreference mEditTextPreference0;
    /**
     * Fields for quick responses 1 to 7 and the screen timer, filled in onCreate; each title
     * mirrors its stored string.
     */
    private EditTextPreference mEditTextPreference1;
    private EditTextPreference mEditTextPreference2;
    private EditTextPreference mEditTextPreference3;
    private EditTextPreference mEditTextPreference4;
    private EditTextPreference mEditTextPreference5;
    private EditTextPreference mEditTextPreference6;
    private EditTextPreference mEditTextPreference7;
    private EditTextPreference mEditTextPreferenceScreenTimeout;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);   
        
        // Loads the preference hierarchy first; the lookups below return null without it.
        addPreferencesFromResource(R.xml.preference);
        
        // Each key must name an EditTextPreference in the XML, or the cast throws
        // ClassCastException; a missing key leaves the field null and onResume would then throw.
        mEditTextPreference0 = (EditTextPreference) getPreferenceScreen().findPreference(KEY_EDITTEXT_PREFERENCE);
        mEditTextPreference1 = (EditTextPreference) getPreferenceScreen().findPreference("preference_key_quick_response_1");
        mEditTextPreference2 = (EditTextPreference) getPreferenceScreen().findPreference("preference_key_quick_response_2");
        mEditTextPreference3 = (EditTextPreference) getPreferenceScreen().findPreference("preference_key_quick_response_3");
        mEditTextPreference4 = (EditTextPreference) getPreferenceScreen().findPreference("preference_key_quick_response_4");
        mEditTextPreference5 = (EditTextPreference) getPreferenceScreen().findPreference("preference_key_quick_response_5");
        mEditTextPreference6 = (EditTextPreference) getPreferenceScreen().findPreference("preference_key_quick_response_6");
        mEditTextPreference7 = (EditTextPreference) getPreferenceScreen().findPreference("preference_key_quick_response_7");
        mEditTextPreferenceScreenTimeout = (EditTextPreference) getPreferenceScreen().findPreference("preference_key_screen_timer_seconds");
        
        // Both this key and the publisher-apps key must exist in the XML, since the listener is
        // set without a null check.
        Preference preference = this.findPreference(getText(R.string.preference_key_read_me));
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // Returning true marks the click as handled.
                showDialog(DIALOG_READ_ME);
                return true;
            }
        });

        // publisher's apps in the market
        preference = this.findPreference(getText(R.string.preference_key_nixi_com_apps));
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens a market search for the publisher's apps; startActivity throws
                // ActivityNotFoundException if no app handles market: links.
                intent.setData(Uri.parse("market://search?q=pub:ExampleDeveloper"));
                startActivity(intent);
                return true;
            }
        });
        
    }
    
    /**
     * Because titles are set on each resume, values changed while the activity was paused appear
     * on return.
     */
    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
        // readAgain is false, so XML defaults are written only the first time and never overwrite
        // user values; the reads below then find those defaults.
        PreferenceManager.setDefaultValues(this, R.xml.preference, false);

        // If a value is still missing, the string resource default becomes the title. Example: a
        // user who saved "On my way" for response 0 sees that text as its title.
        String quick0 = customSharedPreference.getString(this.getString(R.string.preference_key_quick_response_0), this.getString(R.string.preference_key_quick_response_default_0));
        mEditTextPreference0.setTitle(quick0);
        String quick1 = customSharedPreference.getString(this.getString(R.string.preference_key_quick_response_1), this.getString(R.string.preference_key_quick_response_default_1));
        mEditTextPreference1.setTitle(quick1);
        String quick2 = customSharedPreference.getString(this.getString(R.string.preference_key_quick_response_2), this.getString(R.string.preference_key_quick_response_default_2));
        mEditTextPreference2.setTitle(quick2);
        String quick3 = customSharedPreference.getString(this.getString(R.string.preference_key_quick_response_3), this.getString(R.string.preference_key_quick_response_default_3));
        mEditTextPreference3.setTitle(quick3);
        String quick4 = customSharedPreference.getString(this.getString(R.string.preference_key_quick_response_4), this.getString(R.string.preference_key_quick_response_default_4));
        mEditTextPreference4.setTitle(quick4);
        String quick5 = customSharedPreference.getString(this.getString(R.string.preference_key_quick_response_5), this.getString(R.string.preference_key_quick_response_default_5));
        mEditTextPreference5.setTitle(quick5);
        String quick6 = customSharedPreference.getString(this.getString(R.string.preference_key_quick_response_6), this.getString(R.string.preference_key_quick_response_default_6));
        mEditTextPreference6.setTitle(quick6);
        String quick7 = customSharedPreference.getString(this.getString(R.string.preference_key_quick_response_7), this.getString(R.string.preference_key_quick_response_default_7));
        mEditTextPreference7.setTitle(quick7);
        
        
        // timeout
        String screenTimeOut = customSharedPreference.getString(this.getString(R.string.preference_key_screen_timer_seconds), this.getString(R.string.preference_key_screen_timer_seconds));
        // The timer title shows the stored seconds string exactly as typed.
        this.mEditTextPreferenceScreenTimeout.setTitle(screenTimeOut);
        
        
        // Registered here and removed in onPause, so titles update live only while the screen is
        // in front.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering keeps the store from calling back into a paused activity and balances the
        // registration in onResume.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    
    /**
     * Called once per id, the first time showDialog asks for it; the platform reuses the returned
     * dialog afterwards.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
       Dialog dialog = null;
     	switch(id) {
    	case DIALOG_READ_ME:
    		dialog = createReadMeDialog();
    		break;
    	// Unknown ids are logged and null is returned, so no dialog shows.
    	default:
    		Log.w(MyExtensionService.LOG_TAG, "Not a valid dialog id: "+ id);
    		break;
    	}
    	return dialog;
    }
    
    /**
     * Instanciates a the read me dialog.
     * 
     * @return The dialog.
     */
    private Dialog createReadMeDialog() {
        // Message and title come from string resources; the info icon is the platform's.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.preference_option_read_me_txt)
               .setTitle(R.string.preference_option_read_me)
               .setIcon(android.R.drawable.ic_dialog_info)
               .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            // OK cancels the dialog, which stays cached for the next showDialog call.
            public void onClick(DialogInterface dialog, int id) {
            	dialog.cancel();
            }
        });
        return builder.create();
    }
    
    /**
     * Dispatches on the changed key and copies the new value into that entry's title; a key
     * removed from the store yields an empty title. Keys other than those listed are ignored.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        
        // Checkbox changes need no title update.
        if (key.equals(KEY_CHECKBOX_PREFERENCE)) {
            
        } else if (key.equals(KEY_EDITTEXT_PREFERENCE)) {
            // Example: saving "Call you later" under preference_key_quick_response_0 sets
            // mEditTextPreference0's title to that text at once.
            mEditTextPreference0.setTitle(sharedPreferences.getString(key, ""));
        } else if (key.equals("preference_key_quick_response_1")) {
            // These literal keys must equal the resource keys read in onResume, or resumed and
            // live titles would come from different entries.
            mEditTextPreference1.setTitle(sharedPreferences.getString(key, ""));
        } else if (key.equals("preference_key_quick_response_2")) {
            mEditTextPreference2.setTitle(sharedPreferences.getString(key, ""));
        } else if (key.equals("preference_key_quick_response_3")) {
            mEditTextPreference3.setTitle(sharedPreferences.getString(key, ""));
        } else if (key.equals("preference_key_quick_response_4")) {
            mEditTextPreference4.setTitle(sharedPreferences.getString(key, ""));
        } else if (key.equals("preference_key_quick_response_5")) {
            mEditTextPreference5.setTitle(sharedPreferences.getString(key, ""));
        } else if (key.equals("preference_key_quick_response_6")) {
            mEditTextPreference6.setTitle(sharedPreferences.getString(key, ""));
        } else if (key.equals("preference_key_quick_response_7")) {
            mEditTextPreference7.setTitle(sharedPreferences.getString(key, ""));
        } else if (key.equals("preference_key_screen_timer_seconds")) {
            // The same rule applies to the screen-timer key.
            mEditTextPreferenceScreenTimeout.setTitle(sharedPreferences.getString(key, ""));
        } 
        
        
        
    }
    
}
