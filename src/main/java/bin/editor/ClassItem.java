/*
 * Lists four actions for the class held in ClassList.selectedClass and runs three kinds of method
 * search over that class. All searches share the static ignoreCase flag and read the query from
 * ClassList.searchName. Each one walks direct methods first, then virtual methods. Matches are
 * collected into four parallel lists, handed to SearchMethods.setResults, and then the
 * SearchMethods screen is opened. The code search runs on a separate thread behind a
 * BottomProgressDialog; the name searches run on the calling thread.
 */
package bin.editor;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.yuewen.mt.R;

import java.util.ArrayList;
import java.util.List;

import android.widget.Toast;
import app.apk.ClassData;
import app.apk.DexSearchDialog;
import app.apk.EncodedMethod;
import app.apk.MethodSearch;
import app.apk.BottomProgressDialog;

public class ClassItem extends BaseListActivity {
    /**
     * Filled in initialize with four titles whose order matches positions 0 to 3 in
     * onItemSelected: class info editor, field list, method list, search.
     */
    List menuTitles;
    private ClassItemAdapter adapter;

    /**
     * Static, so the setting is shared by every ClassItem and all three searches. It starts as
     * true, which makes matching case-insensitive.
     */
    static boolean ignoreCase = true;

    // Runs on a worker thread; stops early when the progress dialog is cancelled.
    static void searchMethodsWithProgress(ClassItem item, String s, BottomProgressDialog progress) {
        // The four lists stay parallel: each match appends exactly one entry to each, so position
        // k in every list describes the same method.
        List names = new ArrayList();
        List descriptors = new ArrayList();
        List directFlags = new ArrayList();
        List indices = new ArrayList();
        // The selected class is read when the search runs, not when it was started.
        ClassData classData = ClassList.selectedClass.getClassData();
        // When the class has no class data, the four lists stay empty but are still published, so
        // SearchMethods opens with no results.
        if (classData != null) {
            EncodedMethod[] directMethods = classData.getDirectMethods();
            EncodedMethod[] virtualMethods = classData.getVirtualMethods();
            int length = directMethods.length;
            for (int i = 0; i < length && !progress.cancelled; i++) {
                EncodedMethod method = directMethods[i];
                // The dialog shows each method's name before that method is tested, so it names
                // the method being scanned, matched or not.
                progress.updateMessage(method.methodRef.getName().getString());
                // The progress search uses containsCode. The other two searches use containsString
                // or an exact name comparison.
                if (MethodSearch.containsCode(method, s, ignoreCase)) {
                    names.add(method.methodRef.getName().getString());
                    descriptors.add(method.methodRef.getProto().getString());
                    directFlags.add(Boolean.valueOf(true));
                    // i is the index inside directMethods only. Paired with the true flag, it
                    // identifies the method without offsetting it by the other array's length.
                    indices.add(Integer.valueOf(i));
                }
            }
            int length1 = virtualMethods.length;
            // The cancel check is also in this loop, so a cancel stops the virtual pass too.
            for (int i = 0; i < length1 && !progress.cancelled; i++) {
                EncodedMethod method = virtualMethods[i];
                progress.updateMessage(method.methodRef.getName().getString());
                if (MethodSearch.containsCode(method, s, ignoreCase)) {
                    names.add(method.methodRef.getName().getString());
                    descriptors.add(method.methodRef.getProto().getString());
                    directFlags.add(Boolean.valueOf(false));
                    // For example, a match at virtualMethods[2] is stored with flag false and
                    // index 2.
                    indices.add(Integer.valueOf(i));
                }
            }
        }
        // This runs after a cancel as well, so matches found before the cancel are still published
        // and the results screen still opens.
        progress.dismissProgress();
        SearchMethods.setResults(names, descriptors, directFlags, indices);
        // Called on the same worker thread that ran the scan.
        item.openSearchMethods();
    }

    //UI
    private void showToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    final void openSearchMethods() {
        startActivity(new Intent(this, SearchMethods.class));
    }

    static void searchMatchingMethods(ClassItem item) {
        // An empty query only shows a toast. The previous results stay untouched, and no screen
        // opens.
        if (ClassList.searchName.length() == 0) {
            item.showToast(item.getString(R.string.search_name_empty));
        } else {
            String searchName = ClassList.searchName;
            List names = new ArrayList();
            List descriptors = new ArrayList();
            List directFlags = new ArrayList();
            List indices = new ArrayList();
            ClassData classData = ClassList.selectedClass.getClassData();
            if (classData != null) {
                EncodedMethod[] directMethods = classData.getDirectMethods();
                EncodedMethod[] virtualMethods = classData.getVirtualMethods();
                int length = directMethods.length;
                for (int i = 0; i < length; i++) {
                    EncodedMethod method = directMethods[i];
                    // Matching goes through MethodSearch.containsString with the shared ignoreCase
                    // flag. The loop has no progress reporting or cancel check.
                    if (MethodSearch.containsString(method, searchName, ignoreCase)) {
                        names.add(method.methodRef.getName().getString());
                        descriptors.add(method.methodRef.getProto().getString());
                        directFlags.add(Boolean.valueOf(true));
                        indices.add(Integer.valueOf(i));
                    }
                }
                int length1 = virtualMethods.length;
                for (int i = 0; i < length1; i++) {
                    EncodedMethod method = virtualMethods[i];
                    if (MethodSearch.containsString(method, searchName, ignoreCase)) {
                        names.add(method.methodRef.getName().getString());
                        descriptors.add(method.methodRef.getProto().getString());
                        directFlags.add(Boolean.valueOf(false));
                        indices.add(Integer.valueOf(i));
                    }
                }
            }
            SearchMethods.setResults(names, descriptors, directFlags, indices);
            item.openSearchMethods();
        }
    }

    /**
     * Keeps only methods whose whole name equals the query. Substring matches are excluded.
     */
    static void searchMethodsByName(ClassItem item) {
        if (ClassList.searchName.length() == 0) {
            item.showToast(item.getString(R.string.search_name_empty));
        } else {
            String searchName = ClassList.searchName;
            List names = new ArrayList();
            List descriptors = new ArrayList();
            List directFlags = new ArrayList();
            List indices = new ArrayList();
            ClassData classData = ClassList.selectedClass.getClassData();
            if (classData != null) {
                EncodedMethod[] directMethods = classData.getDirectMethods();
                EncodedMethod[] virtualMethods = classData.getVirtualMethods();
                int length = directMethods.length;
                for (int i = 0; i < length; i++) {
                    EncodedMethod method = directMethods[i];
                    // With ignoreCase true, a query of "OnCreate" matches a method named
                    // "onCreate". With it false, only the exact spelling matches.
                    if (ignoreCase ? method.methodRef.getName().getString().equalsIgnoreCase(searchName)
                            : method.methodRef.getName().getString().equals(searchName)) {
                        names.add(method.methodRef.getName().getString());
                        descriptors.add(method.methodRef.getProto().getString());
                        directFlags.add(Boolean.valueOf(true));
                        indices.add(Integer.valueOf(i));
                    }
                }
                int length1 = virtualMethods.length;
                for (int i = 0; i < length1; i++) {
                    EncodedMethod method = virtualMethods[i];
                    if (ignoreCase ? method.methodRef.getName().getString().equalsIgnoreCase(searchName)
                            : method.methodRef.getName().getString().equals(searchName)) {
                        names.add(method.methodRef.getName().getString());
                        descriptors.add(method.methodRef.getProto().getString());
                        directFlags.add(Boolean.valueOf(false));
                        indices.add(Integer.valueOf(i));
                    }
                }
            }
            SearchMethods.setResults(names, descriptors, directFlags, indices);
            item.openSearchMethods();
        }
    }

    /**
     * Applies the same empty-query check as the other searches before creating any dialog or
     * thread.
     */
    static void startDeepSearch(ClassItem item) {
        if (ClassList.searchName.length() == 0) {
            item.showToast(item.getString(R.string.search_name_empty));
        } else {
            BottomProgressDialog progress = new BottomProgressDialog(item);
            // The deep search runs on its own thread so a long scan does not block the screen.
            // BottomProgressDialog is created first so the task can report to it and watch for a cancel.
            new Thread(new MethodSearchTask(item, progress)).start();
        }
    }

    @Override
    public final void initialize(Bundle bundle) {
        super.initialize(bundle);
        // The screen is laid out only when Main.created is set. Otherwise killProcess ends the
        // whole process, and nothing below runs.
        if (!Main.created) {
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            setContentView(R.layout.dex_class_list);
            ((TextView) this.findViewById(R.id.title)).setText(R.string.class_item);
            this.menuTitles = new ArrayList();
            this.menuTitles.add(getString(R.string.class_info_editor));
            this.menuTitles.add(getString(R.string.field_list));
            this.menuTitles.add(getString(R.string.method_list));
            this.menuTitles.add(getString(R.string.search_method));
            adapter = new ClassItemAdapter(this, getApplication());
            setListAdapter(adapter);
            // A long press on a row opens a context menu, whose choice is handled by
            // handleContextItem.
            registerForContextMenu(getListView());
        }
    }

    @Override
    public final void onItemSelected(android.widget.ListView ignored, int position) {
        // Positions 0 to 2 open the class info editor, field list and method list screens.
        // Position 3 opens the search dialog. Any other position does nothing.
        if (position == 1) {
            startActivity(new Intent(this, FieldList.class));
        } else if (position == 2) {
            startActivity(new Intent(this, MethodList.class));
        } else if (position == 0) {
            startActivity(new Intent(this, ClassInfoEditor.class));
        } else if (position == 3) {
            // The dialog is prefilled with the last query kept in ClassList.searchName. The
            // callback receives both this activity and the dialog.
            DexSearchDialog ew = new DexSearchDialog(this, ClassList.searchName);
            ew.setCallback(new ClassItemCallback(this, ew));
        }
    }

    @Override
    public final boolean handleContextItem(android.view.MenuItem menuItem) {
        android.widget.AdapterView.AdapterContextMenuInfo info = null;
        try {
            // The cast fails when the menu was not built for an adapter view row. That case is
            // logged and reported as not handled.
            info = (android.widget.AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
        } catch (ClassCastException cce) {
            Log.e(cce.toString(), "Bad menuInfo");
            return false;
        }
        // Every item id reaches the default branch, which reports the item as handled.
        switch (menuItem.getItemId()) {
            default:
                return true;
        }

    }
}
