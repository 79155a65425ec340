package app.apk;

import bin.editor.Main;

import com.yuewen.mt.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds the files found by the last search and lists them; a tap shows the file in the current
 * panel.
 */
public final class DialogManager implements ItemMenuCallback {
	private final ArrayList<File> results = new ArrayList<File>();

	final synchronized void reset() {
		results.clear();
	}

	final synchronized void addResult(File file) {
		results.add(file);
	}

	/** With nothing found, the search form comes back. */
	final void showResults(FileSearchDialog form) {
		if (results.isEmpty()) {
			Main.toastShort(R.string.notfind);
			form.show();
			return;
		}
		String[] items = new String[results.size()];
		for (int i = 0; i < items.length; i++)
			items[i] = results.get(i).getPath();
		ChoiceDialog list = new ChoiceDialog(Main.instance);
		list.setTitle(R.string.search);
		list.setItems(items);
		list.setCallback(this);
		list.show();
	}

	@Override
	public void onItemClick(int position, int id) {
		File file = results.get(position);
		Main.currentPanel().navigateTo(file.getParent(), file.getName());
	}
}
