/*
 * Callback that receives the loaded text and the file's details once opening finishes.
 */
package bin.edit;

import bin.edit.text.TextContent;

public interface FileOpenListener{
	public abstract void onFileOpened(TextContent content, String path, String encoding, int lineEnding, int jumpOffset);
}
