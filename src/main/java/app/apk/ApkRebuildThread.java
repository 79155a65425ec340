/*
 * Builds the coexisting copy beside the source APK on a background thread, reporting status,
 * percentage and result through three handlers. Directories, META-INF files and names matching
 * ApkSigner.skipPattern are skipped. Dex, arsc and xml entries are read whole, and the old package
 * name is replaced in the form each one stores it; all other entries are streamed raw. Every
 * written entry is also passed to the ApkSigner, which writes the new signature files after the
 * loop, and then the output is zipaligned. Any failure deletes the partial file.
 */
package app.apk;

import android.os.Handler;

import bin.editor.Main;

import com.yuewen.mt.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/** Creates a re-signed "_clone" copy of the APK whose package name differs in its last letter. */
final class ApkRebuildThread extends Thread{
	
	final ApkOptionsDialog owner;
	private final Handler statusHandler;
	private final Handler progressHandler;
	private final Handler resultHandler;
	ApkRebuildThread(ApkOptionsDialog owner, Handler h, Handler progressHandler, Handler dialog) {
		super();
		this.owner = owner;
		this.statusHandler = h;
		this.progressHandler = progressHandler;
		this.resultHandler = dialog;
	}
	
	@Override
	public void run() {
		// Only the last character changes, so the old and new names have equal length, as
		// replaceBytes requires. Examples: com.example.appz becomes com.example.appa, and
		// com.example.app becomes com.example.apq.
		String newName = owner.packageName.substring(0, owner.packageName.length()-1);
		char c=owner.packageName.charAt(owner.packageName.length()-1);
		if(c=='z')c='a';
		else if(c=='Z')c='A';
		else c++;
		newName+=c;
		// The slash form matches type names inside dex data, such as com/example/app.
		byte[]oldSlash=owner.packageName.replace('.','/').getBytes();
		byte[]newSlash=newName.replace('.','/').getBytes();
		byte[]oldDot=owner.packageName.getBytes();
		byte[]newDot=newName.getBytes();
		// UTF-16LE forms of the package names, as stored in binary XML and resources.arsc
		byte[]oldUtf=new byte[oldDot.length*2];
		byte[]newUtf=new byte[oldDot.length*2];
		// Odd bytes stay zero, which is the high byte of each UTF-16LE code unit for an ASCII
		// name.
		for(int x=0;x<oldDot.length;x++){
			oldUtf[x*2]=oldDot[x];
			newUtf[x*2]=newDot[x];
		}
		
		String apkName = owner.apkFile.getName();
		// Examples: app.apk becomes app_clone.apk, and a name with no dot simply gets _clone
		// appended.
		int x = apkName.lastIndexOf('.');
		if (x == -1)
			apkName+="_clone";
		else 
			apkName = apkName.substring(0,x)+"_clone"+apkName.substring(x);
		
		File zipFile = new File(owner.apkFile.getParentFile(), apkName);
		ZipWriter zw = null;
		ZipArchive za=null;
		try{
			zw = new ZipWriter(zipFile);
			za=new ZipArchive(owner.apkFile);
			
			ApkSigner sign=new ApkSigner();
			ArchiveEntry entry = za.getEntry("META-INF/MANIFEST.MF");
			// The source manifest is loaded into the signer before any entry is added.
			if(entry!=null)sign.loadManifest(za.getInputStream(entry));
			
			//Add files to zip
			final List<ArchiveEntry> tmpList=new ArrayList();
			for (Enumeration<?> enu = za.getEntries(); enu
					.hasMoreElements();) {
				tmpList.add((ArchiveEntry) enu.nextElement());
			}
			// The extra 1 in total keeps the loop's last percentage below 100. The value 100 is
			// sent only after every entry is written, just before signing.
			int total=tmpList.size()+1;
			int current=0;
			statusHandler.sendEmptyMessage(R.string.deal_ing);
			for (int i = 0;i<tmpList.size();i++) {
				progressHandler.sendEmptyMessage(current++ * 100 / total);
				entry = tmpList.get(i);
				String name = entry.getName();
				// Old signature files are dropped because the signer writes new ones after the
				// loop.
				if (!entry.isDirectory() && !name.toUpperCase().startsWith("META-INF/")
						&& (ApkSigner.skipPattern==null||!ApkSigner.skipPattern.matcher(name).matches())
						) {
					byte[]data;
					if(name.endsWith(".dex")){
						statusHandler.sendEmptyMessage(R.string.deal_dex);
						data= owner.readAll(za.getInputStream(entry));
						owner.replaceBytes(data, oldSlash, newSlash);
						try{
							ContentHolder h=new ContentHolder(data);
							h.rebuild(false);
							data=h.result;
							h.release();
						}catch(OutOfMemoryError oome){
							zw.close();
							za.release();
							zipFile.delete();
							resultHandler.sendEmptyMessage(R.string.out_of_menory);
							return;
						}
						sign.addEntry(name, data);
						zw.putNextEntry(entry);
						zw.write(data);
						zw.closeEntry();
						statusHandler.sendEmptyMessage(R.string.deal_ing);
					}else if(name.endsWith(".arsc")){
						statusHandler.sendEmptyMessage(R.string.deal_arsc);
						data = owner.readAll(za.getInputStream(entry));
						boolean effective= owner.replaceBytes(data, oldUtf, newUtf);
						// If nothing matched, the entry's raw compressed bytes are copied
						// unchanged, while the signer still receives the decompressed data.
						if(effective){
							sign.addEntry(name, data);
							zw.putNextEntry(entry);
							zw.write(data);
						}else{
							sign.addEntry(name, data);
							zw.putNextEntry(entry);
							zw.writeRaw(owner.readAll(za.getRawInputStream(entry)));
						}
						zw.closeEntry();
						statusHandler.sendEmptyMessage(R.string.deal_ing);
					}else if (name.endsWith(".xml")) {
						data = owner.readAll(za.getInputStream(entry));
						boolean effective= owner.replaceBytes(data, oldUtf, newUtf);
						if(effective){
							sign.addEntry(name, data);
							zw.putNextEntry(entry);
							zw.write(data);
						}else{
							sign.addEntry(name, data);
							zw.putNextEntry(entry);
							zw.writeRaw(owner.readAll(za.getRawInputStream(entry)));
						}
						zw.closeEntry();
					} else {
						// The signer reads the decompressed stream, while the output receives the
						// raw compressed bytes in 100 KB chunks.
						sign.addEntry(name, za.getInputStream(entry));
						zw.putNextEntry(entry);
						data = new byte[102400];
						InputStream in = za.getRawInputStream(entry);
						for (;;) {
							int count=in.read(data);
							if(count==-1)break;
							zw.writeRaw(data, count);
						}
						in.close();
						zw.closeEntry();	
					}
				}
			}
			za.release();
			progressHandler.sendEmptyMessage(100);
			statusHandler.sendEmptyMessage(R.string.deal_sgin);
			sign.sign(zw);
			statusHandler.sendEmptyMessage(R.string.deal_end);
			zw.close();
			statusHandler.sendEmptyMessage(R.string.zipaligning);
			// A zipalign failure sends zipalign_f but does not stop the run, so the unaligned copy
			// is kept and mk_coexistence_s still follows.
			try{
				RootFileUtils.zipAlign(zipFile);
			}catch(Exception e){
				resultHandler.sendEmptyMessage(R.string.zipalign_f);
			}

			Main.currentPanel().selectedNames.add(zipFile.getName());
			resultHandler.sendEmptyMessage(R.string.mk_coexistence_s);
		}catch(Throwable e){
			e.printStackTrace();
			if(zw!=null)try{
				zw.close();
			}catch(IOException ioe){}
			if(za!=null)try{
				za.release();
			}catch(IOException ioe){}
			zipFile.delete();
			resultHandler.sendEmptyMessage(R.string.mk_coexistence_f);
		}
	}
}
