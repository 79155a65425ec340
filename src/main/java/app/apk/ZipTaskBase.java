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
        this.resultHandler = new ProgressHandler6(this);
        this.archiveSource = archiveSource;
        (this.progressInfo = new ZipProgressDialog(activity, R.string.add)).show();
        // The thread starts inside this constructor, before any subclass constructor body runs, so
        // the abstract methods must not rely on fields set there.
        new ZipCompressThread(this).start();
    }

    protected abstract String getSourcePath();

    protected abstract void onProgress(final int p0);

    protected abstract void collectEntries(final List p0);

    public final String getErrorMessage() {
        return this.errorMessage;
    }

    protected abstract byte[] readEntryData(final int p0);
}
