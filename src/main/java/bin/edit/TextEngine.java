package bin.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;

/**
 * The text editor's view: an EditText with its own undo/redo history, logical line numbers and the
 * display options of TextStyle.
 */
public class TextEngine extends EditText implements TextWatcher {
	final TextStyle style = new TextStyle();
	/** Each record is {start, removed text, inserted text}. */
	private final ArrayList undoList = new ArrayList(), redoList = new ArrayList();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean undoEnabled = true, applying;
	private String removed;
	private int indentAt = -1;

	public TextEngine(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextChangedListener(this);
	}

	// New text starts a new history; undoList is still null while TextView's constructor runs.
	@Override
	public void setText(CharSequence text, BufferType type) {
		if (undoList != null) {
			undoList.clear();
			redoList.clear();
		}
		applying = true;
		super.setText(text, type);
		applying = false;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		if (!applying && undoEnabled)
			removed = s.subSequence(start, start + count).toString();
	}

	// TextView's own onTextChanged hook has this signature too, so each edit comes twice: record it once.
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (applying)
			return;
		if (undoEnabled && removed != null) {
			undoList.add(new Object[] { start, removed, s.subSequence(start, start + count).toString() });
			redoList.clear();
			removed = null;
		}
		if (style.autoIndent && count == 1 && s.charAt(start) == '\n')
			indentAt = start + 1;
	}

	// A typed newline gets the leading blanks of the line before it.
	public void afterTextChanged(Editable s) {
		if (indentAt < 0)
			return;
		int at = indentAt, b = at - 1, e;
		indentAt = -1;
		while (b > 0 && s.charAt(b - 1) != '\n')
			b--;
		for (e = b; e < at - 1 && (s.charAt(e) == ' ' || s.charAt(e) == '\t'); e++);
		if (e > b) {
			s.insert(at, s.subSequence(b, e).toString());
			setSelection(at + e - b);
		}
	}

	public boolean canUndo() {
		return !undoList.isEmpty();
	}

	public boolean canRedo() {
		return !redoList.isEmpty();
	}

	// Turning undo off also drops the history, whose offsets the coming edits would spoil.
	public void setUndoEnabled(boolean enabled) {
		if (!(undoEnabled = enabled)) {
			undoList.clear();
			redoList.clear();
		}
	}

	/**
	 * 2 undoes the last edit, 15 redoes the last undone one.
	 */
	public void performMenuAction(int action) {
		boolean undo = action == 2;
		ArrayList from = undo ? undoList : redoList;
		if (from.isEmpty())
			return;
		Object[] edit = (Object[]) from.remove(from.size() - 1);
		(undo ? redoList : undoList).add(edit);
		int start = (Integer) edit[0];
		String out = (String) edit[undo ? 2 : 1], in = (String) edit[undo ? 1 : 2];
		applying = true;
		getText().replace(start, start + out.length(), in);
		applying = false;
		setSelection(start + in.length());
	}

	public Editable getEditable() {
		return getText();
	}

	public void select(int start, int end) {
		setSelection(start, end);
	}

	/**
	 * Lines of the file, not wrapped rows.
	 */
	@Override
	public int getLineCount() {
		Editable t = getText();
		int n = 1;
		for (int i = t.length() - 1; i >= 0; i--)
			if (t.charAt(i) == '\n')
				n++;
		return n;
	}

	TextEngine getLineIndex() {
		return this;
	}

	/**
	 * Offset where the 0-based line starts.
	 */
	int getOffset(int line) {
		Editable t = getText();
		int i = 0;
		for (; line > 0 && i < t.length(); i++)
			if (t.charAt(i) == '\n')
				line--;
		return i;
	}

	void applyStyle() {
		setTextSize(style.size);
		setTypeface(style.typeface, (style.bold ? Typeface.BOLD : 0) | (style.italic ? Typeface.ITALIC : 0));
		setPaintFlags(getPaintFlags() & ~(Paint.UNDERLINE_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG)
				| (style.underline ? Paint.UNDERLINE_TEXT_FLAG : 0) | (style.strikethrough ? Paint.STRIKE_THRU_TEXT_FLAG : 0));
		setHorizontallyScrolling(!style.wrap);
		setPadding(style.showLineNumbers ? (int) getPaint().measureText("000000") : 8, getPaddingTop(), getPaddingRight(),
				getPaddingBottom());
	}

	// The caret line is shaded and each file line numbered in the left padding.
	@Override
	protected void onDraw(Canvas c) {
		Layout l = getLayout();
		if (l != null) {
			int top = getExtendedPaddingTop(), x = getScrollX();
			if (style.highlight && getSelectionStart() >= 0) {
				int line = l.getLineForOffset(getSelectionStart());
				paint.setColor(0x200080ff);
				c.drawRect(x, top + l.getLineTop(line), x + getWidth(), top + l.getLineBottom(line), paint);
			}
			if (style.showLineNumbers) {
				CharSequence t = getText();
				paint.setColor(Color.GRAY);
				paint.setTextSize(getTextSize());
				paint.setTypeface(getTypeface());
				int n = 0, p = 0;
				for (int i = l.getLineForVertical(getScrollY()), last = l.getLineForVertical(getScrollY() + getHeight()); i <= last; i++) {
					int s = l.getLineStart(i);
					if (s == 0 || t.charAt(s - 1) == '\n') {
						for (; p < s; p++)
							if (t.charAt(p) == '\n')
								n++;
						c.drawText(String.valueOf(n + 1), x + 2, top + l.getLineBaseline(i), paint);
					}
				}
			}
		}
		super.onDraw(c);
	}
}
