/*
 * Search setup dialog that collects name and exclude patterns, a whole-name option, a content
 * option and a size range, then hands itself to FileSearcher. The patterns and options are static,
 * so they carry over to later dialogs. The two patterns are also saved to Main.prefs on dismiss
 * and loaded again by the static block. When useDialogManager is set, or the menu button is
 * pressed, dialogManager.showResults takes over instead of the form.
 */
package app.apk;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import bin.editor.Main;

import com.yuewen.mt.R;

public final class FileSearchDialog implements DialogInterface.OnDismissListener, View.OnClickListener {
    /**
     * Name pattern. It defaults to "*.*" when prefs hold none.
     */
    static String searchPattern;
    private View showMenuButton;
    
    LayoutDialog dialog;
    private View[] buttons = new View[2];
    private EditText[] editFields = new EditText[2];
    private CheckBox[] checkBoxes = new CheckBox[2];
    
    /**
     * Exclude pattern. It is null until one has been saved, and the text field then shows empty.
     */
    static String excludePattern;
    static boolean matchWholeName = true;
    private static boolean searchContents;
    /**
     * Size bounds in bytes from parseSize, where -1 means no bound.
     */
    long minSize;
    long maxSize;
    TextView minSizeView;
    TextView maxSizeView;
    String path;
    /**
     * One manager shared by every instance.
     */
    public static DialogManager dialogManager = new DialogManager();
    public static boolean useDialogManager = false;
    
    static long parseSize(String s) {
        // Converts a size label such as "10KB" or "5B" to bytes; -1 stands for unlimited
        if(s.equals(Main.getResString(R.string.unlimited)))
            return -1;
        // Two suffix characters are dropped and the number is scaled. For example, "2MB" gives 2 ×
        // 1024 × 1024 = 2097152. A prefix that is not a number throws NumberFormatException.
        if(s.endsWith("KB"))
            return Long.valueOf(s.substring(0,s.length() - 2)).longValue() * 1024;
        if(s.endsWith("MB"))
            return Long.valueOf(s.substring(0,s.length() - 2)).longValue() * 1024 * 1024;
        // The product starts from a long, so "3GB" gives 3221225472 without int overflow.
        if(s.endsWith("GB"))
            return Long.valueOf(s.substring(0,s.length() - 2)).longValue() * 1024 * 1024 * 1024;
        // Any other label loses only its last character, so "512B" gives 512.
        return Long.valueOf(s.substring(0,s.length() - 1)).longValue();
        
    }
    
    /**
     * path is shown in the form, and FileSearcher reaches it through this object.
     */
    public FileSearchDialog(String s) {
        path = s;
        if(!useDialogManager)
            initView();
        else
            dialogManager.showResults(this);
    }
    
    static {
        // Runs once when the class loads, so Main.prefs must be ready before the first search
        // dialog.
        searchPattern = Main.prefs.getString("search1", "*.*");
        excludePattern = Main.prefs.getString("search2", null);
    }
    
    /**
     * Builds the form, fills it from the static options and the saved size labels, wires every
     * clickable view to onClick, and parses the labels into minSize and maxSize.
     */
    private void initView() {
        dialog=new LayoutDialog(R.layout.file_search);
        editFields[0]=(EditText)dialog.findViewById(R.id.editText1);
        editFields[0].setText(searchPattern);
        editFields[1]=(EditText)dialog.findViewById(R.id.editText2);
        editFields[1].setText(excludePattern);
        checkBoxes[0]=(CheckBox)dialog.findViewById(R.id.checkBox1);
        checkBoxes[1]=(CheckBox)dialog.findViewById(R.id.checkBox3);
        checkBoxes[0].setChecked(matchWholeName);
        checkBoxes[1].setChecked(searchContents);
        showMenuButton=dialog.findViewById(R.id.menu_show);
        // The searchC section is shown only while content search is on.
        dialog.findViewById(R.id.searchC).setVisibility(searchContents ? View.VISIBLE:View.GONE);
        ((TextView)dialog.findViewById(R.id.small)).setText(path);
        showMenuButton.setOnClickListener(this);
        checkBoxes[1].setOnClickListener(this);
        buttons[0]=dialog.findViewById(R.id.ok);
        buttons[0].setOnClickListener(this);
        buttons[1]=dialog.findViewById(R.id.cancel);
        buttons[1].setOnClickListener(this);
        minSizeView = (TextView) dialog.findViewById(R.id.textView1);//最小
        maxSizeView = (TextView) dialog.findViewById(R.id.textView2);//最大 
        minSizeView.setOnClickListener(this);
        maxSizeView.setOnClickListener(this);
        // Size labels default to the unlimited string, which parseSize turns into -1.
        minSizeView.setText(Main.prefs.getString("size_min", Main.getResString(R.string.unlimited)));
        maxSizeView.setText(Main.prefs.getString("size_max", Main.getResString(R.string.unlimited)));
        minSize = parseSize(minSizeView.getText().toString());
        maxSize = parseSize(maxSizeView.getText().toString());
        dialog.setOnDismissListener(this);
        dialog.show();
    }
    
    /**
     * Builds the form on first use, for example when the constructor went to the dialog manager
     * instead.
     */
    public final void show() {
        if(dialog != null)
            dialog.show();
        else
            initView();
    }
    
    public final void onClick(View view) {
        // Ticking the content box shows or hides the searchC section at once, before OK is
        // pressed.
        if(view == checkBoxes[1]) {
            searchContents = checkBoxes[1].isChecked();
            dialog.findViewById(R.id.searchC).setVisibility(searchContents ? View.VISIBLE:View.GONE);
        } else if(view == maxSizeView) {
            MaxSizePicker sizePicker = new MaxSizePicker(this);
            sizePicker.dialog.show();
        } else if(view == minSizeView) {
            MinSizePicker minSizePicker = new MinSizePicker(this);
            minSizePicker.dialog.show();
        } else if(view == showMenuButton) {
            // Dismissing first triggers onDismiss, so the patterns are saved before the results
            // show.
            dialog.dismiss();
            dialogManager.showResults(this);
        } else if(view == buttons[0]) {
            searchPattern = editFields[0].getText().toString();
            // An empty name pattern is refused with a toast, and nothing else from the form is
            // read.
            if(searchPattern.length() > 0) {
                excludePattern = editFields[1].getText().toString();
                matchWholeName = checkBoxes[0].isChecked();
                searchContents = checkBoxes[1].isChecked();
                FileSearcher searcher = new FileSearcher(this);
                // startScan runs when contents are off, or when there is no exclude pattern and
                // both bounds are -1. For example, contents on with exclude "*.bak" runs
                // startSearch.
                if(!searchContents || (excludePattern.length() <= 0 && maxSize == -1 && minSize == -1))
                    searcher.startScan();
                else
                    searcher.startSearch();
            } else {
                Main.toastShort(R.string.please_input_search_concent);
            }
        } else {
            // Any other view, such as Cancel, only closes the dialog.
            dialog.dismiss();
        }
    }
    
    /**
     * Copies the form back into the statics but commits only the two patterns; the checkbox states
     * stay in memory only.
     */
    public final void onDismiss(DialogInterface dialog) {
        searchPattern = editFields[0].getText().toString();
        excludePattern = editFields[1].getText().toString();
        matchWholeName = checkBoxes[0].isChecked();
        searchContents = checkBoxes[1].isChecked();
         SharedPreferences.Editor editor = Main.prefs.edit();
        editor.putString("search1",searchPattern);
        editor.putString("search2",excludePattern);
        editor.commit();
    }
}
