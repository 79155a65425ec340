/*
 * Builds the settings screen in code instead of from XML: two list choices and two checkboxes.
 * Each is stored under its key in the activity's default shared preferences.
 */
package bin.editor;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.yuewen.mt.R;

/**
 * Settings screen; Main reads the keys back in onActivityResult(0).
 */
public class MtPreferences extends PreferenceActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
		// Values are stored as the strings "0" to "2", not as numbers. listsize starts at "1" and
		// maxline at "2".
		screen.addPreference(list("listsize", R.string.pref_listsize, getResources().getStringArray(R.array.listsize_names), new String[]{"0", "1", "2"}, "1"));
		screen.addPreference(list("maxline", R.string.pref_maxline, new String[]{"1", "2", "3"}, new String[]{"1", "2", "3"}, "2"));
		screen.addPreference(check("showhide", R.string.pref_showhide));
		screen.addPreference(check("showzipimage", R.string.pref_showzipimage));
		setPreferenceScreen(screen);
	}

	private ListPreference list(String key, int title, String[] names, String[] values, String value)
	{
		ListPreference p = new ListPreference(this);
		p.setKey(key);
		p.setTitle(title);
		p.setDialogTitle(title);
		p.setEntries(names);
		p.setEntryValues(values);
		p.setDefaultValue(value);
		// "%s" makes the summary show the name of the chosen entry.
		p.setSummary("%s");
		return p;
	}

	private CheckBoxPreference check(String key, int title)
	{
		CheckBoxPreference p = new CheckBoxPreference(this);
		p.setKey(key);
		p.setTitle(title);
		// Both checkboxes start checked until the user changes them.
		p.setDefaultValue(true);
		return p;
	}
}
