/*
 * Writes translated entries back into the APK of the owning dialog as a zip task over the loaded
 * archive. collectEntries names the rewritten entries from ApkTransTask.ignored. readEntryData
 * serializes the edited TransItem at that index through a BinaryWriter. onProgress maps 0 to
 * success, 1 to a cancel toast and 2 to an error toast, and reports each outcome to the
 * SaveCallback.
 */
package app.apk;

import android.widget.Toast;
import android.app.Activity;

import bin.editor.SaveCallback;

import com.yuewen.mt.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

final class ApkTransProgress extends ZipTaskBase{
	
	final ApkTransTask transTask;
	private final SaveCallback zipFile;
	ApkTransProgress(ApkTransTask transTask,Activity oooo, ZipArchive zip,SaveCallback zipFile) {
		super(oooo, zip);
		this.transTask=transTask;
		this.zipFile=zipFile;
	}

	@Override
	protected String getSourcePath() {
		return transTask.transAction.apkDialog.apkFile.getPath();
	}

	@Override
	protected void onProgress(int progress) {
		switch(progress){
		case 0:
			zipFile.onResult(true);
			break;
		case 1:
			Toast.makeText(transTask.activity, R.string.cancelOperation, Toast.LENGTH_SHORT).show();
			zipFile.onResult(false);
			break;
		case 2:
			Toast.makeText(transTask.activity, getErrorMessage(), 0).show();
			zipFile.onResult(false);
			break;
		}
	}

	@Override
	protected void collectEntries(List destEntries) {
		// ignored is filled by ApkTransTask.fillList, so that must run first.
		destEntries.addAll(transTask.ignored);
	}

	@Override
	protected byte[] readEntryData(int indexInZip) {
		ByteArrayOutputStream out=new ByteArrayOutputStream();
    	BinaryWriter w=new BinaryWriter(out);
		try{
			((TransItem)transTask.transAction.items.get(indexInZip)).source.write(w);
		}catch(IOException e){
			// I/O errors are rethrown unchecked because this override cannot throw IOException.
			throw new RuntimeException(e);
		}
		byte[]data= out.toByteArray();
		try{
			out.close();
		}catch(IOException e){}
		return data;
	}
}
