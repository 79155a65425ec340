/*
 * Shows the classes of one dex file as a browsable package tree and edits them: it indexes the
 * class definitions by internal name, lets the user rename, delete and search classes, and writes
 * a rebuilt dex back to disk. openDexFile must run before the activity initializes, because
 * buildClassList reads dexEditor and dexFile. classMap, dexEditor, the search strings, ignoreCase
 * and the selection are static, so the background search and save threads started here can reach
 * them. Searches fill a result list on a worker thread and report progress through a bottom
 * progress dialog. saveDex serializes every class still in classMap into a new dex image.
 */
package bin.editor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.yuewen.mt.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import app.apk.ClassData;
import app.apk.DexFile;
import app.apk.ClassEntry;
import app.apk.DexSearchDialog;
import app.apk.ConfirmDialog;
import android.widget.Toast;
import app.apk.DexOutput;
import app.apk.EncodedMethod;
import app.apk.FileOpener;
import app.apk.LayoutDialog;
import app.apk.MethodSearch;
import app.apk.BottomProgressDialog;
import app.apk.AdvancedSearchDialog;
import app.apk.TypeItem;
import app.apk.LoadingDialog;

public class ClassList extends BaseListActivity {
	/**
	 * Set by deleteClass and deletePackage, and cleared by a successful saveDex or by destroy;
	 * while it is true, the back key at the root menu asks whether to save.
	 */
	public static boolean modified;

	/**
	 * Maps an internal class name to its ClassEntry. The key drops the leading 'L' and trailing
	 * ';', so "La/b/C;" is stored as "a/b/C". saveDex writes only the classes still in this map.
	 */
	public static HashMap classMap;

	static Stack pathStack;

	public static DexFile dexEditor;

	Handler messageHandler;

	List items;
	ClassListAdapter adapter;
	public ClassTree classTree;

	public static ClassEntry selectedClass;
	public static String selectedName;

	/**
	 * Query text shared by the string, code and method-name searches; an empty value stops them
	 * before any thread starts.
	 */
	public static String searchName = "";
	public static String searchClassName = "";
	public static String searchMethodName = "";
	public static String searchFieldName = "";

	/**
	 * Read by the string, code and method-name searches while their threads run.
	 */
	static boolean ignoreCase = true;

	static int savedMode;
	int listMode;

	public static File dexFile;

	/**
	 * Only records the file and parses it; the class map and tree are built later by
	 * buildClassList when the activity initializes.
	 */
	public static void openDexFile(File dex) throws IOException {
		dexFile = dex;
		dexEditor = new DexFile(dex);
	}

	public static void selectClass(String name) {
		// Uses the classMap key form, for example "a/b/C" without 'L' and ';'. An unknown name
		// leaves selectedClass null.
		selectedClass = (ClassEntry) classMap.get(name);
	}

	public ClassList() {
		messageHandler = new DialogHandler(this);
	}

	static void showRenameDialog(ClassList list, String name) {
		// Package entries end with '/'. The slash is hidden in the edit box, but the listener
		// still receives the full original name.
		boolean isPackage = name.endsWith("/");
		LayoutDialog dialog = new LayoutDialog(list, R.layout.file_rename, true);
		int[] ids = { R.id.ok, R.id.cancel };
		View[] views = new View[2];
		EditText text = (EditText) dialog.findViewById(R.id.editText1);
		((TextView) dialog.findViewById(R.id.title)).setText(R.string.rename);
		if (isPackage)
			text.setText(name.substring(0, name.length() - 1));
		else
			text.setText(name);
		// The views array is passed in before its slots are filled; both slots are set on the next
		// lines, before the dialog is shown.
		NewClassClickListener listener = new NewClassClickListener(list, views, text, isPackage, name, dialog);
		views[0] = dialog.findViewById(ids[0]);
		views[0].setOnClickListener(listener);
		views[1] = dialog.findViewById(ids[1]);
		views[1].setOnClickListener(listener);
		dialog.show();
	}

	static void renameTypes(String oldName, String newName) {
		// Rewrites the descriptor of each type id whose name begins right after the array brackets
		// and the 'L'.
		for (TypeItem type : (List<TypeItem>) dexEditor.typeIds.getItems()) {
			String descriptor = type.getDescriptor();
			// the name starts after the array dimensions and the leading 'L'
			int start = 1;
			// For "[[La/C;" the loop counts two brackets, so start becomes 3, the index just past
			// the 'L'.
			for (int i = 0; i < descriptor.length() && descriptor.charAt(i) == '['; i++) {
				start++;
			}
			int index = descriptor.indexOf(oldName);
			// indexOf finds only the first match, and that match must sit exactly at start. So
			// "a/C;" inside "La/b/a/C;" is found at 5, not 1, and is left alone. "[La/C;" renamed
			// from "a/C;" to "a/D;" becomes "[La/D;".
			if (index != -1 && index == start) {
				type.setDescriptor(descriptor.substring(0, start) + newName + descriptor.substring(start + oldName.length()));
			}
		}
	}

	/**
	 * Renames a class ("a/C" to "a/D") or a package ("a/b/" to "a/x/"), in the type list and in
	 * every class's members and code. A class name ends at ';', so "a/Cat" is not renamed with "a/C".
	 */
	static void createEntry(String oldName, String newName) {
		// Class names get ';' so the prefix test in renameTypes covers the whole name up to the
		// descriptor's end, for example "a/C" becomes "a/C;".
		if (!oldName.endsWith("/")) {
			oldName += ";";
			newName += ";";
		}
		// The type id list is renamed here first; the DexFile is then asked to rename with the
		// same suffixed names.
		renameTypes(oldName, newName);
		dexEditor.renameTypes(oldName, newName);
	}

	/**
	 * Adds the internal name of each class in which MethodSearch.referencesMethod matches a method
	 * for className, name and type. Virtual methods are scanned only when no direct method
	 * matched, so a class is added at most once. Result order follows HashMap iteration.
	 */
	static void searchMethodReference(List result, String className, String name, String type,
			BottomProgressDialog progress) {
		for (Map.Entry entry : (Set<Map.Entry>) classMap.entrySet()) {
			ClassEntry value = (ClassEntry) entry.getValue();
			progress.updateMessage((String) entry.getKey());
			// Cancellation is checked per class and per method. Breaking here and returning from
			// the inner loops both end the search and keep the results found so far.
			if (progress.cancelled)
				break;
			ClassData data = value.getClassData();
			// Classes without class data have no methods to scan.
			if (data == null)
				continue;
			boolean found = false;
			for (EncodedMethod encoded : data.getDirectMethods()) {
				if (progress.cancelled)
					return;
				if (MethodSearch.referencesMethod(encoded, className, name, type)) {
					String lname = value.getType().getDescriptor();
					// Stripping the first and last characters turns "La/b/C;" into "a/b/C", the
					// classMap key form.
					result.add(lname.substring(1, lname.length() - 1));
					found = true;
					break;
				}
			}
			if (!found) {
				for (EncodedMethod encoded : data.getVirtualMethods()) {
					if (progress.cancelled)
						return;
					if (MethodSearch.referencesMethod(encoded, className, name, type)) {
						String lname = value.getType().getDescriptor();
						result.add(lname.substring(1, lname.length() - 1));
						break;
					}
				}
			}
		}
	}

	/**
	 * Same scan as searchMethodReference, but keeps classes with a method that containsString
	 * accepts for text under the current ignoreCase setting.
	 */
	static void searchString(List result, String text, BottomProgressDialog progress) {
		for (Map.Entry entry : (Set<Map.Entry>) classMap.entrySet()) {
			ClassEntry value = (ClassEntry) entry.getValue();
			progress.updateMessage((String) entry.getKey());
			if (progress.cancelled)
				break;
			ClassData data = value.getClassData();
			if (data == null)
				continue;
			boolean found = false;
			for (EncodedMethod encoded : data.getDirectMethods()) {
				if (progress.cancelled)
					return;
				if (MethodSearch.containsString(encoded, text, ignoreCase)) {
					String lname = value.getType().getDescriptor();
					result.add(lname.substring(1, lname.length() - 1));
					found = true;
					break;
				}
			}
			if (!found) {
				for (EncodedMethod encoded : data.getVirtualMethods()) {
					if (progress.cancelled)
						return;
					if (MethodSearch.containsString(encoded, text, ignoreCase)) {
						String lname = value.getType().getDescriptor();
						result.add(lname.substring(1, lname.length() - 1));
						break;
					}
				}
			}
		}
	}

	static void deletePackage(ClassList list, String name) {
		// name keeps its trailing '/', so "a/b/" does not catch classes under "a/bc/".
		String prefix = ClassTree.currentPath() + name;
		ArrayList removed = new ArrayList();
		for (String key : (Set<String>) classMap.keySet()) {
			// indexOf(prefix) == 0 is a prefix test. Each matching class is removed from the dex
			// class list through its ClassEntry value.
			if (key.indexOf(prefix) == 0) {
				dexEditor.classDefs.getItems().remove(classMap.get(key));
				removed.add(key);
			}
		}
		// Keys are removed in a second loop because removing from classMap while iterating its
		// keySet would throw ConcurrentModificationException.
		for (String key : (ArrayList<String>) removed) {
			classMap.remove(key);
		}
		modified = true;
		list.listMode = 13;
		list.adapter.notifyDataSetInvalidated();
	}

	/**
	 * Same scan as searchMethodReference, keeping classes with a method that
	 * MethodSearch.referencesField matches.
	 */
	static void searchFieldReference(List result, String className, String name, String type,
			BottomProgressDialog progress) {
		for (Map.Entry entry : (Set<Map.Entry>) classMap.entrySet()) {
			ClassEntry value = (ClassEntry) entry.getValue();
			progress.updateMessage((String) entry.getKey());
			if (progress.cancelled)
				break;
			ClassData data = value.getClassData();
			if (data == null)
				continue;
			boolean found = false;
			for (EncodedMethod encoded : data.getDirectMethods()) {
				if (progress.cancelled)
					return;
				if (MethodSearch.referencesField(encoded, className, name, type)) {
					String lname = value.getType().getDescriptor();
					result.add(lname.substring(1, lname.length() - 1));
					found = true;
					break;
				}
			}
			if (!found) {
				for (EncodedMethod encoded : data.getVirtualMethods()) {
					if (progress.cancelled)
						return;
					if (MethodSearch.referencesField(encoded, className, name, type)) {
						String lname = value.getType().getDescriptor();
						result.add(lname.substring(1, lname.length() - 1));
						break;
					}
				}
			}
		}
	}

	/**
	 * Matches whole method names, not substrings. With ignoreCase the query is lowercased once
	 * here, and each method name is lowercased at comparison.
	 */
	static void searchMethodName(List result, String name, BottomProgressDialog progress) {
		if (ignoreCase)
			name = name.toLowerCase();
		for (Map.Entry entry : (Set<Map.Entry>) classMap.entrySet()) {
			ClassEntry value = (ClassEntry) entry.getValue();
			progress.updateMessage((String) entry.getKey());
			if (progress.cancelled)
				break;
			ClassData data = value.getClassData();
			if (data == null)
				continue;
			boolean found = false;
			for (EncodedMethod encoded : data.getDirectMethods()) {
				if (progress.cancelled)
					return;
				String methodName = encoded.methodRef.getName().getString();
				if (name.equals(ignoreCase ? methodName.toLowerCase() : methodName)) {
					String lname = value.getType().getDescriptor();
					result.add(lname.substring(1, lname.length() - 1));
					found = true;
					break;
				}
			}
			if (!found) {
				for (EncodedMethod encoded : data.getVirtualMethods()) {
					if (progress.cancelled)
						return;
					String methodName = encoded.methodRef.getName().getString();
					if (name.equals(ignoreCase ? methodName.toLowerCase() : methodName)) {
						String lname = value.getType().getDescriptor();
						result.add(lname.substring(1, lname.length() - 1));
						break;
					}
				}
			}
		}
	}

	static void deleteClass(ClassList list, String name) {
		// The key joins the current tree path and the selected name, so "a/b/" + "C" gives
		// "a/b/C".
		String key = ClassTree.currentPath() + name;
		dexEditor.classDefs.getItems().remove(classMap.get(key));
		classMap.remove(key);
		modified = true;
		list.listMode = 13;
		list.adapter.notifyDataSetInvalidated();
	}

	static void searchCode(List result, String text, BottomProgressDialog progress) {
		for (Map.Entry entry : (Set<Map.Entry>) classMap.entrySet()) {
			ClassEntry value = (ClassEntry) entry.getValue();
			progress.updateMessage((String) entry.getKey());
			if (progress.cancelled)
				break;
			ClassData data = value.getClassData();
			if (data == null)
				continue;
			boolean found = false;
			for (EncodedMethod encoded : data.getDirectMethods()) {
				if (progress.cancelled)
					return;
				// The progress line shows the class key and, below it, the method whose code is
				// being scanned.
				progress.updateMessage(entry.getKey() + "\n>>  " + encoded.methodRef.getName().getString());
				if (MethodSearch.containsCode(encoded, text, ignoreCase)) {
					String lname = value.getType().getDescriptor();
					result.add(lname.substring(1, lname.length() - 1));
					found = true;
					break;
				}
			}
			if (!found) {
				for (EncodedMethod encoded : data.getVirtualMethods()) {
					if (progress.cancelled)
						return;
					progress.updateMessage(entry.getKey() + "\n>>  " + encoded.methodRef.getName().getString());
					if (MethodSearch.containsCode(encoded, text, ignoreCase)) {
						String lname = value.getType().getDescriptor();
						result.add(lname.substring(1, lname.length() - 1));
						break;
					}
				}
			}
		}
	}

	/**
	 * Rebuilds classMap from the dex class definitions, reusing the existing map object when there
	 * is one. It then builds the package tree from the keys and loads the top-level children into
	 * items.
	 */
	final void buildClassList() {
		if (classMap == null)
			classMap = new HashMap();
		else
			classMap.clear();

		HashMap m = classMap;

		String k;
		String lname;
		for (ClassEntry e : (List<ClassEntry>) dexEditor.classDefs.getItems()) {
			lname = e.getType().getDescriptor();
			k = lname.substring(1, lname.length() - 1);
			m.put(k, e);
		}

		// The tree is built from classMap's key set view.
		classTree = new ClassTree(m.keySet());

		setTitle(dexFile.getName());
		items = classTree.listChildren();
	}

	/**
	 * Each start method checks its query on the UI thread and shows a toast when the query is
	 * empty; otherwise the search runs on a new thread with a bottom progress dialog.
	 */
	static void startStringSearch(ClassList list) {
		if (searchName.length() == 0) {
			list.showToast(list.getString(R.string.search_name_empty));
		} else {
			BottomProgressDialog progress = new BottomProgressDialog(list);
			new Thread(new StringSearchTask(list, progress)).start();
		}
	}

	static void startCodeSearch(ClassList list) {
		if (searchName.length() == 0) {
			list.showToast(list.getString(R.string.search_name_empty));
		} else {
			BottomProgressDialog progress = new BottomProgressDialog(list);
			new Thread(new CodeSearchTask(list, progress)).start();
		}
	}

	/**
	 * Builds a fresh DexFile from the classes left in classMap, lays it out, serializes it, and
	 * writes it over the file after moving the old one to a ".bak" name. Returns true only after
	 * the write succeeds. Any error posts a message with what 5 to FileOpener's handler and
	 * returns false.
	 */
	static boolean saveDex() {
		try {
			DexFile target = new DexFile((byte) 0);
			Iterator ci = classMap.entrySet().iterator();
			while (ci.hasNext()) {
				Map.Entry me = (Map.Entry) ci.next();
				((ClassEntry) me.getValue()).addTo(target);
			}

			// Sorting and placement come before getFileSize, which sizes the output buffer below.
			target.sortSections();
			target.placeSections();

			byte[] out = new byte[target.getFileSize()];
			target.writeTo(new DexOutput(out));

			// The signature is computed before the checksum because, in the dex format, the
			// Adler-32 checksum covers the signature bytes.
			DexFile.updateSignature(out);
			DexFile.updateChecksum(out);

			FileOutputStream fos = null;
			try {
				// The existing file takes the same path plus ".bak", and the new bytes then go to
				// the original path.
				dexFile.renameTo(new File(dexFile.getPath() + ".bak"));

				fos = new FileOutputStream(dexFile.getAbsolutePath());
				fos.write(out);
				fos.flush();
				fos.close();

			} catch (IOException ioe) {
				if (fos != null)
					try {
						fos.close();
					} catch (IOException e) {
					}
				// The original is already the .bak, so a failed write must not count as saved.
				throw ioe;
			} finally {
				if (fos != null)
					try {
						fos.close();
					} catch (IOException e) {
					}
				System.gc();
			}
			modified = false;
			return true;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 5;
			msg.obj = Main.getResString(R.string.out_of_menory);
			FileOpener.messageHandler.sendMessage(msg);// 将它发给消息处理器
		} catch (Throwable e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 5;
			msg.obj = Main.getResString(R.string.save_f);
			FileOpener.messageHandler.sendMessage(msg);// 将它发给消息处理器
		}
		return false;
	}

	static void startMethodNameSearch(ClassList list) {
		if (searchName.length() == 0) {
			list.showToast(list.getString(R.string.search_name_empty));
		} else {
			BottomProgressDialog progress = new BottomProgressDialog(list);
			new Thread(new MethodNameSearchTask(list, progress)).start();
		}
	}

	static void startMethodRefSearch(ClassList list) {
		// A reference search needs at least one of the class, method or field parts.
		if (searchClassName.length() == 0 && searchMethodName.length() == 0 && searchFieldName.length() == 0) {
			list.showToast(list.getString(R.string.search_name_empty));
		} else {
			BottomProgressDialog progress = new BottomProgressDialog(list);
			new Thread(new MethodRefSearchTask(list, progress)).start();
		}
	}

	static void setRefreshMode(ClassList list) {
		list.listMode = 13;
	}

	static void startFieldRefSearch(ClassList list) {
		if (searchClassName.length() == 0 && searchMethodName.length() == 0 && searchFieldName.length() == 0) {
			list.showToast(list.getString(R.string.search_name_empty));
		} else {
			BottomProgressDialog progress = new BottomProgressDialog(list);
			new Thread(new FieldRefSearchTask(list, progress)).start();
		}
	}

	static void notifyDone(ClassList list) {
		list.startActivity(new Intent(list, SearchClasses.class));
	}

	@Override
	public final void destroy() {
		super.destroy();
		if (this.classMap != null)
			this.classMap.clear();
		this.classMap = null;
		pathStack = null;
		this.dexEditor = null;
		this.selectedClass = null;
		this.classTree = null;
		this.selectedName = null;
		this.modified = false;
		System.gc();
	}

	@Override
	public final void onResultReceived(int requestCode, int resultCode) {
	}

	@Override
	public final void initialize(Bundle bundle) {
		super.initialize(bundle);
		// If Main.created is false, the whole process is killed and nothing below runs.
		if (!Main.created) {
			android.os.Process.killProcess(android.os.Process.myPid());
			return;
		}
		setContentView(R.layout.dex_class_list);
		// buildClassList runs first so classMap, classTree and items exist before the adapter is
		// attached.
		buildClassList();

		this.adapter = new ClassListAdapter(this, this);
		this.adapter.registerDataSetObserver(new ClassListObserver(this));
		setListAdapter(this.adapter);
		getListView().setFastScrollEnabled(true);
		getListView().setOnItemLongClickListener(new ClassLongClickListener(this));
		registerForContextMenu(getListView());
	}

	@Override
	public final void onItemSelected(ListView l, int position) {
		// While the root menu is shown, positions 0 to 3 open the class tree, the ListTextEditor
		// with plugin "ID", the plain search dialog and the advanced reference search dialog.
		// Otherwise, a name ending in '/' enters that package, and any other name selects its
		// class by current path plus name and opens ClassItem.
		if (this.adapter.showRoot) {
			switch (position) {
			case 0:
				this.adapter.showRoot = false;
				this.listMode = 12;
				this.adapter.notifyDataSetInvalidated();
				break;
			case 1:
				Intent it = new Intent(this, ListTextEditor.class);
				it.putExtra("plugin", "ID");
				startActivity(it);
				break;
			case 2:
				DexSearchDialog settings = new DexSearchDialog(this, searchName);
				settings.setCallback(new OptionsCallback(this, settings));
				break;
			case 3:
				AdvancedSearchDialog holder = new AdvancedSearchDialog(this, searchClassName, searchMethodName, searchFieldName);
				holder.setCallback(new ClassListCallback(this, holder));
			}
		} else {
			this.selectedName = (String) l.getItemAtPosition(position);
			if (this.selectedName.endsWith("/")) {
				this.listMode = 10;
				this.adapter.notifyDataSetInvalidated();
			} else {
				this.selectedClass = ((ClassEntry) this.classMap.get(ClassTree.currentPath() + this.selectedName));

				Intent i = new Intent(this, ClassItem.class);
				startActivity(i);
			}
		}
	}

	@Override
	public final boolean handleKeyDown(int keyCode, KeyEvent msg) {
		boolean handled;
		// Back inside a package goes up one level (mode 11). At the root
		// menu it finishes, or asks to save when there are unsaved changes. At the top of the tree
		// it returns to the root menu (mode 12).
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The title view holds "/" at the top of the tree, so its text decides between going
			// up a level and returning to the root menu.
			if ((!this.adapter.showRoot)
					&& (((TextView) findViewById(R.id.title)).getText()
							.equals("/") == false)) {
				this.listMode = 11;
				this.adapter.notifyDataSetInvalidated();
			} else if (this.adapter.showRoot) {
				if (modified) {
					new ConfirmDialog(this)
							.show(this.getString(R.string.prompt),
									this.getString(R.string.is_save), R.string.save,
									R.string.nosvae, new SaveOnExitCallback(this));
				} else {
					finish();
				}
			} else {
				this.listMode = 12;
				this.adapter.showRoot = true;
				this.adapter.notifyDataSetInvalidated();
				setTitle(dexFile.getName());
			}
			handled = true;
		} else {
			handled = super.handleKeyDown(keyCode, msg);
		}
		return handled;
	}

	@Override
	public final boolean handleOptionsItem(MenuItem item) {
		switch (item.getItemId()) {
		// Only the save item acts: it runs SaveAndFinishTask on a worker thread. Every item is
		// reported as handled.
		case R.string.save:
			new Thread(new SaveAndFinishTask(this)).start();
		}

		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Every id gets a LoadingDialog; only id 1 is titled as saving.
		LoadingDialog dialog = new LoadingDialog(this);
		switch (id) {
		case 1:
			dialog.setTitle(R.string.saving);
		}
		return dialog;
	}

	public final void showToast(String s) {
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	}

	@Override
	public final boolean createOptions(Menu menu) {
		// The string resource id doubles as the menu item id, and handleOptionsItem switches on
		// it.
		menu.add(0, R.string.save, 0, R.string.save);
		return true;
	}

	@Override
	public void setTitle(CharSequence title) { // 设置文本标题
		// Writes into the layout's title view instead of the window title; handleKeyDown reads
		// this view to detect the "/" top level.
		TextView name = (TextView) findViewById(R.id.title);
		name.setText(title);
	}
}
