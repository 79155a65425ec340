/*
 * Browses and edits a parsed resource table held in the static resourceTable, which loadFile must
 * fill from a file before this activity opens. Tapping rows moves listMode down from packages to
 * types, configurations, resources and entries, and the back key moves it up again. refreshList
 * rebuilds items and the title path for the current level, and the adapter reads items, indices,
 * filtering and searching to draw rows. Saving serializes the table on a worker thread and reports
 * through handler messages 1 and 2. When modified is set, back or exit at the top level asks
 * whether to save first.
 */
package bin.editor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.yuewen.mt.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.apk.ArscEntry;
import app.apk.ArscPackage;
import app.apk.ArscType;
import app.apk.ConfirmDialog;
import app.apk.LayoutDialog;
import app.apk.ArscConfig;
import app.apk.ResourceTable;
import android.widget.Toast;
import app.apk.LoadingDialog;
import app.apk.ArscResource;

public class ArscList extends BaseListActivity {

	private String stringPoolLabel;
	private String translationModelLabel;
	String searchStringLabel;
	/**
	 * Marks unsaved edits. saveFile clears it only after a successful write, and back or exit at
	 * the top level read it to decide whether to ask about saving.
	 */
	public boolean modified = false;
	private ArscPackage currentPackage;
	private ArscType currentType;
	private ArscConfig currentConfig;
	private ArscResource currentResource;
	/**
	 * Row labels for the browsing levels, rebuilt by refreshList; onItemSelected relies on rows
	 * keeping the same order as the objects they name.
	 */
	List items = new ArrayList();
    /**
     * 0 shows three fixed rows and then the packages, 1 the types of currentPackage, 2 the
     * configurations of currentType, 3 the entries of currentConfig, 4 the entries of currentResource.
     */
    int listMode = 0;
	/**
	 * True while the string pool is shown instead of items; refreshList then leaves items alone
	 * and only notifies the adapter.
	 */
	boolean filtering = false;
	/**
	 * Set through setSearching; while true, a tapped row is mapped through indices to a pool id.
	 */
	boolean searching = false;
	/**
	 * Path of the loaded table; saveFile moves it to a .bak sibling and writes the new bytes to
	 * this same path.
	 */
	public static File file;
	/**
	 * Static so loadFile can fill it before the activity starts; destroy clears it.
	 */
	public static ResourceTable resourceTable;
	/**
	 * Integer string-pool ids; in search mode, and in filter mode when useIndices is set, row
	 * position p means pool id indices.get(p).
	 */
	List indices = new ArrayList();
	Handler handler = new ArscHandler(this);
	TextView titleView;
	/**
	 * Cleared when the string pool is opened from the top level, so each row position is then the
	 * pool id itself.
	 */
	boolean useIndices;
    String filterText = "";
	String searchText="";
	ArscAdapter adapter;

	@Override
	public final void destroy() {
		super.destroy();
		// Dropping the static table lets the parsed resources be freed once the editor closes.
		resourceTable = null;
	}

	@Override
	public final void initialize(Bundle b) {
		super.initialize(b);
		// When Main.created is not set, the process is killed, and the early return keeps the rest
		// of setup from running meanwhile.
		if (!Main.created) {
			Process.killProcess(Process.myPid());
			return;
		}
		setContentView(R.layout.act_list);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(R.string.arsc_editor);
		stringPoolLabel = getString(R.string.string_pool);
		translationModelLabel = getString(R.string.translation_model);
		searchStringLabel = getString(R.string.search_string);
		adapter = new ArscAdapter(this);
		setListAdapter(adapter);
		getListView().setFastScrollEnabled(true);
		// Needs resourceTable already loaded; since listMode starts at 0, this builds the three
		// fixed rows followed by the package names.
		refreshList();


	}

	/**
	 * Acts on a tapped row according to listMode. Each step down stores the chosen object before
	 * refreshList, so the next level and the title path can read it.
	 */
	@Override
	public final void onItemSelected(ListView l, int position) {
		switch (listMode) {
			case 0:
				// While the pool is shown, the row is a pool id directly unless useIndices routes
				// it through indices.
				if (filtering) {
					showStringEditor(useIndices?(Integer) indices.get(position):position);
				} else {
					if (searching) {
						showStringEditor((Integer) indices.get(position));
					} else {
						// Rows 0 to 2 are the fixed entries refreshList adds first, so package
						// rows start at 3: row 5 opens package 2.
						if (position == 0) {
							filtering = true;
							useIndices = false;
							titleView.setText(stringPoolLabel);
							adapter.notifyDataSetChanged();
						} else if (position == 1) {
							// The search dialog reuses the string editor layout and is prefilled
							// with the last searchText; StringSearchClickListener handles both
							// buttons.
							LayoutDialog searchDialog = new LayoutDialog(this, R.layout.list_string_editor, true);
							EditText editText = (EditText) searchDialog.findViewById(R.id.editText1);
							((TextView) searchDialog.findViewById(R.id.title)).setText(R.string.search_string);
							editText.setText(searchText);
							View okButton = searchDialog.findViewById(R.id.ok);
							View cancelButton = searchDialog.findViewById(R.id.cancel);
							StringSearchClickListener click = new StringSearchClickListener(this, okButton, editText, searchDialog);
							okButton.setOnClickListener(click);
							cancelButton.setOnClickListener(click);
							searchDialog.show();
						} else if (position == 2) {
							// Gathers the distinct configuration paths of every string and array
							// type across all packages, in first-seen order; two packages that
							// both have the same two string paths give two items, not four.
							List<String> items=new ArrayList<>();
							for (int i=0;i<resourceTable.getEntryCount();i++) {
								ArscPackage entry=resourceTable.getEntry(i);
								for (int z=0;z<entry.getTypeCount();z++) {
									ArscType type=entry.getType(z);
									String typeName=type.getName();
									if (typeName.equals("string") || typeName.equals("array")) {
										for (int j=0;j<type.getEntryCount();j++) {
											if(items.indexOf(type.getFile(j).getPath())==-1){
												items.add(type.getFile(j).getPath());
											}
										}
									}
								}
							}
							// The path list reaches Trans through static shared state, so it is
							// set before the activity is started.
							Trans.setSharedState(new ResourceListSource(this,items));
							startActivity(new Intent(this,Trans.class));
						}else {
							listMode++;
							currentPackage = resourceTable.getEntry(position - 3);
							refreshList();
						}
					}
				}
				break;
			case 1:
				listMode++;
				currentType = currentPackage.getType(position);
				refreshList();
				break;
			case 2:
				currentConfig = currentType.getFile(position);
				listMode++;
				refreshList();
				break;
			case 3:
				// Resources of the id type open nothing.
				if (currentType.getName().equals("id")) {
					break;
				}
				currentResource = currentConfig.getEntry(position);
				// No entries only shows a toast; exactly one entry opens its editor at once;
				// several go down to level 4 to pick one.
				if (currentResource.entryCount() == 0) {
					Toast.makeText(this, R.string.no_data, Toast.LENGTH_SHORT).show();
					break;
				}
				if (currentResource.entryCount() == 1) {
					ArscEntry entry=currentResource.getEntry(0);
					// Type 0 holds a string-pool index, type 1 opens the colour picker, and every
					// other type the integer editor.
					if (entry.getType() == 0) {
						showEntryEditor(entry);
					} else if (entry.getType() == 1) {
						new ColorPickerDialog(this, this, resourceTable, entry);
					} else {
						new IntEditorDialog(this, entry);
					}
				} else {
					listMode++;
					refreshList();
				}
				break;
			case 4: {
				ArscEntry entry=currentResource.getEntry(position);
				// Unlike level 3, only type 2 opens the integer editor here; any other type does
				// nothing.
				if (entry.getType() == 0) {
					showEntryEditor(entry);
				} else if (entry.getType() == 1) {
					new ColorPickerDialog(this, this, resourceTable, entry);
				} else if (entry.getType() == 2) {
					new IntEditorDialog(this,entry);
				}
				break;
			}
		}
	}

	/**
	 * Shows the pool string that the entry's data indexes, titled with the parent's spec name;
	 * ArscEditClickListener gets the entry so it can handle both buttons.
	 */
	private void showEntryEditor(ArscEntry entry) {
		LayoutDialog dialog = new LayoutDialog(this, R.layout.list_string_editor, true);
		EditText editText = (EditText) dialog.findViewById(R.id.editText1);
		editText.setText(resourceTable.getString(entry.getData()));
		((TextView) dialog.findViewById(R.id.title)).setText(entry.getParent().getSpecName());
		View okButton = dialog.findViewById(R.id.ok);
		View cancelButton = dialog.findViewById(R.id.cancel);
		ArscEditClickListener click = new ArscEditClickListener(this, okButton, entry, editText, dialog);
		okButton.setOnClickListener(click);
		cancelButton.setOnClickListener(click);
		dialog.show();
	}

	/**
	 * Back first leaves filter or search mode, then climbs one level, and at the top either asks
	 * to save or finishes; the key is consumed in all three cases.
	 */
	@Override
	public final boolean handleKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (filtering || searching) {
				filtering = false;
				searching = false;
				refreshList();
			} else if (listMode > 0) {
				listMode--;
				refreshList();
			} else {
				if (modified) {
					confirmSave();
				} else {
					finish();
				}
			}
			return true;
		}
		return super.handleKeyDown(keyCode, event);
	}
	
	/**
	 * Opens the editor for pool string id. When chunks[id] is not null, its parent's spec name
	 * becomes the dialog title.
	 */
	private void showStringEditor(int id) {
		LayoutDialog dialog = new LayoutDialog(this, R.layout.list_string_editor, true);
		EditText editText = (EditText) dialog.findViewById(R.id.editText1);
		editText.setText(resourceTable.getString(id));
		if (resourceTable.chunks[id] != null) {
			TextView title = (TextView) dialog.findViewById(R.id.title);
			title.setText(resourceTable.chunks[id].getParent().getSpecName());
		}
		View okButton = dialog.findViewById(R.id.ok);
		View cancelButton = dialog.findViewById(R.id.cancel);
		ArscIntClickListener click = new ArscIntClickListener(this, okButton, id, editText, dialog);
		okButton.setOnClickListener(click);
		cancelButton.setOnClickListener(click);
		dialog.show();
	}

	/**
	 * The filter item appears only while the string pool is shown. Menu item ids reuse string
	 * resource ids so that handleOptionsItem can switch on them.
	 */
	@Override
	public final boolean prepareOptions(Menu menu) {
		menu.clear();
		menu.add(0, R.string.save, 0, R.string.save);
		if (filtering) {
			menu.add(0, R.string.filtrate, 0,R.string.filtrate);
		}
		menu.add(0, R.string.exit, 0,R.string.exit);
		return super.prepareOptions(menu);
	}

	@Override
	public final boolean handleOptionsItem(MenuItem item) {
		switch (item.getItemId()) {
			case R.string.filtrate:
				LayoutDialog dialog = new LayoutDialog(this, R.layout.list_string_editor, true);
				EditText editText = (EditText) dialog.findViewById(R.id.editText1);
				((TextView) dialog.findViewById(R.id.title)).setText(R.string.filtrate);
				editText.setText(filterText);
				View okButton = dialog.findViewById(R.id.ok);
				View cancelButton = dialog.findViewById(R.id.cancel);
				StringFilterClickListener click = new StringFilterClickListener(this, okButton, editText, dialog);
				okButton.setOnClickListener(click);
				cancelButton.setOnClickListener(click);
				dialog.show();
				break;
			case R.string.save:
				// Saving runs off the main thread; saveFile talks to the UI only through handler
				// messages.
				new Thread(new ArscSaveTask(this)).start();
				break;
			case R.string.exit:
				if (modified) {
					confirmSave();
				}else {
					finish();
				}
				break;
		}
		return true;
	}


	/**
	 * Records the file and parses it. The stream is closed even if parsing throws, and a parse
	 * failure leaves resourceTable unchanged.
	 */
	public static void loadFile(File file) throws IOException {
		ArscList.file = file;
		FileInputStream input = new FileInputStream(file);
		try {
			resourceTable = ResourceTable.parse(input);
		} finally {
			input.close();
		}
	}


	/**
	 * Sends message 1 before the work and message 2 whenever it stops, whether or not it
	 * succeeded; the return value tells which.
	 */
	final boolean saveFile() {
		handler.sendEmptyMessage(1);
		byte[] resources;
		try {
			// Serializing before touching the file means a serialize failure leaves the file on
			// disk as it was.
			resources = ResourceTable.serialize(ArscList.resourceTable);
		} catch (IOException exception) {
			handler.sendEmptyMessage(2);
			return false;
		}
		FileOutputStream output = null;
		try {
			File oldFile = new File(file.getPath() + ".bak");
			// The current file becomes the .bak copy; writing goes ahead whatever renameTo
			// returns.
			file.renameTo(oldFile);
			output = new FileOutputStream(file);
			output.write(resources);
			output.flush();
		} catch (IOException exception) {
			handler.sendEmptyMessage(2);
			return false;
		}finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException exception) {}
			}
		}
		// Cleared only after the bytes have been written and flushed.
		modified = false;
		handler.sendEmptyMessage(2);
		return true;
	}

	static void setSearching(ArscList list) {
		list.searching = true;
	}

	/**
	 * Rebuilds items and the title path for listMode, but while filtering it only notifies the
	 * adapter.
	 */
	final void refreshList() {
		int i;
		int count;
		if (!filtering) {
			switch (listMode) {
				case 0:
					items.clear();
					items.add(stringPoolLabel);
					items.add(searchStringLabel);
					items.add(translationModelLabel);
					count = resourceTable.getEntryCount();
					for (i = 0; i < count; i++) {
						ArscPackage entry = resourceTable.getEntry(i);
						items.add(entry.getName());
					}
					titleView.setText(R.string.arsc_editor);
					break;
				case 1:
					items.clear();
					count = currentPackage.getTypeCount();
					for (i = 0; i < count; i++) {
						ArscType type=currentPackage.getType(i);
						items.add(type.getName());
					}
					titleView.setText("/" + currentPackage.getName() + "/");
					break;
				case 2:
					items.clear();
					count = currentType.getEntryCount();
					for (i = 0; i < count; i++) {
						items.add(currentType.getFile(i).getPath());
					}
					titleView.setText("/" + currentPackage.getName() + "/" + currentType.getName() +  "/");
					break;
				case 3:
					items.clear();
					count = currentConfig.size();
					// An empty configuration leaves items empty and skips the title update, so the
					// previous title stays.
					if (count == 0) {
						break;
					}
					for (i = 0; i < count; i++) {
						items.add(currentConfig.getEntry(i).getSpecName());
					}
					titleView.setText("/" + currentPackage.getName() + "/" + currentType.getName() + "/" + currentConfig.getPath() + "/");
					break;
				case 4:
					items.clear();
					count = currentResource.entryCount();
					// Same as level 3: with no entries the list is emptied and the title is kept.
					if (count == 0) {
						break;
					}
					for (i = 0; i < count; i++) {
						ArscEntry entry = currentResource.getEntry(i);
						if (entry.getType() == 0) {
							items.add(resourceTable.getString(entry.getData()));
						} else if (entry.getType() == 1) {
							// The & 0xFFFFFFFF leaves an int unchanged, and toHexString prints it
							// unsigned, so -1 shows as ffffffff.
							items.add(Integer.toHexString(entry.getData() & 0xFFFFFFFF));
						} else if (entry.getType() == 2) {
							items.add(String.valueOf(entry.getData()));
						}
					}
					titleView.setText("/" + currentPackage.getName() + "/" + currentType.getName() + "/" + currentConfig.getPath() + "/" + currentResource.getSpecName() + "/");
					break;
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void confirmSave() {
		ConfirmDialog cd= new ConfirmDialog(this);
		// ArscSaveOnExitCallback receives the user's choice between saving and not saving.
		cd.show(getString(R.string.prompt), getString(R.string.is_save), R.string.save, R.string.nosvae, new ArscSaveOnExitCallback(this));
	}


	/**
	 * Every dialog id gets a LoadingDialog, and only id 1 also gets the saving title.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		LoadingDialog progressDialog = new LoadingDialog(this);
		switch (id) {
			case 1:
				progressDialog.setTitle(R.string.saving);
				break;
		}
		return progressDialog;
	}

}
