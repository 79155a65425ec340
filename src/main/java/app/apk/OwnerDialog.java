/*
 * Lets the user pick a new owner and group for one file from fixed system ids plus one entry per
 * installed app uid, then applies the choice through RootFileUtils.setOwner. The constructor
 * builds the list, adds the current owner and group if they are absent, and shares one adapter
 * between both spinners. onClick compares the selections with the starting ones, so an unchanged
 * choice makes no call.
 */
package app.apk;

import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import bin.editor.Main;

import com.yuewen.mt.R;

import java.util.ArrayList;
import java.util.Collections;

public final class OwnerDialog implements View.OnClickListener {
	/**
	 * Prefix placed before an app's uid offset to form its owner name; it is app_ unless the
	 * static block derives another.
	 */
	private static final String appPrefix;
	private LayoutDialog dialog;
	private ArrayList owners;
	private Spinner ownerSpinner;
	private Spinner groupSpinner;
	private View okButton;
	private String path;
	private int groupIndex;
	private int ownerIndex;
	static {
		// Derive the name prefix of app uids from the owner of this app's own data directory
		String baseUid = "app_";
		try {
			// Example: if this directory's owner were u0_a57 and this app's uid were 10057, then
			// 10057 - 10000 = 57 has two digits, so the prefix is u0_a. Any exception, such as a
			// failed stat or an owner name shorter than the number, keeps app_.
			String owner = RootFileUtils.statPath("/data/data/bin.mt").owner;
			baseUid = owner.substring(0, owner.length()
					- String.valueOf(Main.instance.getApplication().getApplicationInfo().uid - 10000).length());
		}
		catch (Throwable e) {}
		appPrefix = baseUid == null ? "app_" : baseUid;
	}

	public OwnerDialog(FileItem info) {
		// Full path later passed to setOwner.
		this.path = new StringBuilder(String.valueOf(info.directory)).append(info.name).toString();
		dialog = new LayoutDialog(R.layout.file_owner, true);
		(okButton = dialog.findViewById(R.id.ok)).setOnClickListener(this);
		dialog.findViewById(R.id.cancel).setOnClickListener(this);
		ownerSpinner = (Spinner) dialog.findViewById(R.id.spinner1);
		groupSpinner = (Spinner) dialog.findViewById(R.id.spinner2);
		owners = loadOwners();
		// An owner or group that is not listed, such as a bare uid or another user's app, is added
		// under its own name with uid -1, so the spinner shows it and chown is given that name.
		for (String name : new String[] { info.owner, info.group }) {
			// If the owner and group share one missing name, the second lookup finds the entry
			// just added, so that name is listed only once.
			if (indexOfName(name) == -1) {
				owners.add(new OwnerEntry(this, -1, name));
			}
		}
		String[] items = new String[owners.size()];
		for (int i = 0; i < items.length; i++) {
			OwnerEntry oe = ((OwnerEntry) owners.get(i));
			// Listed uids show as uid - name, for example 1000 - system; added entries show only
			// the name.
			items[i] = oe.uid == -1 ? oe.name : new StringBuilder().append(oe.uid).append(" - ").append(oe.name).toString();
		}
		// Both spinners share one adapter, so a position means the same entry in each and indexes
		// straight into owners.
		ArrayAdapter adapter = new ArrayAdapter(Main.instance, R.layout.spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ownerSpinner.setAdapter(adapter);
		groupSpinner.setAdapter(adapter);
		// The current owner name is read from info.owner and the group name from info.group.
		ownerIndex = indexOfName(info.owner);
		ownerSpinner.setSelection(ownerIndex);
		groupIndex = indexOfName(info.group);
		groupSpinner.setSelection(groupIndex);
		((TextView) dialog.findViewById(R.id.title)).setText(info.name);
		dialog.show();
	}

	/**
	 * Linear search that returns the first entry whose name equals the argument, or -1 when none
	 * does.
	 */
	private int indexOfName(String name) {
		int size = owners.size();
		for (int i = 0; i < size; i++) {
			if (((OwnerEntry) owners.get(i)).name.equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the fixed system entries in the order listed, followed by app entries sorted with
	 * SizeComparator.
	 */
	private ArrayList loadOwners() {
		ArrayList entries = new ArrayList();
		entries.add(new OwnerEntry(this, 0, "root"));
		entries.add(new OwnerEntry(this, 1000, "system"));
		entries.add(new OwnerEntry(this, 1001, "radio"));
		entries.add(new OwnerEntry(this, 1002, "bluetooth"));
		entries.add(new OwnerEntry(this, 1003, "graphics"));
		entries.add(new OwnerEntry(this, 1004, "input"));
		entries.add(new OwnerEntry(this, 1005, "audio"));
		entries.add(new OwnerEntry(this, 1006, "camera"));
		entries.add(new OwnerEntry(this, 1007, "log"));
		entries.add(new OwnerEntry(this, 1008, "compass"));
		entries.add(new OwnerEntry(this, 1009, "mount"));
		entries.add(new OwnerEntry(this, 1010, "wifi"));
		entries.add(new OwnerEntry(this, 1011, "adb"));
		entries.add(new OwnerEntry(this, 1012, "install"));
		entries.add(new OwnerEntry(this, 1013, "media"));
		entries.add(new OwnerEntry(this, 1014, "dhcp"));
		entries.add(new OwnerEntry(this, 1015, "sdcard_rw"));
		entries.add(new OwnerEntry(this, 1016, "vpn"));
		entries.add(new OwnerEntry(this, 1017, "keystore"));
		entries.add(new OwnerEntry(this, 1018, "usb"));
		entries.add(new OwnerEntry(this, 1019, "drm"));
		entries.add(new OwnerEntry(this, 1021, "gps"));
		entries.add(new OwnerEntry(this, 1023, "media_rw"));
		entries.add(new OwnerEntry(this, 1024, "mtp"));
		entries.add(new OwnerEntry(this, 1026, "drmrpc"));
		entries.add(new OwnerEntry(this, 1027, "nfc"));
		entries.add(new OwnerEntry(this, 2000, "shell"));
		entries.add(new OwnerEntry(this, 2001, "cache"));
		entries.add(new OwnerEntry(this, 2002, "diag"));
		entries.add(new OwnerEntry(this, 3001, "net_bt_admin"));
		entries.add(new OwnerEntry(this, 3002, "net_bt"));
		entries.add(new OwnerEntry(this, 3003, "inet"));
		entries.add(new OwnerEntry(this, 3004, "net_raw"));
		entries.add(new OwnerEntry(this, 3005, "net_admin"));
		entries.add(new OwnerEntry(this, 3006, "net_bw_stats"));
		entries.add(new OwnerEntry(this, 3007, "net_bw_acct"));
		entries.add(new OwnerEntry(this, 9998, "misc"));
		entries.add(new OwnerEntry(this, 9999, "nobody"));
		ArrayList apps = new ArrayList();
		// "*uid*" markers keep each app uid only once
		StringBuffer map = new StringBuffer("*");
		for (ApplicationInfo info : Main.instance.getPackageManager().getInstalledApplications(0)) {
			// Example: after uid 10057, map holds *10057*, so a second package with 10057 is
			// skipped, while 100570 cannot match because each uid is fenced by stars.
			if (info.uid >= 10000 && map.indexOf("*" + info.uid + "*") == -1) {
				map.append(info.uid).append("*");
				// With the default prefix, uid 10057 becomes app_57.
				apps.add(new OwnerEntry(this, info.uid, new StringBuilder(appPrefix).append(info.uid - 10000)
						.toString()));
			}
		}
		Collections.sort(apps, new SizeComparator(this, (byte) 0));
		entries.addAll(apps);
		// addAll has already copied the references into entries, so clearing apps leaves entries
		// intact.
		apps.clear();
		return entries;
	}

	@Override
	public final void onClick(View v) {
		if (v == okButton) {
			if ((ownerIndex != ownerSpinner.getSelectedItemPosition()) || (groupIndex != groupSpinner.getSelectedItemPosition())) {
				OwnerEntry owner = (OwnerEntry) owners.get(ownerSpinner.getSelectedItemPosition());
				OwnerEntry group = (OwnerEntry) owners.get(groupSpinner.getSelectedItemPosition());
				// Entries with uid -1 are passed by name and the others by numeric uid; the toast
				// reports whether setOwner succeeded.
				Main.toastShort(RootFileUtils.setOwner(path, owner.uid == -1 ? owner.name : String.valueOf(owner.uid),
						group.uid == -1 ? group.name : String.valueOf(group.uid)) ? R.string.ch_s : R.string.ch_f);
			}
			dialog.dismiss();
		}
		else {
			// Cancel, or any other clicked view, only closes the dialog.
			dialog.dismiss();
		}
	}
}
