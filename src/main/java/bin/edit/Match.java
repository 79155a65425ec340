package bin.edit;

/**
 * One search hit, [start, end) in the text.
 */
final class Match {
	int start;
	int end;
}
