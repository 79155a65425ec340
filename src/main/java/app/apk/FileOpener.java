/*
 * Entry points for opening files from the editor. openFile sends binary XML to the list text
 * editor and everything else to FileIntents. openDexTip asks how a dex file should be opened, and
 * openInBackground parses a resource table on a worker thread. valueToString turns an encoded
 * constant into display text.
 */
package app.apk;

import android.content.Intent;
import android.os.Handler;

import bin.editor.ListTextEditor;
import bin.editor.Main;

import com.yuewen.mt.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class FileOpener
{
    /**
     * Static and shared: ArscOpener and ClassOpener post codes 1, 2 and 5 here, and MessageRouter
     * turns them into loading and error UI.
     */
    public static Handler messageHandler = new MessageRouter();//处理打开文件过程中的提示消息

    public static String valueToString(EncodedValue value)
	{
		// Stays null for any value type not listed below.
		String s = null;
        switch(value.getType())
        {
        	case VALUE_BYTE:
        		s = String.valueOf(((ByteValue)value).value);
        		break;
        	case VALUE_SHORT:
        		s = String.valueOf(((ShortValue)value).value);
        		break;
        	case VALUE_CHAR:
        		s = String.valueOf(((CharValue)value).value);
        		break;
        	case VALUE_INT:
        		s = String.valueOf(((IntValue)value).value);
        		break;
        	case VALUE_LONG:
        		s = String.valueOf(((LongValue)value).value);
        		break;
        	case VALUE_FLOAT:
        		s = String.valueOf(((FloatValue)value).value);
        		break;
        	case VALUE_DOUBLE:
        		s = String.valueOf(((DoubleValue)value).value);
        		break;
        	case VALUE_STRING:
        		s = ((StringValue)value).value.getString();
        		break;
        	case VALUE_BOOLEAN:
        		s = ((BooleanValue)value).value ? "true" : "false";
        		break;
        }
		return s;
	}

    public static void openDexTip(File file, boolean forResult)
	{
		// The dialog gets a FileOpenAction carrying the file and the result flag, so either way of
		// opening keeps the same file and launch mode.
		new ConfirmDialog().show(
				Main.getResString(R.string.open_dex_tip1),
				Main.getResString(R.string.open_dex_tip2),
				R.string.translation_model, R.string.edit_code,
				new FileOpenAction(file, forResult));
	}
	
	//检查文件头是否为二进制XML(小端序0x00080003)
	private static boolean isBinaryXml(File file)
	{
		DataInputStream in = null;
		try
		{
			in = new DataInputStream(new FileInputStream(file));
			byte[] buffer = new byte[4];
			// Bytes are joined low first, so 03 00 08 00 becomes 0x00080003. A file shorter than
			// four bytes makes readFully throw, which returns false.
			in.readFully(buffer);
			return (buffer[0] & 0xFF | (buffer[1] & 0xFF) << 8 | (buffer[2] & 0xFF) << 16 | buffer[3] << 24) == 0x00080003;
		}
		catch(IOException e)
		{
			return false;
		}
		finally
		{
			if(in != null)
			{
				try
				{
					in.close();
				}
				catch(IOException e)
				{}
			}
		}
	}
    
    public static void openFile(File file, boolean forResult)
	{
		// Anything that doesn't start with the binary XML header goes to the generic editor.
		if(!isBinaryXml(file))
		{
			FileIntents.openInEditor(file, forResult);
			return;
		}
		try
		{
			// The content travels through static fields, not the intent, so they are set before
			// the activity starts.
			ListTextEditor.content = FileIntents.readBytes(file);
			ListTextEditor.currentFile = file;
	        Intent intent = new Intent(Main.instance, ListTextEditor.class);
	        intent.putExtra("plugin", "XML");
	        if(forResult)
			{
				Main.instance.startActivityForResult(intent, 1);
			}
			else
			{
				Main.instance.startActivity(intent);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Read or launch failures are shown to the user instead of propagating.
			Main.showError(Main.instance, e.toString());
		}
	}

    public static void openInBackground(File file, boolean forResult)
	{
    	// The parse runs off the calling thread; progress comes back through messageHandler.
    	new Thread(new ArscOpener(file, forResult)).start();
	}
}
