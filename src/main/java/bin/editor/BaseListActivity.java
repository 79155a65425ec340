/*
 * Overrides ListActivity's lifecycle, key, menu, click and result callbacks as final methods, and
 * each one forwards to an overridable hook, so subclasses override only the hooks. The default
 * hooks keep the framework's behaviour: keys go to the superclass, menus are shown, and menu items
 * are left unhandled.
 */
package bin.editor;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

/**
 * List screen base of ClassList, ClassItem, ArscList, ListTextEditor and Trans: the framework
 * callbacks are handed to the hooks below.
 */
public abstract class BaseListActivity extends ListActivity {

	@Override
	protected final void onCreate(Bundle b) {
		// The activity is fully created before initialize runs.
		super.onCreate(b);
		initialize(b);
	}

	public void initialize(Bundle b) {
	}

	@Override
	protected final void onDestroy() {
		// destroy runs before super.onDestroy, while the activity's state is still intact.
		destroy();
		super.onDestroy();
	}

	public void destroy() {
	}

	@Override
	protected final void onListItemClick(ListView l, View v, int position, long id) {
		// Only the list and the position reach the hook; the clicked view and the id are dropped.
		onItemSelected(l, position);
	}

	public abstract void onItemSelected(ListView l, int position);

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		return handleKeyDown(keyCode, event);
	}

	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		// Calling super gives the framework's key handling, such as Back, unless a subclass
		// returns its own result.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		return createOptions(menu);
	}

	public boolean createOptions(Menu menu) {
		return true;
	}

	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {
		return prepareOptions(menu);
	}

	public boolean prepareOptions(Menu menu) {
		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		return handleOptionsItem(item);
	}

	public boolean handleOptionsItem(MenuItem item) {
		return false;
	}

	@Override
	public final boolean onContextItemSelected(MenuItem item) {
		return handleContextItem(item);
	}

	public boolean handleContextItem(MenuItem item) {
		return false;
	}

	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the request and result codes reach the hook; the returned Intent is dropped.
		onResultReceived(requestCode, resultCode);
	}

	public void onResultReceived(int requestCode, int resultCode) {
	}
}
