/*
 * An Activity that loads a text file through FileOpenTask, shows it in a TextEngine, and saves it
 * through FileSaveTask with the encoding and line ending kept in searchState. onFileOpened stores
 * the loaded content and caret offset and posts ApplyTextRunnable to the engine. finishLoad resets
 * pendingText, the modified flag and the caret. The first text change sets modified, and a load or
 * a good save (run) clears it. That flag drives the "*" in the title, the back-key save prompt and
 * the reopen confirmation. Searches compile query into a Pattern and run it through SearchHost,
 * which hands the hits to AdjacentMatchAction or ReplaceAllAction.
 */
package bin.edit;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.yuewen.mt.R;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import app.apk.ChoiceDialog;
import app.apk.ConfirmDialog;
import app.apk.LayoutDialog;
import bin.edit.text.FileChangeNotifier;
import bin.edit.text.TextContent;

/**
 * The plain text editor. The file comes as the Intent's data (a file or content Uri); an int extra
 * "line" (1-based) puts the caret on that line.
 */
public class TextEditor extends Activity implements FileOpenListener, View.OnClickListener, TextWatcher, Runnable {
	/**
	 * In the encoding menu the current encoding is listed first with a "*", and its entry here is
	 * skipped by a case-insensitive compare.
	 */
	private static final String[] ENCODINGS = { "UTF-8", "GBK", "GB18030", "BIG5", "UTF-16LE", "UTF-16BE", "ISO-8859-1",
			"WINDOWS-1252", "SHIFT_JIS", "EUC-KR" };
	/**
	 * Indexed by searchState.lineEnding. The order matches the LF, CRLF, CR labels of the
	 * line-ending menu, so the position picked there maps straight to these characters.
	 */
	private static final String[] LINE_ENDINGS = { "\n", "\r\n", "\r" };
	/**
	 * The text_font preference is an index into this array: 0 is monospace, 1 sans serif and 2
	 * serif.
	 */
	private static final Typeface[] FONTS = { Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF };

	TextEngine engine;
	/**
	 * Holds loaded content between onFileOpened and finishLoad, which sets it back to null.
	 */
	TextContent pendingText;
	String query = "", replacement = "";
	/** Also holds the encoding and the line ending. */
	SearchState searchState = new SearchState(this);
	ViewGroup undoButton, redoButton;
	View findButton, nextButton, prevButton;
	/**
	 * null means no search has run yet for the current query and options, so next and previous
	 * start one.
	 */
	ArrayList matches;
	/**
	 * While replacing is true, afterTextChanged sets modified but leaves the title alone.
	 */
	boolean searchForward = true, replacing;
	private String path;
	/**
	 * A negative value leaves the caret where it is. Any other value is clamped to the text length
	 * by finishLoad.
	 */
	private int jumpOffset;
	private boolean modified, exiting;
	private SearchHost search;
	private LayoutDialog findDialog;
	private SharedPreferences prefs;
	// Kept here: SharedPreferences holds its listeners weakly.
	private PrefsChangeListener prefsListener;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.text_editor);
		engine = (TextEngine) findViewById(R.id.editText1);
		undoButton = (ViewGroup) findViewById(R.id.undo);
		redoButton = (ViewGroup) findViewById(R.id.redo);
		findButton = findViewById(R.id.search);
		nextButton = findViewById(R.id.next);
		prevButton = findViewById(R.id.last);
		ToolbarClickListener toolbar = new ToolbarClickListener(this);
		undoButton.setOnClickListener(toolbar);
		redoButton.setOnClickListener(toolbar);
		findButton.setOnClickListener(toolbar);
		nextButton.setOnClickListener(this);
		prevButton.setOnClickListener(this);
		engine.addTextChangedListener(new EditorTextWatcher(this));
		engine.addTextChangedListener(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(prefsListener = new PrefsChangeListener(this));
		applySettings(this);
		// null asks FileOpenTask to detect the encoding.
		open(null);
	}

	/**
	 * Reads the file in the background; encoding null means detect it.
	 */
	void open(String encoding) {
		Uri uri = getIntent().getData();
		// With no "line" extra the line defaults to 0.
		FileOpenTask task = new FileOpenTask(this, this, getIntent().getIntExtra("line", 0));
		task.encoding = encoding;
		// A content Uri is passed as its full string, and any other Uri as its path. The Intent
		// must carry data.
		task.execute(new String[] { "content".equals(uri.getScheme()) ? uri.toString() : uri.getPath() });
	}

	public void onFileOpened(TextContent content, String path, String encoding, int lineEnding, int jumpOffset) {
		// null content means the read failed. If a file is already shown, it stays as it is.
		if (content == null) {
			// Nothing to show when even the first read failed.
			if (this.path == null)
				finish();
			return;
		}
		// The path is registered with FileChangeNotifier here and unregistered in onDestroy.
		// onResume asks it with take.
		if (path != null)
			FileChangeNotifier.watch(path, true);
		// path can be null, and save then refuses with the save_f toast.
		this.path = path;
		pendingText = content;
		searchState.encoding = encoding;
		searchState.lineEnding = lineEnding;
		this.jumpOffset = jumpOffset;
		// Posted so the text is applied from the engine's message queue.
		engine.post(new ApplyTextRunnable(this));
	}

	/**
	 * Ends a load: unmodified, caret on the asked line, encoding shown.
	 */
	static void finishLoad(TextEditor editor) {
		editor.pendingText = null;
		editor.modified = false;
		// For example, a jumpOffset of 500 in a 300-character text puts the caret at 300.
		if (editor.jumpOffset >= 0)
			editor.engine.setSelection(Math.min(editor.jumpOffset, editor.engine.length()));
		((TextView) editor.findViewById(R.id.textView1)).setText(editor.searchState.encoding);
	}

	/**
	 * Reads the text settings into the engine's TextStyle.
	 */
	static void applySettings(TextEditor editor) {
		SharedPreferences p = editor.prefs;
		TextStyle s = editor.engine.style;
		// Stored as a string preference, so it is parsed here. A non-numeric value throws
		// NumberFormatException.
		s.size = Integer.parseInt(p.getString("text_size", "14"));
		s.typeface = FONTS[Integer.parseInt(p.getString("text_font", "0"))];
		s.bold = p.getBoolean("text_bold", false);
		s.italic = p.getBoolean("text_italic", false);
		s.underline = p.getBoolean("text_underline", false);
		s.strikethrough = p.getBoolean("text_strike", false);
		s.wrap = p.getBoolean("text_wrap", true);
		s.showLineNumbers = p.getBoolean("text_lines", true);
		s.highlight = p.getBoolean("text_highlight", true);
		s.autoIndent = p.getBoolean("text_indent", true);
		// Called once, after every style field is set.
		editor.engine.applyStyle();
	}

	void refreshState() {
		// An unsaved file shows as "*name", for example "*notes.txt".
		setTitle((modified ? "*" : "") + getIntent().getData().getLastPathSegment());
		// Next and previous stay disabled while there is no query.
		nextButton.setEnabled(query.length() != 0);
		prevButton.setEnabled(query.length() != 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Changed or deleted meanwhile by the file manager.
		if (path != null && FileChangeNotifier.take(path)) {
			// If the file still exists it is reloaded, which asks first when there are edits. If
			// it is gone, the text is marked modified so the title gets a "*" and the back key
			// asks to save.
			if (new File(path).exists())
				reopen();
			else {
				modified = true;
				refreshState();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered before the Activity goes. prefsListener is kept in a field because
		// SharedPreferences holds its listeners weakly.
		prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
		if (path != null)
			FileChangeNotifier.watch(path, false);
		super.onDestroy();
	}

	void reopen() {
		// Unsaved edits need confirming. EditorTask with exit false reopens the file in the
		// current encoding.
		if (modified)
			new ConfirmDialog(this).show(getString(R.string.prompt),
					String.format(getString(R.string.reopen_ask), getIntent().getData().getLastPathSegment()),
					new EditorTask(this, false));
		else
			open(searchState.encoding);
	}

	/**
	 * Writes the text with the chosen encoding and line ending; exit finishes after a good save.
	 */
	void save(boolean exit) {
		if (path == null) {
			Toast.makeText(this, R.string.save_f, Toast.LENGTH_SHORT).show();
			return;
		}
		// run reads this flag after a good save to decide whether to finish.
		exiting = exit;
		// The lineEnding index is turned into the actual characters here, for example 1 gives
		// "\r\n".
		new FileSaveTask(this, this).execute(new CharSequence[] { path, searchState.encoding,
				LINE_ENDINGS[searchState.lineEnding], engine.getText() });
	}

	// After a good save.
	public void run() {
		modified = false;
		refreshState();
		if (exiting)
			finish();
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	// Replace all refreshes once at its end.
	public void afterTextChanged(Editable s) {
		// Only the first change after a load or a save refreshes the title. Later edits find
		// modified already set.
		if (!modified) {
			modified = true;
			if (!replacing)
				refreshState();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with unsaved edits shows a save or don't-save prompt and consumes the key. Without
		// edits, back behaves normally.
		if (keyCode == KeyEvent.KEYCODE_BACK && modified) {
			new ConfirmDialog(this).show(getString(R.string.prompt), getString(R.string.is_save), R.string.save,
					R.string.nosvae, new EditorTask(this, true));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		int[] items = { R.string.save, R.string.goto_line, R.string.encoding, R.string.line_ending, R.string.reopen,
				R.string.text_settings };
		// Each item's id and title are the same string resource, so onOptionsItemSelected switches
		// on string ids.
		for (int id : items)
			menu.add(0, id, 0, id);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.string.save:
			save(false);
			break;
		case R.string.goto_line:
			LayoutDialog dialog = new LayoutDialog(this, R.layout.list_string_editor);
			((TextView) dialog.findViewById(R.id.title)).setText(R.string.goto_line);
			EditText input = (EditText) dialog.findViewById(R.id.editText1);
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			GotoLineClickListener listener = new GotoLineClickListener(this, input, dialog);
			dialog.findViewById(R.id.ok).setOnClickListener(listener);
			dialog.findViewById(R.id.cancel).setOnClickListener(listener);
			dialog.show();
			break;
		case R.string.encoding:
			ArrayList<String> names = new ArrayList<String>();
			// For example, when the current encoding is "GBK" the list reads "*GBK", "UTF-8",
			// "GB18030", and so on.
			names.add("*" + searchState.encoding);
			for (String name : ENCODINGS)
				if (!name.equalsIgnoreCase(searchState.encoding))
					names.add(name);
			String[] encodings = names.toArray(new String[0]);
			ChoiceDialog encodingDialog = new ChoiceDialog(this);
			encodingDialog.setTitle(R.string.encoding);
			encodingDialog.setItems(encodings);
			encodingDialog.setCallback(new EncodingSelectListener(this, encodings));
			encodingDialog.show();
			break;
		case R.string.line_ending:
			String[] endings = { "LF", "CRLF", "CR" };
			// Marks the current ending. With lineEnding 1 the labels are LF, *CRLF, CR.
			endings[searchState.lineEnding] = "*" + endings[searchState.lineEnding];
			ChoiceDialog endingDialog = new ChoiceDialog(this);
			endingDialog.setTitle(R.string.line_ending);
			endingDialog.setItems(endings);
			endingDialog.setCallback(new LineEndingSelectListener(this));
			endingDialog.show();
			break;
		case R.string.reopen:
			reopen();
			break;
		case R.string.text_settings:
			startActivity(new Intent(this, TextSettings.class));
		}
		return true;
	}

	void showFindDialog() {
		findDialog = new LayoutDialog(this, R.layout.text_find);
		((EditText) findDialog.findViewById(R.id.editText1)).setText(query);
		((EditText) findDialog.findViewById(R.id.editText2)).setText(replacement);
		((CheckBox) findDialog.findViewById(R.id.checkBox1)).setChecked(searchState.caseSensitive);
		((CheckBox) findDialog.findViewById(R.id.checkBox2)).setChecked(searchState.regex);
		int[] buttons = { R.id.ok, R.id.replace, R.id.replaceAll, R.id.cancel };
		for (int id : buttons)
			findDialog.findViewById(id).setOnClickListener(this);
		findDialog.show();
	}

	private Pattern pattern() {
		// A plain query is quoted so that it matches literally. Case-insensitive searches add
		// UNICODE_CASE so that non-ASCII letters fold too.
		return Pattern.compile(searchState.regex ? query : Pattern.quote(query),
				searchState.caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
	}

	private void search(MatchHandler handler) {
		// Nothing starts for an empty query or while a search is running. toString takes an
		// immutable snapshot, so edits made during the search do not change its text.
		if (query.length() != 0 && (search == null || !search.running))
			search = new SearchHost(this, engine.getText().toString(), pattern(), handler);
	}

	/**
	 * Find next / previous on the toolbar, and the buttons of the find dialog.
	 */
	public void onClick(View v) {
		if (v == nextButton || v == prevButton) {
			searchForward = v == nextButton;
			// Cached matches are reused until the find dialog is applied again.
			if (matches == null)
				search(new AdjacentMatchAction(this));
			else
				new AdjacentMatchAction(this).perform();
			return;
		}
		int id = v.getId();
		if (id != R.id.cancel) {
			// OK, Replace and Replace all all take the dialog's fields; only Cancel leaves them as
			// they were.
			query = ((EditText) findDialog.findViewById(R.id.editText1)).getText().toString();
			replacement = ((EditText) findDialog.findViewById(R.id.editText2)).getText().toString();
			searchState.caseSensitive = ((CheckBox) findDialog.findViewById(R.id.checkBox1)).isChecked();
			searchState.regex = ((CheckBox) findDialog.findViewById(R.id.checkBox2)).isChecked();
			// The query or the options may have changed, so the old hits are dropped.
			matches = null;
			try {
				// Compiled only to check the syntax. On error the toast shows and the return skips
				// the dismiss, so the dialog stays open for correction.
				pattern();
			} catch (PatternSyntaxException e) {
				Toast.makeText(this, e.getDescription(), Toast.LENGTH_SHORT).show();
				return;
			}
			// Enables next and previous for the new query and refreshes the title.
			refreshState();
			if (id == R.id.replaceAll)
				search(new ReplaceAllAction(this));
			else {
				// Replace takes the selection only when it is a match, then finds the next one.
				int start = engine.getSelectionStart(), end = engine.getSelectionEnd();
				// For example, with the query "ab" and "ab" selected, the selection becomes the
				// replacement and the caret moves just past it. A selection that does not match
				// fully is left unchanged.
				if (id == R.id.replace && start != end && pattern().matcher(engine.getText().subSequence(start, end)).matches()) {
					engine.getEditable().replace(start, end, replacement);
					engine.setSelection(start + replacement.length());
				}
				engine.post(new ShowFindRunnable(this));
			}
		}
		// Reached by Cancel and by every valid apply.
		findDialog.dismiss();
	}
}
