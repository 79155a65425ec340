/*
 * Plain holder for the editor's text display options: typeface, size, styles, wrapping,
 * highlighting, indenting and line numbers.
 */
package bin.edit;

import android.graphics.Typeface;

public final class TextStyle {
	boolean autoIndent;
	boolean bold;
	boolean highlight;
	boolean italic;
	boolean showLineNumbers;
	int size;
	boolean strikethrough;
	Typeface typeface;
	boolean underline;
	boolean wrap;
}
