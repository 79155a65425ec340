/*
 * Progress callback that receives the current amount and the total.
 */
package app.apk;

public interface ProgressListener {
	void onProgress(long current, long total);
}
