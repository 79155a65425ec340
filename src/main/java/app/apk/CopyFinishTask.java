/*
 * Runs after a copy or move finishes, which CopyThread posts to the progress handler. It refreshes
 * both file panels and clears selection mode. It then toasts success, or the cancel text when the
 * copier's cancelled flag is set.
 */
package app.apk;

import bin.editor.Main;

import com.yuewen.mt.R;

final class CopyFinishTask implements Runnable {
	
	CopyFinishTask(CopyThread copyThread, boolean move, String[] fileNames) {
		this.owner = copyThread;
		this.isMove = move;
		this.fileNames = fileNames;
	}
	
	final CopyThread owner;
	private final boolean isMove;
	private final String[] fileNames;

	@Override
	public final void run() {
		// For a move the inactive panel is the source and the current panel the target; for a copy
		// it is the other way round.
		FileBrowser source = isMove ? Main.inactivePanel() : Main.currentPanel();
		FileBrowser target = isMove ? Main.currentPanel() : Main.inactivePanel();
		target.selectedNames.addAll(this.fileNames);
		target.reload();
		// The test is a plain string prefix, so a source under the target's path calls checkHome
		// instead of updateTitle.
		if(source.rootPath.startsWith(target.rootPath)) source.checkHome();
		else source.updateTitle();
		if(source.adapter.selectMode) source.clearSelection(); //清除选中状态
		//提示信息
		if(owner.owner.cancelled == false) Main.toastShort(R.string.copy_s);
		else Main.toastShort(R.string.cancelOperation);
	}

}
