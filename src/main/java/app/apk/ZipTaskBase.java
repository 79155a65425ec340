/*
 * Base for jobs that rewrite an open ZipArchive. Construction shows progress and schedules a
 * ZipCompressThread on resultHandler. Subclasses supply the source path, the names and data of
 * replaced entries, and an onProgress callback that ZipTaskResultHandler calls with the outcome.
 */
package app.apk;

import android.app.Activity;
import android.os.Handler;

import com.yuewen.mt.R;

import java.util.List;

public abstract class ZipTaskBase {
    ZipProgressDialog progressInfo;
    ZipArchive archiveSource;
    String errorMessage;
    Handler resultHandler;

    public ZipTaskBase(final Activity activity, final ZipArchive archiveSource) {
        super();
        this.resultHandler = new ZipTaskResultHandler(this);
        this.archiveSource = archiveSource;
        (this.progressInfo = new ZipProgressDialog(activity, R.string.add)).show();
        // Started once the constructors, the subclass ones too, have run, since the thread calls
        // the abstract methods.
        this.resultHandler.post(() -> new ZipCompressThread(this).start());
    }

    protected abstract String getSourcePath();

    protected abstract void onProgress(final int p0);

    protected abstract void collectEntries(final List p0);

    public final String getErrorMessage() {
        return this.errorMessage;
    }

    /**
     * The index refers to the list that collectEntries filled, as found by indexOf on an entry
     * name.
     */
    protected abstract byte[] readEntryData(final int p0);
}
