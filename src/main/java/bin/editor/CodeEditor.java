package bin.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.yuewen.mt.R;

import app.apk.ClassEntry;
import app.apk.MemberDef;
import app.apk.LoadingDialog;
import app.apk.ConfirmDialog;
import app.apk.MethodSmali;

public class CodeEditor extends Activity implements View.OnClickListener {
	/**
	 * When true the editor is read-only: the menu leaves out Save, and Back or Exit leave without
	 * asking.
	 */
	boolean saved;
	/**
	 * Back and Exit read this to decide whether to ask before leaving; a successful Save sets it
	 * false.
	 */
	boolean modified;
	SharedPreferences prefs;
	ClassEntry classEntry;
	EditText findText;
	EditText replaceText;
	EditText codeText;
	private View searchPanel;
	private View replaceAllButton;
	private View replaceFindButton;
	private View nextButton;
	private View cancelButton;
	private View replaceButton;
	private View lastButton;
	/**
	 * Direction of the last search step, kept so Replace-and-find repeats it; Next sets it true
	 * and Previous sets it false.
	 */
	private boolean searchForward = true;
	private void confirmSave(){
		ConfirmDialog d=new ConfirmDialog(this);
		d.show(getString(R.string.prompt), getString(R.string.is_save), R.string.save, R.string.nosvae, new EditorCallback(this));
	}
	private void showToast(String msg){
		Toast.makeText(this,msg, Toast.LENGTH_SHORT).show();
	}
    final void exitEditor() {
        // Hands the launching intent back as the result data before closing.
        setResult(R.layout.dex_code_editor, getIntent());
        finish();
    }
	/**
	 * Returns false and shows the exception's message if saveSource throws; on success it also
	 * sets ClassList.modified.
	 */
	final boolean saveFile() {
		boolean f=true;
		try {
			methodCode.saveSource(ClassList.dexEditor, codeText.getText().toString());
			ClassList.modified=true;
			showToast(getString(R.string.save_s));
		}catch (Exception e) {
			showToast(e.getMessage());
			f=false;
		}
		return f;
	}
	MemberDef method;
	MethodSmali methodCode;
    /**
     * Case-insensitive search that starts at the selection end. A match selects the found text.
     */
    private void findNext(){
    	boolean found= false;
    	// Searching forward clears the backward flag, so the next failed Previous shows its toast
    	// again.
    	notFoundBackward=false;
        String content = codeText.getText().toString().toLowerCase();
		String query = findText.getText().toString().toLowerCase();
		// When the selection ends at the end of the text there is nothing left to search, so the
		// step counts as not found. For "abcabc" with query "bc" and the selection ending at 3,
		// indexOf returns 4 and 4 to 6 is selected.
		if(codeText.getSelectionEnd() != codeText.length()){
	        int start = content.indexOf(query, codeText.getSelectionEnd());
	        if(start != -1){
	        	found=true;
		        codeText.setSelection(start, start+query.length());
		        codeText.requestFocus();
	        }
		}
		if(!found){
			// The toast appears once for a run of failed forward searches, and a match clears the
			// flag.
			if(!notFoundForward){
				Toast.makeText(this, R.string.notfind, Toast.LENGTH_SHORT).show();
				notFoundForward=true;
			}
		}else notFoundForward=false;
		searchForward=true;
    }
    /**
     * Each flag records that the last search in its direction failed and has already been
     * reported.
     */
    boolean notFoundBackward=false;
    boolean notFoundForward=false;

    /**
     * Called on the loading thread when the method has no code or cannot be shown: the editor
     * becomes read-only (no Save) and says so.
     */
    static void onDecompileFailed(final CodeEditor editor) {
        // Set before posting, so the menu rebuilt on the UI thread drops Save;
        // invalidateOptionsMenu has to run on that thread.
        editor.saved = true;
        editor.runOnUiThread(new Runnable() {
            public void run() {
                editor.invalidateOptionsMenu();
                editor.showToast(editor.getString(R.string.no_data));
            }
        });
    }

    public void onClick(View v) {
    	// Cancel only hides the panel; every other button needs a non-empty query.
    	if(v == cancelButton){
    		searchPanel.setVisibility(View.GONE);
    		return;
    	}
		if (this.findText.length() <= 0) return;
    	if(v == lastButton){
    		notFoundForward=false;
	        String content = codeText.getText().toString().toLowerCase();
			String query = this.findText.getText().toString().toLowerCase();
			boolean found= false;
			// lastIndexOf from one before the selection start finds a match that begins before it.
			// For "abcabc" with query "bc" and selection 4 to 6, it returns 1 and selects 1 to 3.
			// At start 0 there is nothing before the cursor.
			if(this.codeText.getSelectionStart() != 0){
				int start = content.lastIndexOf(query, this.codeText.getSelectionStart() - 1);
		        if(start != -1){
		        	found=true;
			        codeText.setSelection(start, start+query.length());
			        codeText.requestFocus();
		        }
			}
			if(!found){
				if(!notFoundBackward){
					Toast.makeText(this, R.string.notfind, Toast.LENGTH_SHORT).show();
					notFoundBackward=true;
				}
			}else notFoundBackward=false;
			searchForward=false;
    	}else if(v == nextButton){
    		findNext();
    	}else if(v == replaceButton){
			// Replace acts only on a non-empty selection, normally the match just found.
			if (codeText.getSelectionStart() != codeText.getSelectionEnd()){
				String replaceStr = this.replaceText.getText().toString();
	            Editable editable = codeText.getText();
	            editable.replace(codeText.getSelectionStart(), codeText.getSelectionEnd(), replaceStr);
			}
    	}else if(v == replaceFindButton){
			if (codeText.getSelectionStart() != codeText.getSelectionEnd()){
				String replaceStr = this.replaceText.getText().toString();
	            Editable editable = codeText.getText();
	            editable.replace(codeText.getSelectionStart(), codeText.getSelectionEnd(), replaceStr);
			}
     		// After replacing, the search goes on in the direction of the last Next or Previous;
     		// the else branch repeats the Previous logic.
     		if(searchForward) findNext();
     		else{
        		notFoundForward=false;
    	        String content = codeText.getText().toString().toLowerCase();
    			String query = this.findText.getText().toString().toLowerCase();
    			boolean found= false;
    			if(this.codeText.getSelectionStart() != 0){
    				int start = content.lastIndexOf(query, this.codeText.getSelectionStart() - 1);
    		        if(start != -1){
    		        	found=true;
    			        codeText.setSelection(start, start+query.length());
    			        codeText.requestFocus();
    		        }
    			}
    			if(!found){
    				if(!notFoundBackward){
    					Toast.makeText(this, R.string.notfind, Toast.LENGTH_SHORT).show();
    					notFoundBackward=true;
    				}
    			}else notFoundBackward=false;
    			searchForward=false;
     		}
    	}else if(v == replaceAllButton){
    		LoadingDialog dialog = new LoadingDialog(this);
			dialog.setTitle(R.string.replacing);
			dialog.show();
    		// The text is copied into a StringBuffer that both the thread and the handler receive,
    		// and the dialog shows meanwhile.
    		StringBuffer sb=new StringBuffer(codeText.getText().toString());
    		ReplaceAllHandler h = new ReplaceAllHandler(this, dialog, sb);
			new ReplaceAllThread(this, sb, h).start();
    	}
    }
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If Main has not run, the process kills itself instead of opening the editor.
        if(!Main.created){
        	android.os.Process.killProcess(android.os.Process.myPid());return;
        }
        setContentView(R.layout.dex_code_editor);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        codeText = (EditText)findViewById(R.id.editText1);
        findText = (EditText)findViewById(R.id.editText2);
        replaceText = (EditText)findViewById(R.id.editText3);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display dis = wm.getDefaultDisplay();
		// The field is at least three quarters of the display width.
		codeText.setMinWidth(dis.getWidth()*3/4);
		searchPanel = (View) findViewById(R.id.search);
		lastButton = (View) findViewById(R.id.last);
		lastButton.setOnClickListener(this);
		nextButton = (View) findViewById(R.id.next);
		nextButton.setOnClickListener(this);
		cancelButton = (View) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);
		replaceButton = (View) findViewById(R.id.replace);
		replaceButton.setOnClickListener(this);
		replaceAllButton = (View) findViewById(R.id.replaceAll);
		replaceAllButton.setOnClickListener(this);
		replaceFindButton = (View) findViewById(R.id.replacefind);
		replaceFindButton.setOnClickListener(this);
		Typeface tface = Typeface.MONOSPACE;
		codeText.setTypeface(tface);
		codeText.addTextChangedListener(new CodeEditorModifiedWatcher(this));
		findText.addTextChangedListener(new CodeEditorTextWatcher(this));
        // Restores the last find and replace strings, which onKeyDown stores on every key press.
        findText.setText(prefs.getString("findStr", null));
        replaceText.setText(prefs.getString("replaceStr", null));
		searchPanel.setVisibility(View.GONE);
	    LoadingDialog p = new LoadingDialog(this);
	    p.show();
        SaveHandler eh = new SaveHandler(this,p);
		DecompileThread t = new DecompileThread(this, eh);
		t.start();
    }
    public boolean onCreateOptionsMenu(Menu menu) {
    	if(!saved)
			menu.add(0, R.string.save, 0, R.string.save);
		menu.add(0, R.string.search, 0, R.string.search);
		menu.add(0, R.string.method_item_editor, 0, R.string.method_item_editor);
		menu.add(0, R.string.exit, 0, R.string.exit);
        return true;
    }
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
    	// The strings are stored on every key, not only on Back, with a synchronous commit.
    	SharedPreferences.Editor eb = this.prefs.edit();
    	eb.putString("findStr", this.findText.getText().toString());
    	eb.putString("replaceStr", this.replaceText.getText().toString());
    	eb.commit();
        if(keyCode == KeyEvent.KEYCODE_BACK){
        	// Only editable, changed text asks to save. Returning true consumes Back.
        	if(!saved && modified)
        		confirmSave();
        	else exitEditor();
        	return true;
        }
		return super.onKeyDown(keyCode, event);
    }
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case R.string.save:
			// A failed save leaves modified true, so leaving still asks.
			modified=!saveFile();
			break;
		case R.string.exit:
			if(saved){
				exitEditor();
				break;
			}else if(modified){
				confirmSave();
				break;
			}
			exitEditor();
			break;
		case R.string.search:
		    searchPanel.setVisibility(View.VISIBLE);
			break;
		case R.string.method_item_editor:
			Intent isEditor = new Intent(this, MethodItemEditor.class);
			startActivity(isEditor);
			break;
		}
		return true;
	}
}
