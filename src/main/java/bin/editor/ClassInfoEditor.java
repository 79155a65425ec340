/*
 * Edits the access flags, superclass, interfaces and source file of ClassList.selectedClass, which
 * must be set before this activity starts. onCreate fills four text fields from the entry,
 * attaches one ClassInfoTextWatcher to all of them, and then clears modified. When modified is
 * set, back asks whether to save through ClassInfoSaveCallback. applyChanges parses the fields
 * back into the entry using the given DexPool and marks ClassList as modified.
 */
package bin.editor;

import android.app.Activity;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.EditText;

import com.yuewen.mt.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

import app.apk.ClassEntry;
import app.apk.ConfirmDialog;
import app.apk.DexPool;
import app.apk.StringRef;
import app.apk.TypeItem;
import app.apk.TypeList;

import org.jf.dexlib2.AccessFlags;

public class ClassInfoEditor extends Activity {

	/**
	 * Matches a single whitespace character, so runs of spaces yield empty parts, which the
	 * callers skip.
	 */
	public static final Pattern whitespace = Pattern.compile("\\s");
	boolean modified;
	EditText accessFlagsEdit;
	EditText superClassEdit;
	EditText interfaceEdit;
	EditText sourceFileEdit;
	ClassEntry classEntry;

	// Writes the edited values back into the selected class entry
	static void applyChanges(ClassInfoEditor editor, DexPool pool) {
		// Flag names are OR-ed together: "public final" gives 0x1 | 0x10 = 0x11. Any exception
		// only shows an error and leaves accessFlags unchanged, while the remaining fields are
		// still applied.
		try {
			String flagsText = editor.accessFlagsEdit.getText().toString();
			// An empty field means no flags at all.
			int flags = 0;
			if (flagsText != null && !flagsText.equals("")) {
				String[] parts = whitespace.split(editor.accessFlagsEdit.getText().toString());
				if (parts != null) {
					for (String part : parts) {
						// Leading or doubled whitespace gives empty parts, which are no flag.
						if (!part.equals(""))
							flags = AccessFlags.getAccessFlag(part).getValue() | flags;
					}
				}
			}
			editor.classEntry.accessFlags = flags;
		} catch (Exception e) {
			Main.showError(editor, "Access Flag Error ");
		}
		// The superclass is always replaced from the field text, even when that text is empty.
		editor.classEntry.superClass = TypeItem.of(pool, editor.superClassEdit.getText().toString());
		ArrayList list = new ArrayList();
		String interfaceText = editor.interfaceEdit.getText().toString();
		if (interfaceText != null && !interfaceText.equals("")) {
			String[] names = whitespace.split(interfaceText);
			if (names != null) {
				for (String name : names) {
					if (!name.equals("")) {
						list.add(TypeItem.of(pool, name));
					}
				}
			}
		}
		// With no interface names, interfaces becomes null instead of an empty list.
		editor.classEntry.interfaces = list.size() > 0 ? TypeList.of(pool, list) : null;
		String sourceFile = editor.sourceFileEdit.getText().toString().trim();
		if (!sourceFile.equals("")) {
			editor.classEntry.sourceFile = StringRef.of(pool, sourceFile);
		} else {
			editor.classEntry.sourceFile = null;
		}
		// Flags the dex as changed for ClassList, and clears this screen's flag so back no longer
		// asks.
		ClassList.modified = true;
		editor.modified = false;
	}

	static void setModified(ClassInfoEditor editor) {
		editor.modified = true;
	}

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		if(!Main.created){
			Process.killProcess(Process.myPid());
			return;
		}
		setContentView(R.layout.dex_class_info_editor);
		ClassInfoTextWatcher classInfoTextWatcher= new ClassInfoTextWatcher(this);
		accessFlagsEdit = (EditText) findViewById(R.id.access_flags_edit);
		accessFlagsEdit.addTextChangedListener(classInfoTextWatcher);
		superClassEdit = (EditText) findViewById(R.id.super_class_edit);
		superClassEdit.addTextChangedListener(classInfoTextWatcher);
		interfaceEdit = (EditText) findViewById(R.id.interface_edit);
		interfaceEdit.addTextChangedListener(classInfoTextWatcher);
		sourceFileEdit = (EditText) findViewById(R.id.source_file_edit);
		sourceFileEdit.addTextChangedListener(classInfoTextWatcher);
		classEntry = ClassList.selectedClass;
		// The flags are shown as space-separated names, the same form applyChanges splits and
		// parses back.
		accessFlagsEdit.setText(AccessFlags.formatAccessFlagsForClass(classEntry.getAccessFlags()));
		String superName= classEntry.getSuperClass() != null ? classEntry.getSuperClass().getDescriptor() : "";
		superClassEdit.setText(superName);
		// Interfaces are joined with spaces to match the whitespace split in applyChanges.
		String interfaceText= classEntry.getInterfaces() != null ?classEntry.getInterfaces().join(" "): "";
		interfaceEdit.setText(interfaceText);
		String sourceFile=classEntry.getSourceFile() != null ?classEntry.getSourceFile().getString(): "";
		sourceFileEdit.setText(sourceFile);
		// Reset after the setText calls above, because they notify the attached text watcher.
		modified = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops references to the entry and the views once the screen is gone.
		classEntry = null;
		accessFlagsEdit = null;
		superClassEdit = null;
		interfaceEdit = null;
		sourceFileEdit = null;
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with unsaved edits asks whether to save and consumes the key; otherwise default
		// handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && modified) {
			new ConfirmDialog(this).show(getString(R.string.prompt), getString(R.string.is_save), R.string.save, R.string.nosvae, new ClassInfoSaveCallback(this));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
