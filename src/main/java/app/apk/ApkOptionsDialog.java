/*
 * Shows a dialog with an APK's icon, label, package name, version and size, read from the archive
 * through the PackageManager. It offers six actions: open the APK as a zip, install, sign,
 * zipalign, build a renamed coexisting copy, and translate its strings. The constructor fills in
 * the views and shows the dialog; onClick picks the action by the button's position in buttons and
 * then dismisses. Worker threads and translation classes in this package read packageName and
 * apkFile. A dialog built through the one-argument constructor sets inZip, and dismissing it
 * without an action reports a cancelled result to Main.
 */
package app.apk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import bin.editor.Main;

import com.yuewen.mt.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class ApkOptionsDialog implements DialogInterface.OnDismissListener, View.OnClickListener{
	
	/** 原始APK文件 */
	File apkFile;
	/**
	 * Set from the archive's manifest in the constructor; ApkRebuildThread derives the clone's
	 * package name from it.
	 */
	String packageName;
	/**
	 * True only for dialogs from the one-argument constructor. It blocks view, sign, copy and
	 * translate, but not zipalign.
	 */
	boolean inZip=false;
	private LayoutDialog dialog;
	private View[] buttons;
	/**
	 * Cleared by install and zipalign so that onDismiss does not report a cancelled result after
	 * those actions start.
	 */
	private boolean needsResult=true;
	
	/**
	 * 创建一个APK菜单对象，并显示。
	 * 
	 * @param zipPath APK的文件路径
	 */
	public ApkOptionsDialog(String zipPath) {
		// The byte argument only selects the constructor that builds and shows the dialog. inZip
		// is set after that returns, so it is still false during setup.
		this(zipPath,(byte)0);
		inZip=true;
		// dialog stays null when the archive could not be read, so no listener is attached in that
		// case.
		if(dialog!=null)dialog.setOnDismissListener(this);
	}
	public ApkOptionsDialog(String apkPath,byte dummy) {
		try{
			PackageManager pm=Main.instance.getPackageManager();
			// Returns null for a file that is not a readable APK; construction then ends with a
			// toast and no dialog.
			PackageInfo info= pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
			if(info==null){
				Main.toastShort(R.string.openfile_f);
				return;
			}
			ApplicationInfo ai=info.applicationInfo;
			// Pointing publicSourceDir at the file lets getApplicationIcon and getApplicationLabel
			// load resources from an archive that is not installed.
			ai.publicSourceDir=apkPath;
			apkFile=new File(apkPath);
			
			dialog=new LayoutDialog(R.layout.file_apk);
			int[]ids=new int[]{
				R.id.textView1,R.id.textView2,R.id.textView3,R.id.textView4,	
			};
			TextView[]textViews=new TextView[ids.length];
			for(int x=0;x<ids.length;x++)textViews[x]=(TextView)dialog.findViewById(ids[x]);
			
			((ImageView)dialog.findViewById(R.id.imageView1)).setImageDrawable(pm.getApplicationIcon(ai));
			textViews[0].setText(pm.getApplicationLabel(ai));
			textViews[1].setText(packageName=ai.packageName);
			textViews[2].setText(info.versionName);
			textViews[3].setText(FileIntents.formatSize(apkFile.length()));
			
			
			// Order matters: onClick identifies each action by its index in buttons, from 0 (view)
			// to 5 (translate).
			int[]bIds=new int[]{
				R.id.look,R.id.install,R.id.sign,R.id.zipalign,R.id.mkgc,R.id.xmltrans,		
			};
			buttons=new View[bIds.length];
			for(int x=0;x<bIds.length;x++){
				View v=dialog.findViewById(bIds[x]);
				buttons[x]=v;
				v.setOnClickListener(this);
			}
			dialog.show();
		}catch(Throwable e){
			// Any failure while building the view closes a half-built dialog and shows the same
			// open-failure toast as a null package info.
			if(dialog!=null && dialog.isShowing())dialog.dismiss();
			Main.toastShort(R.string.openfile_f);
			return;
		}
	}
	
	/**
	 * Overwrites every occurrence of search in data in place and returns whether any occurrence
	 * was replaced. Each start offset from 0 to data.length-len is tested. The lengths must match
	 * because the array cannot change size. Example: data "a/b/c" with search "/b" and rep "/x"
	 * becomes "a/x/c".
	 */
	static boolean replaceBytes(byte[]data,byte[]search,byte[]rep){
		boolean r=false;
		if(search.length!=rep.length)return false;
		int len=search.length;
		if(data.length<len)return false;
		int end=data.length-len;
		for(int i=0;i<=end;i++){
			boolean equal=true;
			for(int j=0;j<search.length;j++)
				if(data[i+j]!=search[j])equal=false;
			if(equal){
				for(int a=0;a<len;a++)data[i+a]=rep[a];
				r=true;
			}
		}
		return r;
	}
	
	/**
	 * Reads the stream to its end in 100 KB chunks and returns all the bytes; it does not close
	 * is.
	 */
	static byte[] readAll(InputStream is)throws IOException{
		byte[] buffer = new byte[102400];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		while (true) {
			int read = is.read(buffer);
			if (read == -1)
				break;
			baos.write(buffer, 0, read);
		}
		byte[]content=baos.toByteArray();
		baos.close();
		return content;
	}

	/**
	 * Every path that does not return early ends by dismissing this dialog. The inZip and
	 * read-only branches return before that point.
	 */
	@Override
	public void onClick(View v) {
		// Sign, coexisting copy and translation run only when the current panel's writable is
		// true. Otherwise the dialog closes and fileSystemIsRo is shown with the current path.
		if(v==buttons[0]){//friendly view
			// Inside a zip the options dialog stays open after the toast.
			if(inZip){Main.toastLong(R.string.cannot_use_in_zip);return;}
			else Main.currentPanel().openZipPath(apkFile.getPath());
		}else if(v==buttons[1]){//install
			try{
				Intent intent = new Intent(); 
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW); 
				intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive"); 
				Main.instance.startActivity(intent);
			}catch (Exception e) {
				Main.toastShort(R.string.notfoundprogram);
			}
			// Cleared whether or not an installer was found.
			needsResult=false;
		}else if(v==buttons[2]){//sign
			if(inZip){Main.toastLong(R.string.cannot_use_in_zip);return;}
			else if(Main.currentPanel().writable){
				LayoutDialog d=new LayoutDialog(R.layout.dg_deal_apk,false);
				ProgressBar progressBar1 =(ProgressBar) d.findViewById(R.id.progressBar1);
				TextView title=(TextView) d.findViewById(R.id.title);
				d.show();
				// Sign progress reaches the UI through a static field of ApkSigner, so it is
				// assigned before SignThread starts.
				Handler h=new SignProgressHandler(this, title,progressBar1);
				ApkSigner.progressHandler=h;
				
				Handler h2=new ZipalignProgressHandler(this, title, d);
				Thread t=new SignThread(this, h2);
				t.start();
			}else{//view only
				dialog.dismiss();
				Main.showMessage(R.string.tip, String.format(
						Main.getResString(R.string.fileSystemIsRo),
						Main.currentPanel().path));
				return;
			}
		}else if(v==buttons[3]){//zipalign
			// Zipalign is the only file-changing action allowed inside a zip; it checks only the
			// panel's writable flag.
			if(!Main.currentPanel().writable){
				dialog.dismiss();
				Main.showMessage(R.string.tip, String.format(
						Main.getResString(R.string.fileSystemIsRo),
						Main.currentPanel().path));
				return;
			}else{
			LoadingDialog d=new LoadingDialog(Main.instance);
			d.setTitle(R.string.zipaligning);
			d.show();
			Handler h=new FinishHandler(this, d);
			Thread t=new ZipalignThread(this, h);
			t.start();
			needsResult=false;
			}
		}else if(v==buttons[4]){//mkgc: make a coexisting copy
			if(inZip){Main.toastLong(R.string.cannot_use_in_zip);return;}
			else if(Main.currentPanel().writable){
				// The copy is built only after the user confirms; ApkRebuildCallback then starts
				// the work.
				new ConfirmDialog().show(
						Main.getResString(R.string.prompt),
						Main.getResString(R.string.mkgc_msg),
						new ApkRebuildCallback(this)
				);
			}else{//view only
				dialog.dismiss();
				Main.showMessage(R.string.tip, String.format(
						Main.getResString(R.string.fileSystemIsRo),
						Main.currentPanel().path));
				return;
			}
		}else if(v==buttons[5]){
			if(inZip){Main.toastLong(R.string.cannot_use_in_zip);return;}
			else if(Main.currentPanel().writable){
				// ApkTransAction opens the Trans editor from its runTrans.
				new ApkTransAction(this).load(apkFile);
			}else{//view only
				dialog.dismiss();
				Main.showMessage(R.string.tip, String.format(
						Main.getResString(R.string.fileSystemIsRo),
						Main.currentPanel().path));
				return;
			}
		}
		dialog.dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Sends request code 1 with RESULT_CANCELED to Main, but only for a zip-opened dialog
		// dismissed while needsResult is still set.
		if(needsResult && inZip)Main.instance.onActivityResult(1, Activity.RESULT_CANCELED, null);
	}
}
