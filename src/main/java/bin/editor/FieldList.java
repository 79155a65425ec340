/*
 * Builds a fixed text list from the class that ClassList has selected. Each row is the formatted
 * access flags, then the name and the type, and static rows also get their initial value when one
 * is set. The rows are built once in onCreate, so edits made elsewhere only appear when the screen
 * is opened again.
 */
package bin.editor;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.yuewen.mt.R;

import org.jf.dexlib2.AccessFlags;
import org.jf.dexlib2.iface.Field;

import java.util.ArrayList;

import app.apk.ClassData;
import app.apk.EncodedValue;
import app.apk.FileOpener;

/**
 * Static then instance fields of the selected class, static ones with their initial value.
 */
public class FieldList extends ListActivity {

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.dex_class_list);
		((TextView) findViewById(R.id.title)).setText(R.string.field_list);
		ClassData data = ClassList.selectedClass.getClassData();
		ArrayList rows = new ArrayList();
		for (Field f : data.getStaticFields()) {
			// A field with no initial value gets no suffix, and so does a value whose conversion
			// returns null.
			String value = f.getInitialValue() != null ? FileOpener.valueToString(EncodedValue.of(f.getInitialValue())) : null;
			rows.add(row(f) + (value != null ? " = " + value : ""));
		}
		for (Field f : data.getInstanceFields())
			rows.add(row(f));
		setListAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, rows));
	}

	private static String row(Field f) {
		return AccessFlags.formatAccessFlagsForField(f.getAccessFlags()) + " " + f.getName() + ":" + f.getType();
	}
}
