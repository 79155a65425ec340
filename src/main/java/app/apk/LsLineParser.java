package app.apk;

/**
 * Reads one toolbox "ls -l" line: mode owner group [size | major, minor] yyyy-MM-dd HH:mm name.
 */
final class LsLineParser {
    private final String line;
    private int pos;

    LsLineParser(String line) {
        this.line = line;
    }

    char readType() {
        return line.charAt(pos++);
    }

    void skipField() {
        while(pos < line.length() && line.charAt(pos) == ' ') {
            ++pos;
        }
    }

    String nextToken() {
        skipField();
        int start = pos;
        while(pos < line.length() && line.charAt(pos) != ' ') {
            ++pos;
        }
        return line.substring(start, pos);
    }

    // The name follows one blank and may itself hold blanks.
    String remainder() {
        return pos + 1 < line.length() ? line.substring(pos + 1) : "";
    }
}
