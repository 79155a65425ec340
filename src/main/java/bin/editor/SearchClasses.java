/*
 * Lists the class names that a ClassList search left in the static results list. Tapping a row
 * selects that class in ClassList and opens ClassItem.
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

import java.util.List;

/**
 * Classes found by a ClassList search; a tap opens the class.
 */
public class SearchClasses extends ListActivity {
	/**
	 * Static so the search can fill it before this activity starts. It must be set before
	 * onCreate, which hands it straight to the adapter.
	 */
	static List results;

	static void setResults(List list) {
		results = list;
	}

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.dex_class_list);
		((TextView) findViewById(R.id.title)).setText(R.string.search_class);
		setListAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, results));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter shows results unfiltered and in order, so the row position indexes the same
		// list.
		ClassList.selectClass((String) results.get(position));
		startActivity(new Intent(this, ClassItem.class));
	}
}
