/*
 * Accepts every preference change by always returning true, so each new value is stored as given.
 */
package bin.edit;

import android.preference.Preference;

final class TextSettingsListener
  implements Preference.OnPreferenceChangeListener
{
  final TextSettings settings;
  
  TextSettingsListener(TextSettings settings)
  {
    this.settings = settings;
  }
  
  public final boolean onPreferenceChange(Preference preference, Object newValue)
  {
    return true;
  }
}
