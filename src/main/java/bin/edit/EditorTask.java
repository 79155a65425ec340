package bin.edit;

import app.apk.Task;

/**
 * Answer to the text editor's prompts: on leaving, button 1 saves then finishes and button 2 just
 * finishes; on reopening, button 1 reopens and drops the edits.
 */
final class EditorTask extends Task {
	private final TextEditor editor;
	private final boolean exit;

	EditorTask(TextEditor editor, boolean exit) {
		this.editor = editor;
		this.exit = exit;
	}

	@Override
	public boolean isDone() {
		if (exit)
			editor.save(true);
		else
			editor.open(editor.searchState.encoding);
		return true;
	}

	@Override
	public void run() {
		if (exit)
			editor.finish();
	}
}
