package bin.editor;

import android.widget.ListView;
import android.widget.TextView;

import app.apk.FileMenu;
import app.apk.LoadingDialog;
import app.apk.MenuDialog;

import com.yuewen.mt.R;

/**
 * The UI half of the start-up: finds the views of act_main, binds both panels and builds the
 * menus.
 */
final class LoadTask implements Runnable
{
	private final Main main;
	private final LoadingDialog dialog;

	LoadTask(Main main, LoadingDialog dialog)
	{
		this.main = main;
		this.dialog = dialog;
	}

	@Override
	public void run()
	{
		// The left panel (isSecondPane) writes its texts into the "right" fields.
		Main.leftTab = (TextView) main.findViewById(R.id.leftTab);
		Main.rightTab = (TextView) main.findViewById(R.id.rightTab);
		Main.pathLabel = (TextView) main.findViewById(R.id.pathLabel);
		Main.statusLabel = (TextView) main.findViewById(R.id.statusLabel);
		Main.rightHintLabel = (TextView) main.findViewById(R.id.title1);
		Main.rightCount = (TextView) main.findViewById(R.id.mount1);
		Main.hintLabel = (TextView) main.findViewById(R.id.title2);
		Main.leftCount = (TextView) main.findViewById(R.id.mount2);
		Main.toolbarView = main.findViewById(R.id.marker1);
		Main.rightTabView = main.findViewById(R.id.marker2);
		Main.leftTabView = main.findViewById(R.id.rw);
		Main.leftNavView = main.findViewById(R.id.ro);
		Main.listView = main.findViewById(R.id.panels);

		Main.leftPanel.attach((ListView) main.findViewById(R.id.list1), main.findViewById(R.id.progress1));
		Main.rightPanel.attach((ListView) main.findViewById(R.id.list2), main.findViewById(R.id.progress2));

		Main.optionsMenu = new MenuDialog();
		Main.itemMenu = new FileMenu();
		main.loadingDialog = new LoadingDialog(main);

		// switchPanel does nothing for a panel already active
		Main.leftActive = false;
		Main.switchPanel(true);
		dialog.dismiss();
	}
}
