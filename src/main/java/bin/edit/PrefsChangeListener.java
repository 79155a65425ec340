/*
 * Reapplies the editor's settings whenever any shared preference changes, whichever key it was.
 */
package bin.edit;

import android.content.SharedPreferences;

final class PrefsChangeListener
  implements SharedPreferences.OnSharedPreferenceChangeListener
{
  final TextEditor editor;
  
  PrefsChangeListener(TextEditor editor)
  {
    this.editor = editor;
  }
  
  public final void onSharedPreferenceChanged(SharedPreferences preferences, String key)
  {
    TextEditor.applySettings(this.editor);
  }
}
