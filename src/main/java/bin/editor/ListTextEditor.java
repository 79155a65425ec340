/*
 * Edits a string list in memory and saves it back to its source. For "ID" it lays out every class
 * in ClassList.classMap as a new dex in memory and edits that dex's names. Otherwise it parses
 * content as binary XML and edits that object's pool list directly. A tap opens an edit dialog,
 * Back with unsaved edits asks whether to save, and the menu either saves or shows the XML as
 * source.
 */
package bin.editor;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.yuewen.mt.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.apk.BinaryWriter;
import app.apk.BinaryXml;
import app.apk.DexFile;
import app.apk.ClassEntry;
import app.apk.ConfirmDialog;
import app.apk.ContentHolder;
import app.apk.LayoutDialog;
import app.apk.DexOutput;

/**
 * Edits a list of strings: with extra plugin "XML" the string pool of the binary XML in content
 * (read from currentFile), with "ID" the string pool of the dex open in ClassList.
 */
public class ListTextEditor extends BaseListActivity implements View.OnClickListener {

	public static byte[] content;
	public static File currentFile;

	private BinaryXml xml;
	private ContentHolder holder;
	private List strings;
	private ArrayAdapter adapter;
	private boolean modified;
	private LayoutDialog dialog;
	private EditText input;
	private int editing;

	@Override
	public final void initialize(Bundle b) {
		// When Main.created is false the process is killed, because this screen reads static state
		// held by Main and ClassList.
		if (!Main.created) {
			android.os.Process.killProcess(android.os.Process.myPid());
			return;
		}
		try {
			if ("ID".equals(getIntent().getStringExtra("plugin"))) {
				// The dex as the class editor holds it now, unsaved edits included.
				DexFile dex = new DexFile((byte) 0);
				for (Object e : ClassList.classMap.values())
					((ClassEntry) e).addTo(dex);
				// Sections are sorted, then placed, and only then is getFileSize read, so the
				// buffer matches the laid-out file.
				dex.sortSections();
				dex.placeSections();
				byte[] out = new byte[dex.getFileSize()];
				dex.writeTo(new DexOutput(out));
				holder = new ContentHolder(out);
				// The entries are copied into a new list, so edits touch only this list until save
				// hands it to setNames.
				strings = new ArrayList(holder.getEntries());
				setTitle(R.string.string_pool);
			} else {
				xml = new BinaryXml(content);
				// The XML's own list is shown, so each edit changes the parsed XML at once, and
				// save only has to write it out.
				strings = xml.strings;
				setTitle(currentFile.getName());
			}
		} catch (Exception e) {
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		setListAdapter(adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, strings));
		getListView().setFastScrollEnabled(true);
	}

	@Override
	public final void onItemSelected(ListView l, int position) {
		editing = position;
		dialog = new LayoutDialog(this, R.layout.list_string_editor);
		input = (EditText) dialog.findViewById(R.id.editText1);
		input.setText((String) strings.get(position));
		dialog.findViewById(R.id.ok).setOnClickListener(this);
		dialog.findViewById(R.id.cancel).setOnClickListener(this);
		dialog.show();
	}

	public final void onClick(View v) {
		// Only a changed text marks the list modified; OK with the same text just closes the
		// dialog.
		if (v.getId() == R.id.ok && !input.getText().toString().equals(strings.get(editing))) {
			strings.set(editing, input.getText().toString());
			modified = true;
			adapter.notifyDataSetChanged();
		}
		dialog.dismiss();
	}

	/**
	 * XML: the file is rewritten with the edited pool. ID: the edited dex replaces the one open in
	 * ClassList, which saves it.
	 */
	final boolean save() {
		try {
			if (xml != null) {
				FileOutputStream out = new FileOutputStream(currentFile);
				xml.write(new BinaryWriter(out));
				out.close();
			} else {
				// The list goes back in as an array of names, and the resulting bytes go to a
				// cache file so a new DexFile can be loaded from it.
				holder.setNames((String[]) strings.toArray(new String[0]));
				holder.setModified(true);
				File tmp = new File(getCacheDir(), "strings.dex");
				FileOutputStream out = new FileOutputStream(tmp);
				out.write(holder.data);
				out.close();
				ClassList.dexEditor = new DexFile(tmp);
				// classMap is rebuilt from the reloaded dex, keyed by the descriptor without its
				// first and last characters, so "La/B;" becomes "a/B".
				ClassList.classMap.clear();
				for (Object e : ClassList.dexEditor.classDefs.getItems()) {
					String name = ((ClassEntry) e).getType().getDescriptor();
					ClassList.classMap.put(name.substring(1, name.length() - 1), e);
				}
				ClassList.modified = true;
			}
			// The flag is cleared only after a successful write. On an exception false is returned
			// and modified stays set, so Back still asks.
			modified = false;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public final boolean handleKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && modified) {
			new ConfirmDialog(this).show(getString(R.string.prompt), getString(R.string.is_save), R.string.save,
					R.string.nosvae, new EditorTaskCallback(this));
			return true;
		}
		return super.handleKeyDown(keyCode, event);
	}

	@Override
	public final boolean createOptions(Menu menu) {
		menu.add(0, R.string.save, 0, R.string.save);
		// View source needs the parsed XML, so it is only offered in XML mode. handleOptionsItem
		// treats every item other than save as this one.
		if (xml != null)
			menu.add(0, R.string.view_src, 0, R.string.view_src);
		return true;
	}

	@Override
	public final boolean handleOptionsItem(MenuItem item) {
		if (item.getItemId() == R.string.save)
			Toast.makeText(this, save() ? R.string.save_s : R.string.save_f, Toast.LENGTH_SHORT).show();
		else {
			ViewXmlSrc.sourceText = xml.toXml();
			ViewXmlSrc.canSave = true;
			startActivity(new Intent(this, ViewXmlSrc.class));
		}
		return true;
	}
}
