/*
 * Lists the selected class's direct methods and then its virtual ones, each as name plus
 * descriptor. A tap stores which array and index were chosen in static fields, then opens
 * CodeEditor.
 */
package bin.editor;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yuewen.mt.R;

import java.util.ArrayList;

import app.apk.ClassData;
import app.apk.EncodedMethod;

/**
 * Direct then virtual methods of the selected class; a tap opens the method's code.
 */
public class MethodList extends ListActivity {
	static boolean isDirect;
	static int selectedIndex;
	private int directCount;

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.dex_class_list);
		((TextView) findViewById(R.id.title)).setText(R.string.method_list);
		ClassData data = ClassList.selectedClass.getClassData();
		// The number of direct rows is the boundary that maps a row back to its array.
		directCount = data.getDirectMethods().length;
		ArrayList rows = new ArrayList();
		for (EncodedMethod m : data.getDirectMethods())
			rows.add(m.methodRef.getName().getString() + m.methodRef.getProto().getString());
		for (EncodedMethod m : data.getVirtualMethods())
			rows.add(m.methodRef.getName().getString() + m.methodRef.getProto().getString());
		setListAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, rows));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		isDirect = position < directCount;
		// With 3 direct methods, row 2 is direct index 2 and row 5 is virtual index 2.
		selectedIndex = isDirect ? position : position - directCount;
		startActivity(new Intent(this, CodeEditor.class));
	}
}
