package app.apk;

import android.util.TypedValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * A compiled (binary) XML file: its string pool as an editable list, the chunks after the pool
 * kept as bytes (they refer to strings by index), written back with the edited strings, and
 * decoded to XML text.
 */
public class BinaryXml {
	public final List strings = new ArrayList();
	private final StringPool pool;
	private final byte[] rest;

	public BinaryXml(byte[] data) throws IOException {
		// The file header (type 3, header size 8, total size) comes first, then the pool.
		int poolEnd = 8 + ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt(12);
		pool = StringPool.read(new BinaryReader(new ByteArrayInputStream(data, 8, poolEnd - 8)));
		pool.fillList(strings);
		rest = Arrays.copyOfRange(data, poolEnd, data.length);
	}

	public void write(BinaryWriter writer) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		pool.writeStrings((String[]) strings.toArray(new String[0]), new BinaryWriter(out));
		writer.writeInt(0x00080003);
		writer.writeInt(8 + out.size() + rest.length);
		writer.writeBytes(out.toByteArray());
		writer.writeBytes(rest);
	}

	private String str(int index) {
		return index < 0 ? "" : (String) strings.get(index);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static StringBuilder indent(StringBuilder sb, int depth) {
		for (int i = 0; i < depth; i++)
			sb.append("    ");
		return sb;
	}

	private String name(HashMap prefixes, int ns, int name) {
		String prefix = ns < 0 ? null : (String) prefixes.get(str(ns));
		return prefix == null ? str(name) : prefix + ":" + str(name);
	}

	private String value(int type, int data, int raw) {
		if (type == TypedValue.TYPE_STRING)
			return str(raw >= 0 ? raw : data);
		if (type == TypedValue.TYPE_REFERENCE || type == TypedValue.TYPE_ATTRIBUTE)
			return (type == TypedValue.TYPE_REFERENCE ? "@" : "?") + String.format("0x%08x", data);
		String s = TypedValue.coerceToString(type, data);
		return s == null ? "" : s;
	}

	/**
	 * The document as indented XML text: namespaces, elements, attributes (references as
	 * @0x7f..., other typed values as aapt prints them) and text.
	 */
	public String toXml() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"), xmlns = new StringBuilder();
		HashMap prefixes = new HashMap();
		ByteBuffer b = ByteBuffer.wrap(rest).order(ByteOrder.LITTLE_ENDIAN);
		int depth = 0;
		boolean open = false;
		for (int p = 0, size; p + 8 <= rest.length && (size = b.getInt(p + 4)) > 0; p += size) {
			int type = b.getShort(p) & 0xffff, body = p + (b.getShort(p + 2) & 0xffff);
			if (type == 0x0100) {
				// Namespace start: prefix and uri, declared on the next element.
				prefixes.put(str(b.getInt(body + 4)), str(b.getInt(body)));
				xmlns.append(" xmlns:").append(str(b.getInt(body))).append("=\"").append(escape(str(b.getInt(body + 4)))).append('"');
			} else if (type == 0x0102) {
				if (open)
					sb.append(">\n");
				indent(sb, depth++).append('<').append(name(prefixes, b.getInt(body), b.getInt(body + 4))).append(xmlns);
				xmlns.setLength(0);
				int start = body + (b.getShort(body + 8) & 0xffff), step = b.getShort(body + 10) & 0xffff;
				for (int i = 0, n = b.getShort(body + 12) & 0xffff; i < n; i++) {
					int a = start + i * step;
					sb.append(' ').append(name(prefixes, b.getInt(a), b.getInt(a + 4))).append("=\"")
							.append(escape(value(b.get(a + 15) & 0xff, b.getInt(a + 16), b.getInt(a + 8)))).append('"');
				}
				open = true;
			} else if (type == 0x0103) {
				depth--;
				if (open)
					sb.append(" />\n");
				else
					indent(sb, depth).append("</").append(name(prefixes, b.getInt(body), b.getInt(body + 4))).append(">\n");
				open = false;
			} else if (type == 0x0104) {
				if (open)
					sb.append(">\n");
				open = false;
				indent(sb, depth).append(escape(str(b.getInt(body)))).append('\n');
			}
		}
		return sb.toString();
	}
}
