/*
 * Translation action for the dialog's APK: runTrans hands an ApkTransTask to Trans as shared
 * state, then starts the Trans activity.
 */
package app.apk;

import android.content.Intent;

import bin.editor.Main;
import bin.editor.Trans;

final class ApkTransAction extends ApkTransBase{
	
	final ApkOptionsDialog apkDialog;
	ApkTransAction(ApkOptionsDialog apkDialog) {
		this.apkDialog = apkDialog;
	}

	@Override
	protected void runTrans() {
		Trans.setSharedState(new ApkTransTask(ApkTransAction.this));
		Intent i=new Intent(Main.instance,Trans.class);
		Main.instance.startActivity(i);
	}
}
