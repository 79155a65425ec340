/*
 * Shows the methods a ClassItem search found, kept as four parallel static lists that setResults
 * fills. Each row is the name followed by the descriptor. A tap hands that row's direct flag and
 * index to MethodList, then opens CodeEditor.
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
import java.util.List;

/**
 * Methods found by a ClassItem search; a tap opens the method's code.
 */
public class SearchMethods extends ListActivity {
	/**
	 * Entry i of every list describes the same method, so all four must have the same length and
	 * order.
	 */
	static List names;
	static List descriptors;
	static List directFlags;
	static List indices;

	static void setResults(List names, List descriptors, List directFlags, List indices) {
		SearchMethods.names = names;
		SearchMethods.descriptors = descriptors;
		SearchMethods.directFlags = directFlags;
		SearchMethods.indices = indices;
	}

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.dex_class_list);
		((TextView) findViewById(R.id.title)).setText(R.string.search_method);
		ArrayList rows = new ArrayList();
		for (int i = 0; i < names.size(); i++)
			rows.add((String) names.get(i) + descriptors.get(i));
		setListAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, rows));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The chosen method travels only through these static fields, because the Intent below
		// carries no extras.
		MethodList.isDirect = (Boolean) directFlags.get(position);
		MethodList.selectedIndex = (Integer) indices.get(position);
		startActivity(new Intent(this, CodeEditor.class));
	}
}
