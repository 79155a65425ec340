/*
 * Worker thread that applies edited names to a ContentHolder and writes its bytes to a file. It
 * reports to a handler with code 1 for success or 0 for failure, which SaveResultHandler reads.
 */
package app.apk;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

final class FileSaver extends Thread
{
	final EditCallbacks owner;
	
    private final ContentHolder source;
    private final String[] names;
	private final File target;
    private final Handler handler;
	
	FileSaver(EditCallbacks owner, ContentHolder source, String[] names, File target, Handler handler)
	{
		this.owner = owner;
		this.source = source;
		this.names = names;
		this.target = target;
		this.handler = handler;
	}

	@Override
	public final void run()
	{
		FileOutputStream fout = null;
		try
		{
			// The edited names go into the holder first; the bytes written below are read from
			// source.data afterwards.
			this.source.setNames(names);
        	source.setModified(true);
        	// The existing file is moved aside before a new one is created at the same path; for
        	// example app.arsc becomes app.arsc.bak.
        	target.renameTo(new File(target.getPath() + ".bak"));
        	fout = new FileOutputStream(target);
        	fout.write(this.source.data);
        	fout.flush();
        	fout.close();
			this.handler.sendEmptyMessage(1);
		}
		catch(Throwable e)
		{
			// Any failure, including out of memory, closes the stream if it was opened and reports
			// 0.
			try {
				if (fout != null)
					fout.close();
			} catch (IOException e2) {}
			this.handler.sendEmptyMessage(0);
		}
	}
}
