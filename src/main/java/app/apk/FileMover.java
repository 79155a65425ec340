/*
 * Moves a set of named files or folders from one directory to another, recursing into folders. The
 * constructor shows the progress dialog and starts a MoveThread. moveFile runs on that worker and
 * reports progress through progressHandler and name conflicts through messageHandler. Static
 * methods called from the dialog side flip the flags that moveFile polls. Cancelling stops further
 * entries and discards a partly written copy.
 */
package app.apk;

import android.media.MediaScannerConnection;
import android.os.Handler;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import bin.edit.text.FileChangeNotifier;
import bin.editor.Main;

import com.yuewen.mt.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Moves files and directories on a MoveThread while a dialog shows progress; the flags below
 * are set from the UI side and polled by the worker.
 */
public final class FileMover
{
	/**
	 * Same as the four-argument form with notifyResult false.
	 */
	public FileMover(String[] names, String src, String dest)
	{
		this(names, src, dest, false);
	}

	public FileMover(String[] names, String src, String dest, boolean notifyResult)
	{
		dialog = new LayoutDialog(R.layout.file_copy, false);
		progressBar = (ProgressBar)dialog.findViewById(R.id.progressBar1);
		msgView = (TextView)dialog.findViewById(R.id.msg);
		((TextView)dialog.findViewById(R.id.title)).setText(R.string.moving);
		dialog.findViewById(R.id.cancel).setOnClickListener(new MoveCancelListener(this));
		dialog.show();
		new MoveThread(this, src, dest, names, notifyResult).start();
	}

	/**
	 * After this, later conflicts go ahead without asking and replace the existing target.
	 */
	static void disableConflictPrompt(FileMover mover)
	{
		mover.askOnConflict = false;
	}

	/**
	 * Releases the worker waiting in moveFile's conflict loop; the worker reads skipped right
	 * after it is released.
	 */
	static void answerConflict(FileMover mover)
	{
		mover.waitingForAnswer = false;
	}

	/**
	 * moveFile returns at its next call, and a copy in progress stops after its current block and
	 * its partial file is deleted.
	 */
	static void cancel(FileMover mover)
	{
		mover.cancelled = true;
	}

	static void refreshSelectedPaths(FileMover mover)
	{
		for (String path : (ArrayList<String>) mover.selectedPaths)
		{
			FileUtils.setWritable(path, false);
		}
	}
	
	public final void moveFile(File src, File dest) throws IOException
	{
		boolean temp,fallback = false;
		SecureFile dig;
		if (cancelled)
		{
			return;
		}
		currentPath = src.getPath();
		progressHandler.sendEmptyMessage(0);
		if (src.isFile())
		{
			if (dest.exists())
			{
				if (askOnConflict)
				{
					currentName = dest.getName();
					waitingForAnswer = true;
					messageHandler.sendEmptyMessage(0);
					// blocks until the conflict dialog has been answered
					while (waitingForAnswer)
					{
						try
						{
							Thread.sleep(100);
						}
						catch (InterruptedException e)
						{}
					}
				}
				if (cancelled || skipped)
				{
					return;
				}
				// temp records that dest already exists, so dest is deleted before the finished
				// copy is renamed onto it.
				temp = true;
			}
			else
			{
				temp = false;
			}
			// a copy goes to a timestamped file first and replaces the target only when complete
			File tempdest = new File(dest.getPath() + System.currentTimeMillis());
			dig = new SecureFile(src.getPath());
			// A rename is tried first; File.renameTo typically succeeds only within one
			// filesystem, and then no bytes are copied.
			if (src.renameTo(dest))
			{
				MediaScannerConnection.scanFile(Main.instance, new String[] {src.getPath(),
																			 dest.getPath()}, null, null);
				FileChangeNotifier.notifyChanged(src);
				FileChangeNotifier.notifyChanged(dest);
				progressHandler.sendEmptyMessage(100);
			}
			else
			{
				BufferedInputStream in = null;
				BufferedOutputStream out = null;
				try
				{
					in = new BufferedInputStream(new FileInputStream(src));
					out = new BufferedOutputStream(new FileOutputStream(tempdest));
					// Progress is sent as a percentage of bytes copied: for a 1,000,000-byte file
					// the first 204,800-byte block sends 20. An empty file reads -1 at once, so
					// the division is never reached.
					byte[] buffer = new byte[204800];
					Long total = Long.valueOf(src.length());
					Long percentage = Long.valueOf(0);
					while (true)
					{
						int count = in.read(buffer);
						if (count > 0)
						{
							out.write(buffer, 0, count);
							percentage += count;
							progressHandler.sendEmptyMessage((int)(percentage * 100 / total));
							if (percentage != total)
							{
								if (cancelled)
								{
									fallback = true;
									break;
								}
								continue;
							}
						}
						fallback = false;
						break;
					}
					out.flush();
				}
				catch (IOException e)
				{
					fallback = true;
					Log.e("MoveFile Error: ", e.toString());
					throw e;
				}
				finally
				{
					if (in != null)
					{
						in.close();
					}
					if (out != null)
					{
						out.close();
					}
					if (!(cancelled || fallback))
					{
						if (temp)
						{
							// The finished copy is made world accessible and given owner and group
							// 0 before it takes the target's name.
							RootFileUtils.makeWorldAccessible(tempdest.getAbsolutePath());
							RootFileUtils.setOwner(tempdest.getAbsolutePath(), "0", "0");
							dest.delete();
							tempdest.renameTo(dest);
						}
						else
						{
							RootFileUtils.makeWorldAccessible(tempdest.getAbsolutePath());
							RootFileUtils.setOwner(tempdest.getAbsolutePath(), "0", "0");
							tempdest.renameTo(dest);
						}
						src.delete();
						FileChangeNotifier.notifyChanged(src);
						FileChangeNotifier.notifyChanged(dest);
					}
					else
					{
						// On cancel or error the partial copy is removed and dig.restore() is
						// called for the source.
						tempdest.delete();
						dig.restore();
					}
				}
			}
		}
		else if (src.isDirectory())
		{
			File[] files;
			File sub;
			dig = new SecureFile(src.getPath());
			if (!src.renameTo(dest))
			{
				// When the folder cannot be renamed, its entries are moved one by one into dest,
				// which is created if absent or merged into if it already exists.
				if (!dest.exists())
				{
					dest.mkdir();
					RootFileUtils.makeWorldAccessible(dest.getPath());
				}
				else
				{
					fallback = true;
				}
				SecureFile dig2 = null;
				if (fallback)
				{
					dig2 = new SecureFile(dest.getPath());
				}
				try
				{
					files = src.listFiles();
					if (files != null)
					{
						for (File content : files)
						{
							File destFile = new File(dest.getPath() + File.separator + content.getName());
							sub = content.getAbsoluteFile();
							moveFile(sub, destFile);
						}
					}
					// File.delete fails on a folder that still has entries, so a folder with
					// unmoved entries is kept.
					if (src.delete() && dig2 != null)
					{
						dig2.restore();
					}
				}
				catch (IOException e)
				{
					Log.e("MT error", e.toString());
					throw e;
				}
				finally
				{
					dig.restore();
					if (dig2 != null)
					{
						dig2.restore();
					}
				}
			}
		}
	}

	String currentPath;
	String currentName;
	Handler progressHandler = new MoveProgressHandler(this);
	Handler messageHandler = new MoveExistHandler(this);
	LayoutDialog dialog;
	TextView msgView;
	ProgressBar progressBar;
	ArrayList selectedPaths = new ArrayList<>();
	boolean askOnConflict = true;
	boolean skipped = false;
	/**
	 * Volatile because the worker spins on it while the UI side clears it.
	 */
	volatile boolean waitingForAnswer = false;
	boolean cancelled = false;

}
