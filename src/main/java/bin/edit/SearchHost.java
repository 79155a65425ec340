/*
 * Holds one regex search over a text snapshot, which is run by FindMatchesTask. TextEditor.search
 * starts a new SearchHost only when the previous one's running flag is clear, and markRunning and
 * markStopped set that flag.
 */
package bin.edit;

import android.app.Activity;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * One search: runs FindMatchesTask over text and hands the matches to listener.
 */
final class SearchHost {
	final Activity activity;
	final Pattern pattern;
	final CharSequence text;
	final ArrayList matches = new ArrayList();
	final MatchHandler listener;
	boolean running;

	SearchHost(Activity activity, CharSequence text, Pattern pattern, MatchHandler listener) {
		this.activity = activity;
		this.text = text;
		this.pattern = pattern;
		this.listener = listener;
		// The task starts inside the constructor, so every field must already be assigned by this
		// point.
		new FindMatchesTask(this).execute(new Object[0]);
	}

	static void markRunning(SearchHost host) {
		host.running = true;
	}

	static void markStopped(SearchHost host) {
		host.running = false;
	}
}
