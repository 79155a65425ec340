/*
 * Menu callback that stores the chosen encoding on the editor's search state and shows it in
 * textView1.
 */
package bin.edit;

import android.widget.TextView;

import com.yuewen.mt.R;

import app.apk.ItemMenuCallback;

final class EncodingSelectListener
  implements ItemMenuCallback
{
  final TextEditor editor;
  private final String[] encodings;
  
  EncodingSelectListener(TextEditor editor, String[] encodings)
  {
    this.editor = editor;
    this.encodings = encodings;
  }
  
  @Override
  public final void onItemClick(int position, int which)
  {
    // Asterisks are stripped from the list entry, so an entry such as UTF-8* is stored as UTF-8.
    this.editor.searchState.encoding = this.encodings[position].replace("*", "");
    ((TextView)this.editor.findViewById(R.id.textView1)).setText(this.editor.searchState.encoding);
  }
}
