/*
 * Dialog that collects options for writing a zip: the output name, a compression level, a
 * checkbox, a store/deflate radio pair, and OK and Cancel buttons. OK calls isDone on the Task
 * passed in and dismisses only when it returns true, so a task can reject the input and keep the
 * dialog open. Cancel just dismisses. Callers read the fields through the getters once confirmed,
 * and can hide rows or lock the name before show.
 */
package app.apk;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.yuewen.mt.R;

public final class ZipCreateDialog implements View.OnClickListener {
    /**
     * Three row containers: index 0 is toggled by the checkbox, and 1 and 2 are hidden by
     * hideSecondLayout and hideThirdLayout.
     */
    private View[] fileCheckViews;
    private View[] buttonViews;
    /**
     * OK calls only isDone on this task; run is never called from this class.
     */
    private Task action;
    private LayoutDialog dialogView;
    private EditText nameEdit;
    private EditText levelEdit;
    private CheckBox deleteCheckBox;
    private RadioButton storeRadio;
    private RadioButton deflateRadio;

    public ZipCreateDialog(final Task action) {
        super();
        this.fileCheckViews = new View[3];
        this.buttonViews = new View[2];
        this.action = action;
        this.dialogView = new LayoutDialog(R.layout.zip_createzip, true);
        this.fileCheckViews[0] = this.dialogView.findViewById(R.id.linearLayout1);
        this.fileCheckViews[1] = this.dialogView.findViewById(R.id.linearLayout2);
        this.fileCheckViews[2] = this.dialogView.findViewById(R.id.linearLayout3);
        this.nameEdit = (EditText) this.dialogView.findViewById(R.id.editText1);
        this.levelEdit = (EditText) this.dialogView.findViewById(R.id.editText2);
        this.deleteCheckBox = (CheckBox) this.dialogView.findViewById(R.id.checkBox1);
        this.storeRadio = (RadioButton) this.dialogView.findViewById(R.id.radioButton1);
        this.deflateRadio = (RadioButton) this.dialogView.findViewById(R.id.radioButton2);
        this.buttonViews[0] = this.dialogView.findViewById(R.id.ok);
        this.buttonViews[1] = this.dialogView.findViewById(R.id.cancel);
        this.deleteCheckBox.setOnClickListener(this);
        this.storeRadio.setOnClickListener(this);
        this.deflateRadio.setOnClickListener(this);
        this.buttonViews[0].setOnClickListener(this);
        this.buttonViews[1].setOnClickListener(this);
        // The level defaults to "9" until the user edits it.
        this.levelEdit.setText("9");
    }

    public final void setTitleAdd() {
        ((TextView)this.dialogView.findViewById(R.id.title)).setText(R.string.add);
    }

    public final void setName(final String text, final boolean cursorVisible) {
        this.nameEdit.setText(text);
        this.nameEdit.setCursorVisible(cursorVisible);
        // Passing false hides the cursor and refuses focus both by key and by touch, which makes
        // the name read-only.
        this.nameEdit.setFocusable(cursorVisible);
        this.nameEdit.setFocusableInTouchMode(cursorVisible);
    }

    @Override
    public final void onClick(final View view) {
        if (view == this.deleteCheckBox) {
            // Hides row 0 while the box is checked and shows it when cleared; INVISIBLE keeps the
            // row's space in the layout.
            this.fileCheckViews[0].setVisibility(this.deleteCheckBox.isChecked() ? View.INVISIBLE : View.VISIBLE);
        } else if (view == this.storeRadio) {
            // The two radios are kept exclusive by hand: clicking one sets the other to the
            // opposite state.
            this.deflateRadio.setChecked(!this.storeRadio.isChecked());
        } else if (view == this.deflateRadio) {
            this.storeRadio.setChecked(!this.deflateRadio.isChecked());
        } else if (view == this.buttonViews[0]) {
            // Dismisses only on true; for example, FileExistsCheck returns false when the name
            // already exists.
            if (this.action.isDone()) {
                this.dialogView.dismiss();
            }
        } else if (view == this.buttonViews[1]) {
            this.dialogView.dismiss();
        }
    }

    public final void show() {
        this.dialogView.show();
    }

    public final String getName() {
        return this.nameEdit.getText().toString();
    }

    public final int getLevel() {
        // Parses the typed text with no range check; empty or non-numeric text throws
        // NumberFormatException.
        return Integer.valueOf(this.levelEdit.getText().toString());
    }

    public final boolean isDeflateSelected() {
        // Reports whether storeRadio, the first radio button, is checked.
        return this.storeRadio.isChecked();
    }

    public final boolean isDeleteChecked() {
        return this.deleteCheckBox.isChecked();
    }

    public final void hideThirdLayout() {
        this.fileCheckViews[2].setVisibility(View.GONE);
    }

    public final void hideSecondLayout() {
        this.fileCheckViews[1].setVisibility(View.GONE);
    }
}
