package app.apk;

import android.util.TypedValue;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;

/**
 * One binary XML file of an APK to translate: its entry path and the pool strings that are the
 * literal values of text attributes (text, hint, title, ...).
 */
final class TransItem {
	private static final List TEXT = Arrays.asList("text", "hint", "title", "summary", "contentDescription", "label");

	final BinaryXml source;
	private final String name;
	private final int[] keys;

	TransItem(String name, byte[] data) throws IOException {
		this.name = name;
		source = new BinaryXml(data);
		ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		IdSet found = new IdSet();
		// The element start chunks after the pool; each attribute is ns, name, raw value, then a
		// Res_value (size, 0, type, data).
		for (int p = 8 + b.getInt(12), size; p + 8 <= data.length && (size = b.getInt(p + 4)) > 0; p += size) {
			if ((b.getShort(p) & 0xffff) != 0x0102)
				continue;
			int body = p + (b.getShort(p + 2) & 0xffff), start = body + (b.getShort(body + 8) & 0xffff),
					step = b.getShort(body + 10) & 0xffff;
			for (int i = 0, n = b.getShort(body + 12) & 0xffff; i < n; i++) {
				int a = start + i * step, attr = b.getInt(a + 4), raw = b.getInt(a + 8);
				if ((b.get(a + 15) & 0xff) == TypedValue.TYPE_STRING && attr >= 0 && TEXT.contains(source.strings.get(attr)))
					found.contains(raw >= 0 ? raw : b.getInt(a + 16));
			}
		}
		found.build();
		keys = found.ids;
	}

	/** The entry path, shown as the header of the item's lines. */
	String getClassName() {
		return name;
	}

	int[] getStringKeys() {
		return keys;
	}
}
