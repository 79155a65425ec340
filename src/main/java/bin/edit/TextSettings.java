/*
 * Loads the text editor's settings screen from the text_settings resource and routes changes to
 * one TextSettingsListener built with this activity.
 */
package bin.edit;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.yuewen.mt.R;

/**
 * The text editor's display settings; an open editor follows them through PrefsChangeListener.
 */
public class TextSettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		addPreferencesFromResource(R.xml.text_settings);
		PreferenceScreen screen = getPreferenceScreen();
		TextSettingsListener listener = new TextSettingsListener(this);
		// Only the screen's direct children get the listener; preferences nested inside a category
		// or sub-screen are not reached here.
		for (int i = 0; i < screen.getPreferenceCount(); i++)
			screen.getPreference(i).setOnPreferenceChangeListener(listener);
	}
}
