package bin.edit.text;

/**
 * The text of a file as FileOpenTask builds it, handed to the editor as a CharSequence.
 */
public final class TextContent implements CharSequence {
	private final StringBuilder text;

	public TextContent() {
		text = new StringBuilder();
	}

	public TextContent(String s) {
		text = new StringBuilder(s);
	}

	public int length() {
		return text.length();
	}

	public char charAt(int index) {
		return text.charAt(index);
	}

	public CharSequence subSequence(int start, int end) {
		return text.subSequence(start, end);
	}

	public String toString() {
		return text.toString();
	}

	public void append(String s) {
		text.append(s);
	}

	public void append(char c) {
		text.append(c);
	}

	public void clear() {
		text.setLength(0);
	}
}
