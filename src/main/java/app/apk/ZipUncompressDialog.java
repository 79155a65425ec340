/*
 * Asks where to extract an archive and then starts the extraction. The constructor fills a layout
 * dialog with the archive path, a custom path that defaults to Main.rootPath, and three
 * destination choices. On OK, onClick resolves the chosen directory, creates it if needed, shows a
 * progress dialog and starts a DirExtractThread. That worker uses waitUntilDone, resume and
 * stopAsking for overwrite prompts and reports through resultHandler.
 */
package app.apk;

import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import bin.editor.Main;

import com.yuewen.mt.R;

import java.io.File;

public final class ZipUncompressDialog implements View.OnClickListener {
   private LayoutDialog dialog;
   private RadioGroup modeGroup;
   private EditText customPathEdit;
   String archivePath;
   File target;
   FileBrowser state;
   boolean reportNames;
   boolean skipExisting;
   volatile boolean waiting;
   String lastOutputDir;
   ZipProgressDialog progressDialog;
   Handler resultHandler;
   Handler waitHandler;

   public ZipUncompressDialog(String filePath) {
      this.state = Main.currentPanel();
      this.reportNames = true;
      this.skipExisting = false;
      this.waiting = false;
      this.resultHandler = new ExtractResultHandler(this);
      this.waitHandler = new ExistPromptHandler(this);
      this.target = new File(filePath);
      this.dialog = new LayoutDialog(R.layout.zip_uncompress);
      // The source path field is made read-only by turning off cursor and focus; the selection is
      // placed at the end of the text.
      EditText editText2 = (EditText)this.dialog.findViewById(R.id.editText2);
      editText2.setText(filePath);
      editText2.setCursorVisible(false);
      editText2.setFocusable(false);
      editText2.setFocusableInTouchMode(false);
      editText2.setSelection(filePath.length());
      this.modeGroup = (RadioGroup)this.dialog.findViewById(R.id.radioGroup1);
      this.customPathEdit = (EditText)this.dialog.findViewById(R.id.editText1);
      this.customPathEdit.setText(Main.rootPath);
      ((RadioButton)this.dialog.findViewById(R.id.radio1))
         .setText(
            String.format(
               Main.getResString(R.string.uncompress_to),
               this.target.getName().substring(0, this.target.getName().lastIndexOf(46)) + "/"
            )
         );
      this.dialog.findViewById(R.id.ok).setOnClickListener(this);
      this.dialog.findViewById(R.id.cancel).setOnClickListener(this);
      this.dialog.show();
   }

   /**
    * Clearing waiting ends the loop in waitUntilDone.
    */
   static void resume(ZipUncompressDialog dialog) {
      dialog.waiting = false;
   }

   /**
    * Once cleared, later existing files reuse the stored skipExisting without a prompt.
    */
   static void stopAsking(ZipUncompressDialog dialog) {
      dialog.reportNames = false;
   }

   // Shows the overwrite prompt on the UI thread and blocks until it is answered.
   public final void waitUntilDone() {
      this.waiting = true;
      this.waitHandler.sendEmptyMessage(0);

      // Polls every 100 ms and ignores interrupts; the volatile flag makes the clear from the UI
      // thread visible here.
      while(this.waiting) {
         try {
            Thread.sleep(100L);
         } catch (InterruptedException e) {
         }
      }
   }

   public final void onClick(View v) {
      if (v.getId() == R.id.ok) {
         String path = null;
         // radio0 extracts into the current panel's path, radio1 into a folder named after the
         // archive, and radio2 into the typed path.
         switch (this.modeGroup.getCheckedRadioButtonId()) {
            case R.id.radio0:
               path = this.state.path;
               break;
            case R.id.radio1:
               // 46 is '.', so the folder uses the name up to its last dot: "app.apk" in
               // "/sdcard/" gives "/sdcard/app/".
               path = this.state.path + this.target.getName().substring(0, this.target.getName().lastIndexOf(46)) + "/";
               break;
            case R.id.radio2:
               path = this.customPathEdit.getText().toString();
         }

         // An existing non-directory, or a directory mkdirs cannot create, shows a toast and
         // closes the dialog without starting the worker.
         File dir = new File(path);
         if (!dir.exists()) {
            if (!dir.mkdirs()) {
               Main.toastShort(R.string.create_uncompress_dir_error);
               this.dialog.dismiss();
               return;
            }
         } else if (!dir.isDirectory()) {
            Main.toastShort(R.string.create_uncompress_dir_error);
            this.dialog.dismiss();
            return;
         }

         // The worker starts only once the destination is confirmed to be a directory.
         this.progressDialog = new ZipProgressDialog(R.string.uncompressing);
         this.progressDialog.show();
         new DirExtractThread(this, path).start();
      }

      // Closes the chooser after both OK and Cancel; the progress dialog stays open on its own.
      this.dialog.dismiss();
   }
}
