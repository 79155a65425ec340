/*
 * Shows twelve check boxes for Unix permission bits. They are filled either from one file's entry
 * (or its link target's entry for a symlink) or with default bits for a list of paths. Every box
 * tap recomputes the octal and rwx text shown in the dialog. On OK with root enabled, a single
 * file is changed with chmod and its permissions are read back to judge success. The path-list
 * form instead closes the dialog, opens a progress dialog and hands the work to a background
 * thread.
 */
package app.apk;

import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import bin.editor.Main;

import com.yuewen.mt.R;

public final class PermissionDialog implements View.OnClickListener {
	
	private int[] buttonIds = new int[] {R.id.ok, R.id.cancel};
	private View[] buttons = new View[2];
	/**
	 * Boxes 0 to 8 are read, write and execute for owner, group and others, in that order. Boxes 9
	 * to 11 are setuid, setgid and sticky, matching how updateDisplay reads them.
	 */
	private int[] chkboxIds = new int[] {
		R.id.checkBox1, R.id.checkBox2, R.id.checkBox3, R.id.checkBox4,
		R.id.checkBox5, R.id.checkBox6, R.id.checkBox7, R.id.checkBox8, R.id.checkBox9,
		R.id.checkBox10, R.id.checkBox11, R.id.checkBox12};
	private CheckBox[] checkBoxes = new CheckBox[12];
	private LayoutDialog dialog;
	private TextView permissionView;
	private FileItem fileInfo;
	public PermissionDialog(FileItem info) {
		// A symlink whose target is missing only gets a toast. The constructor returns before the
		// dialog is created, so nothing is shown and dialog stays null.
		if (info.isLink && !RootFileUtils.pathExists(info.linkTarget)) {
			Main.toastShort(R.string.linknotexist);
			return;
		}
		
		dialog = new LayoutDialog(R.layout.file_permission);
		
		for (int i = 0; i < buttonIds.length; i++) {
			buttons[i] = dialog.findViewById(buttonIds[i]);
			buttons[i].setOnClickListener(this);
		}
		permissionView = (TextView) dialog.findViewById(R.id.pertext);
		TextView titleView = (TextView) dialog.findViewById(R.id.title);
		if (info.isLink) {
			// For a link, the dialog edits the entry of the target, not the link itself.
			fileInfo = RootFileUtils.statEntry(info.linkTarget);
			titleView.setText(fileInfo.name + "");
		} else {
			fileInfo = info;
			String res = RootCheck.runCommand(new StringBuffer("")
					.append((fileInfo.directory + fileInfo.name).replace("", ""))
					.append("").toString());
			// substring(1, 10) keeps the nine characters after the type character; for example, a
			// listing starting "-rwxr-x---" gives "rwxr-x---". Shorter or null output leaves the
			// stored permissions as they were.
			if (res != null && res.length() > 10) {
				fileInfo.permissions = res.substring(1, 10);
			} 
			titleView.setText(fileInfo.name);
		}
		
		// If the stored text cannot be parsed, every box starts unchecked.
		boolean[] bits = SecureFile.parsePermissionBits(fileInfo.permissions);
		if (bits == null) {
			bits = new boolean[12];
		}
		for (int i = 0; i < chkboxIds.length; i++) {
			checkBoxes[i] = (CheckBox) dialog.findViewById(chkboxIds[i]);
			checkBoxes[i].setOnClickListener(this);
			checkBoxes[i].setChecked(bits[i]);
		}
		updateDisplay();
		dialog.show();
	}
	
	String[] paths;
	String fileName;
	
	public PermissionDialog(String[] files, String parentDir, String title) {
		dialog = new LayoutDialog(R.layout.file_permission);
		this.paths = files;
		this.fileName = parentDir;
		for (int i = 0; i < buttonIds.length; i++) {
			buttons[i] = dialog.findViewById(buttonIds[i]);
			buttons[i].setOnClickListener(this);
		}
		permissionView = (TextView) dialog.findViewById(R.id.pertext);
		TextView titleView = (TextView) dialog.findViewById(R.id.title);
		titleView.setText(title);
		
		for (int i = 0; i < chkboxIds.length; i++) {
			checkBoxes[i] = (CheckBox) dialog.findViewById(chkboxIds[i]);
			checkBoxes[i].setOnClickListener(this);
			// The path-list form starts with all nine rwx boxes checked and the three special bits
			// cleared, which displays as 777.
			checkBoxes[i].setChecked(i < 9);
		}
		
		updateDisplay();
		dialog.show();
	}
	
	String permissionOctal;
	String permissionString;
	
	private void updateDisplay() {
		boolean bits[] = new boolean[12];
		for (int i = 0; i < 12; i++) {
		    bits[i] = checkBoxes[i].isChecked();
		}
		// Each triple of boxes becomes one octal digit with weights 4, 2 and 1. Digit 3 comes from
		// the special boxes, so setuid adds 4, setgid 2 and sticky 1.
		int[] permNum = {0, 0, 0, 0};
		for (int i = 0; i < 4; ++i) {
			if (bits[3*i]) permNum[i] += 4;
		    if (bits[3*i+1]) permNum[i] += 2;
		    if (bits[3*i+2]) permNum[i] += 1;
		}
		
		StringBuffer sb = new StringBuffer();
		// The special digit is put first only when it is non-zero; for example, rwxr-xr-x with
		// sticky gives 1755, and without sticky it gives 755.
		if (permNum[3] != 0) {
			sb.append(permNum[3]).append(permNum[0]).append(permNum[1]).append(permNum[2]);
		} else {
			sb.append(permNum[0]).append(permNum[1]).append(permNum[2]);
		}
		permissionOctal = sb.toString();

		
		char[] sp = new char[9];
		for (int i = 0; i < 3; ++i) {
			  if (bits[3*i]) sp[3*i] = 'r';
			  else sp[3*i] = '-';
			  if (bits[3*i+1]) sp[3*i+1] = 'w';
			  else sp[3*i+1] = '-';
			  // The execute slot combines the execute bit with the matching special bit.
			  // Lower-case s or t means both bits are set, and upper-case S or T means only the
			  // special bit is set. The others' slot (i == 2) uses t/T for sticky, so owner rw-
			  // with setuid shows rwS.
			  if (bits[3*i+2]) {
			    if (bits[i + 9]) {
			      if (i == 2) {
			        sp[3*i+2] = 't';
			      } else {
			        sp[3*i+2] = 's';
			      }
			    } else {
			      sp[3*i+2] = 'x';
			    }
			  } else {
			    if (bits[i + 9]) {
			      if (i == 2) {
			        sp[3*i+2] = 'T';
			      } else {
			        sp[3*i+2] = 'S';
			      }
			    } else {
			      sp[3*i+2] = '-';
			    }
			  }
		}
		
		permissionString = new String(sp);
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(permissionString).append("").append(permissionOctal);
		strBuf.append("");
		permissionView.setText(strBuf.toString());
	}
	
	@Override
	public final void onClick(View v) {
		if (v == buttons[0]) {
			if (RootCheck.rootEnabled) {
				// The path-list constructor never sets fileInfo, so null here selects the
				// multi-path branch.
				if (fileInfo == null) {
					// several paths: apply the permissions in the background with a progress dialog
					dialog.dismiss();
					// These fields are filled in before the thread is started with this, so they
					// exist when the thread and the handler reach them.
					logBuffer = new StringBuffer();
					progressHandler = new UpdateHandler(this);
					progressDialog = new LayoutDialog(R.layout.dg_deal, false);
					messageView = (TextView) progressDialog.findViewById(R.id.msg);
					titleView = (TextView) progressDialog.findViewById(R.id.title);

					titleView.setText(R.string.pering);

					progressDialog.show();
					
					new ChecksumThread(this).start();
					return;
				} else {
					// Nothing runs when the new nine-character text equals the stored permissions.
					// Otherwise success means the permissions read back after chmod differ from
					// the old ones.
					if (!fileInfo.permissions.equals(permissionString)) {
						String newInfo = RootFileUtils.chmodAndReadPerms(fileInfo.directory + fileInfo.name, permissionOctal);
						if (!newInfo.equals(fileInfo.permissions)) {
							Main.toastShort(R.string.per_s);
						} else {
							Main.toastLong(R.string.per_f);
						}
					}
				}
			} else {
				Main.toastLong(R.string.per_f);
			}
			dialog.dismiss();
		} else if (v == buttons[1]) {
			dialog.dismiss();
		} else {
			// Any other view reaching this listener is a check box, so the text is recomputed from
			// the boxes' new states.
			updateDisplay();
		}
	}
	
	StringBuffer logBuffer;
	TextView messageView;
	String titleText;
	TextView titleView;
	LayoutDialog progressDialog;
	Handler progressHandler;
}
