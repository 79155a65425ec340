package bin.edit;

import java.util.ArrayList;

/**
 * Receives the matches of a finished (or cancelled) search, sorted by start.
 */
interface MatchHandler {
	void setMatches(ArrayList matches);
}
