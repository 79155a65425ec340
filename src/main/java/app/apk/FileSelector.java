/*
 * Selects entries from the current panel's archive that match a filter list, for adding to the
 * inactive panel's archive. startSearch shows a progress dialog and starts AddWorker.
 */
package app.apk;

import android.os.Handler;

import bin.editor.Main;

import com.yuewen.mt.R;

import java.util.List;

public final class FileSelector {
	
	/**
	 * The add-to-archive dialog opens at once, named after the inactive panel's archive path, with
	 * StartSearchTask as its callback.
	 */
	public FileSelector(List filter) {
		this.filters = filter; 
		zipDialog = new ZipCreateDialog(new StartSearchTask(this));
		zipDialog.setName(targetInfo.pathState.archivePath, false);
		zipDialog.hideSecondLayout();
		zipDialog.setTitleAdd();
		zipDialog.show();
	}
	
	ZipCreateDialog zipDialog;
	private List filters;
	/**
	 * Field initializers run before the constructor body, so targetInfo is already set when the
	 * constructor reads its archive path.
	 */
	FileBrowser signerInfo = Main.currentPanel();
	FileBrowser targetInfo = Main.inactivePanel();

	ZipProgressDialog task;

	Handler handler = new AddHandler(this);
	String path;
	
	public final void startSearch() {
		task = new ZipProgressDialog(R.string.add);
		task.show();
		new AddWorker(this).start();
	}

	public final void collectMatches(List selectedEntries) {
		ArchiveEntry[] entries = signerInfo.pathState.entries;
		for(ArchiveEntry entry : entries) {
			for(String pattern : (List<String>)filters) {
				// A pattern ending in '/' matches every entry under that prefix, and any other
				// pattern needs an exact name. E.g. "res/" matches "res/a.xml". The break adds
				// each entry at most once.
				if(pattern.endsWith("/") ? entry.getName().startsWith(pattern) : entry.getName().equals(pattern)) {
					selectedEntries.add(entry);
					break;
				}
			}
		}
	}

}
