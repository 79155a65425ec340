/*
 * "Open as" menu for one file. Each button hands the file to a different opener, and any click
 * then closes the dialog.
 */
package app.apk;

import android.view.View;

import bin.editor.Main;

import com.yuewen.mt.R;

import java.io.File;

public final class OpenMenuDialog implements View.OnClickListener {
    private View[] buttons;
    private LayoutDialog dialog = new LayoutDialog(R.layout.file_nativeopen);
    private File target;
    
    public OpenMenuDialog(File file) {
        // onClick tells buttons apart only by their index here, so this order and the branches
        // must stay in step. Index 10 is OK and 11 is Cancel.
        int[] ids = new int[]{R.id.w_text, R.id.w_image, R.id.w_audio, R.id.w_font, R.id.w_zip, R.id.w_apk, R.id.w_arsc, R.id.w_xml, R.id.w_dex, R.id.w_execute, R.id.ok, R.id.cancel};
        int count = ids.length;
        this.buttons = new View[count];
        
        for(int i = 0; i < count; ++i) {
            View view = this.dialog.findViewById(ids[i]);
            this.buttons[i] = view;
            view.setOnClickListener(this);
        }
        
        this.target = file;
        this.dialog.show();
    }
    
    public final void onClick(View view) {
        // Index 0 opens the editor and 1 the image viewer. Index 4 browses the file as an archive
        // in the active panel.
        if(view == buttons[0])
            FileIntents.openInEditor(target, false);
        else if(view == buttons[1])
            FileIntents.openImage(target.getPath());
        else if(view == buttons[2])
            new MusicPlayer(target.getPath(), (byte)0);
        else if(view == buttons[3])
            FileIntents.openFont(target.getPath(), false);
        else if(view == buttons[4])
            Main.currentPanel().openZipPath(target.getPath());
        else if(view == buttons[5])
            new ApkOptionsDialog(target.getPath(), (byte)0);
        else if(view == buttons[6])
            FileOpener.openInBackground(target, false);
        else if(view == buttons[7])
            FileOpener.openFile(target, false);
        else if(view == buttons[8])
            FileOpener.openDexTip(target, false);
        else if(view == buttons[9])
            FileIntents.execute(target.getPath(), false);
        else if(view == buttons[10])
            new OpenWithDialog(target);
        // Reached after any button, once the chosen opener has been started.
        dialog.dismiss();
    }
}
