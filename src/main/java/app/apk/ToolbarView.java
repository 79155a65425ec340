/*
 * Wires six toolbar buttons of the main screen to one click listener that calls selection methods
 * on the left or right panel, chosen by the flag setLeftPanel stores. The bar is static, so the
 * constructor must run before setVisibility or showSelectionMode.
 */
package app.apk;

import android.view.View;

import bin.editor.Main;

import com.yuewen.mt.R;

/**
 * The selection toolbar of act_main. Its buttons act on the active panel; "select" asks for
 * selection mode on the next touch of a list.
 */
public final class ToolbarView implements View.OnClickListener
{
	public static boolean pendingSelect = false;
	private static View bar;
	private static boolean left;

	public ToolbarView()
	{
		bar = Main.instance.findViewById(R.id.toolbar);
		int[] ids = {R.id.tb_select, R.id.tb_all, R.id.tb_invert, R.id.tb_type, R.id.tb_range, R.id.tb_clear};
		for (int id : ids)
			Main.instance.findViewById(id).setOnClickListener(this);
	}

	public static void setVisibility(int visibility)
	{
		bar.setVisibility(visibility);
	}

	public static void showSelectionMode()
	{
		bar.setVisibility(View.VISIBLE);
	}

	public static void setLeftPanel(boolean leftPanel)
	{
		left = leftPanel;
	}

	@Override
	public void onClick(View v)
	{
		// The panel is looked up on each click, so a later setLeftPanel call redirects the
		// buttons.
		FileBrowser panel = left ? Main.leftPanel : Main.rightPanel;
		switch (v.getId())
		{
			case R.id.tb_select:
				pendingSelect = true;
				showSelectionMode();
				break;
			case R.id.tb_all:
				panel.checkAll();
				break;
			case R.id.tb_invert:
				panel.selectAll();
				break;
			case R.id.tb_type:
				panel.selectSameType();
				break;
			case R.id.tb_range:
				panel.toggleSelectMode();
				break;
			case R.id.tb_clear:
				panel.clearSelection();
				break;
		}
	}
}
