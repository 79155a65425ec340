/*
 * Adapts ClassItem's menuTitles list to a ListView, one row per title, using the position as the
 * row id.
 */
package bin.editor;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yuewen.mt.R;

/**
 * Rows of the class menu, from item.menuTitles.
 */
final class ClassItemAdapter extends BaseAdapter {
  final ClassItem item;
  private final LayoutInflater inflater;

  ClassItemAdapter(ClassItem item, Application app) {
    this.item = item;
    // Built once from the application context and reused for every row.
    this.inflater = LayoutInflater.from(app);
  }

  public final int getCount() {
    return item.menuTitles.size();
  }

  public final Object getItem(int position) {
    return item.menuTitles.get(position);
  }

  public final long getItemId(int position) {
    return position;
  }

  public final View getView(int position, View convertView, ViewGroup parent) {
    // Recycled rows are reused; new rows are inflated with no parent, so the layout root's layout
    // parameters are not applied at inflation.
    View view = convertView != null ? convertView : inflater.inflate(R.layout.dex_class_list_item, null);
    ((TextView) view.findViewById(R.id.list_item_title)).setText((String) item.menuTitles.get(position));
    return view;
  }
}
