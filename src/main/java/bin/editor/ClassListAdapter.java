/*
 * Shows a ClassList in a list view in one of two modes. With showRoot set, it shows four fixed
 * entries, each with a title and an icon from parallel arrays. Otherwise it shows the strings in
 * list.items, giving names that end in "/" a folder icon and the rest a class icon. getCount and
 * getView both branch on showRoot, so the list only reflects a change of that flag after the
 * adapter is notified. Each row reuses convertView when one is given and otherwise inflates the
 * same item layout.
 */
package bin.editor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yuewen.mt.R;

final class ClassListAdapter extends BaseAdapter {
  protected final Context context;
  protected final LayoutInflater inflater;
  final ClassList list;
  /**
   * icons and titles are parallel arrays: entry i of each describes root row i, so both must keep
   * the same order and four entries to match getCount.
   */
  final int[] icons;
  final String[] titles;
  /**
   * Starts true, so a new adapter shows the four root entries until the flag is cleared.
   */
  boolean showRoot = true;
  /**
   * Holds the row last returned by getView and is overwritten on every call.
   */
  LinearLayout currentView;

  public ClassListAdapter(ClassList list, Context context) {
    super();
    this.list = list;
    this.titles =
        new String[]{list.getString(R.string.class_list),
            list.getString(R.string.string_pool),
            list.getString(R.string.search_class),
            list.getString(R.string.advanced_search)};
    this.icons = new int[]{R.drawable.fi_clazz,
        R.drawable.fi_string, R.drawable.fi_search,
        R.drawable.fi_search};
    this.context = context;
    this.inflater =
        (LayoutInflater) this.context.getSystemService("layout_inflater");
  }

  public final int getCount() {
    // In root mode the count is fixed at 4, the length of titles and icons; otherwise it follows
    // list.items, so an empty list gives zero rows.
    return !showRoot ? list.items.size() : 4;
  }

  public final Object getItem(int index) {
    return list.items.get(index);
  }

  public final long getItemId(int index) {
    // The position doubles as the row id.
    return index;
  }

  public final View getView(int position,
      View convertView,
      ViewGroup parent) {
    String item;
    if (!showRoot) {
      item = (String) list.items.get(position);

      if (convertView == null) {
        this.currentView =
            (LinearLayout) this.inflater.inflate(R.layout.dex_class_list_item,
                null);
      } else {
        this.currentView = (LinearLayout) convertView;
      }

      ImageView icon = (ImageView) this.currentView
          .findViewById(R.id.list_item_icon);
      ClassTree pathTree = list.classTree;
      // A trailing slash marks a package entry, the same convention ClassTree uses for folder
      // keys; for example, "util/" gets the folder icon and "Main" gets the class icon.
      if (item.endsWith("/")) {
        icon.setImageResource(R.drawable.fi_dir);
      } else {
        icon.setImageResource(R.drawable.fi_clazz);
      }
    } else {
      item = titles[position];

      if (convertView == null) {
        this.currentView =
            (LinearLayout) this.inflater.inflate(R.layout.dex_class_list_item,
                null);
      } else {
        this.currentView = (LinearLayout) convertView;
      }
      ImageView icon = (ImageView) this.currentView
          .findViewById(R.id.list_item_icon);
      // The position indexes icons directly, so root position 2 shows fi_search beside the third
      // title.
      icon.setImageResource(this.icons[position]);
    }

    TextView title = (TextView) this.currentView
        .findViewById(R.id.list_item_title);
    // item is the root title in root mode, or the list entry with any trailing slash otherwise.
    title.setText(item);
    return this.currentView;
  }
}
