/*
 * Supplies the list editor with entries from a ContentHolder and saves edited names back to a
 * file. saveItems shows progress dialog 1, then a FileSaver thread writes the file, and
 * SaveResultHandler closes that dialog and reports the outcome.
 */
package app.apk;

import java.io.File;
import java.util.List;

import bin.editor.ListSource;
import bin.editor.SaveCallback;

final class EditCallbacks extends ListSource
{
	final OpenFileTask owner;
	
    private final ContentHolder source;
    private final File target;

    EditCallbacks(OpenFileTask owner, ContentHolder source, File target)
    {
    	this.owner = owner;
        this.source = source;
        this.target = target;
    }

    @Override
    public final String getItem(int which)
    {
        // Returns null for every index; entries reach the list only through fillList.
        return null;
    }

    @Override
    public final void fillList(List items)
    {
        items.addAll(this.source.getEntries());
    }

    @Override
    public final void saveItems(String[] names, SaveCallback callback)
    {
        //显示提示
        this.activity.showDialog(1);
        new FileSaver(this, source, names, target, new SaveResultHandler(this, callback)).start();
    }
}
