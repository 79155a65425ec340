/*
 * Loads the method chosen in MethodList into three edit boxes and writes them back into that
 * method object on save. The text listeners are attached only after the boxes are filled, so
 * loading does not mark the screen modified; any later keystroke does. Back then offers either to
 * save, which runs applyChanges and finishes, or to finish without saving.
 */
package bin.editor;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;

import com.yuewen.mt.R;

import org.jf.dexlib2.AccessFlags;

import app.apk.ClassData;
import app.apk.ConfirmDialog;
import app.apk.EncodedMethod;
import app.apk.StringRef;
import app.apk.Task;

/**
 * Header of the method open in CodeEditor: access flags, name and descriptor. Back asks to save
 * edits, as ClassInfoEditor does.
 */
public class MethodItemEditor extends Activity implements TextWatcher {
	boolean modified;
	EncodedMethod method;
	EditText flagsEdit;
	EditText nameEdit;
	EditText protoEdit;

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.dex_method_item_editor);
		ClassData data = ClassList.selectedClass.getClassData();
		// The index from MethodList is already relative to the array that isDirect picks.
		method = (MethodList.isDirect ? data.getDirectMethods() : data.getVirtualMethods())[MethodList.selectedIndex];
		flagsEdit = (EditText) findViewById(R.id.access_flags_edit);
		flagsEdit.setText(AccessFlags.formatAccessFlagsForMethod(method.accessFlags));
		nameEdit = (EditText) findViewById(R.id.method_name_edit);
		nameEdit.setText(method.methodRef.getName().getString());
		protoEdit = (EditText) findViewById(R.id.method_proto_edit);
		protoEdit.setText(method.methodRef.getProto().getString());
		flagsEdit.addTextChangedListener(this);
		nameEdit.addTextChangedListener(this);
		protoEdit.addTextChangedListener(this);
	}

	final void applyChanges() {
		try {
			int flags = 0;
			// Flag names are split on whitespace and ORed together. The empty check skips the
			// single blank part that split yields for an empty text.
			for (String part : ClassInfoEditor.whitespace.split(flagsEdit.getText().toString().trim()))
				if (!part.equals(""))
					flags |= AccessFlags.getAccessFlag(part).getValue();
			// flags is assigned only if every name resolves. A name that fails raises, so the old
			// flags stay and an error is shown, while the name and descriptor below are still
			// applied.
			method.accessFlags = flags;
		} catch (Exception e) {
			Main.showError(this, "Access Flag Error ");
		}
		// Name and descriptor are turned into string references of the dex that ClassList holds.
		method.methodRef.name = StringRef.of(ClassList.dexEditor, nameEdit.getText().toString().trim());
		method.methodRef.proto = StringRef.of(ClassList.dexEditor, protoEdit.getText().toString().trim());
		// ClassList.modified marks the dex as needing a save. The local flag is cleared because
		// the edits now live in the method.
		ClassList.modified = true;
		modified = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && modified) {
			new ConfirmDialog(this).show(getString(R.string.prompt), getString(R.string.is_save), R.string.save,
					R.string.nosvae, new Task() {
						public boolean isDone() {
							applyChanges();
							finish();
							return true;
						}

						public void run() {
							finish();
						}
					});
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void afterTextChanged(Editable s) {
		modified = true;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
