package app.apk;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.jf.util.Utf8Utils;

/**
 * The bytes of one dex file. getEntries lists the strings its code loads (const-string), in string
 * table order; setNames gives their new texts and setModified(true) rewrites data with them.
 * rebuild re-sorts the string table (equal strings become one), remaps every string index, moves
 * the sections that change size behind the others, and fixes the map, header, signature and
 * checksum.
 */
public final class ContentHolder implements SinkOwner {
	private static final ItemType[] TYPES = ItemType.values();

	public byte[] data, result;
	private String[] strings, names;
	private int[] entries;
	private ItemOffsets offsets;
	private IndexBuffer refs;
	private TreeSet codeStrings;
	// By ItemType ordinal: where each section began and ended, and where it begins now
	private int[] oldStart, oldEnd, newStart;
	// Old to new offset of each item of the rewritten sections
	private Map moved;

	public ContentHolder(byte[] data) {
		this.data = data;
		parse();
		entries = new int[codeStrings.size()];
		int i = 0;
		for (Object index : codeStrings)
			entries[i++] = (Integer) index;
	}

	public List getEntries() {
		List list = new ArrayList();
		for (int index : entries)
			list.add(strings[index]);
		return list;
	}

	public void setNames(String[] names) {
		this.names = names;
	}

	public void setModified(boolean modified) {
		if (modified)
			rebuild(true);
	}

	public void release() {
		data = result = null;
		strings = null;
		refs = null;
	}

	/**
	 * Reads the string table and lets the section scanners note where string indices and offsets
	 * are stored.
	 */
	private void parse() {
		DexReader r = new DexReader(this);
		offsets = new ItemOffsets();
		refs = new IndexBuffer(0);
		codeStrings = new TreeSet();
		r.setPosition(0x34);
		offsets.add(ItemType.TYPE_MAP_LIST, 1, r.readInt());
		MapListSection.parse(r, offsets, refs);
		DexTypeIdProcessor.processTypeIds(r, offsets, refs);
		// proto_id: shorty_idx, return_type_idx, parameters_off
		r.setPosition(offsets.getOffset(ItemType.TYPE_PROTO_ID_ITEM));
		for (int i = offsets.getCount(ItemType.TYPE_PROTO_ID_ITEM); i > 0; i--) {
			refs.add(r.getPosition(), r.readInt());
			r.skip(4);
			refs.addIfAbove(r.getPosition(), r.readInt());
		}
		FieldIdSection.parse(r, offsets, refs);
		MethodIdSection.parse(r, offsets, refs);
		ClassDefSection.parse(r, offsets, refs);
		r.setPosition(offsets.getOffset(ItemType.TYPE_CALL_SITE_ID_ITEM));
		for (int i = offsets.getCount(ItemType.TYPE_CALL_SITE_ID_ITEM); i > 0; i--)
			refs.addIfAbove(r.getPosition(), r.readInt());
		AnnotationSetRefListSection.parse(r, offsets, refs);
		AnnotationSetVisitor.visit(r, offsets, refs);
		AnnotationsDirectorySection.parse(r, offsets, refs);
		DexCodeItemProcessor.processCodeItems(r, offsets, refs, codeStrings);
		refs.trim();
		int start = offsets.getOffset(ItemType.TYPE_STRING_ID_ITEM);
		strings = new String[offsets.getCount(ItemType.TYPE_STRING_ID_ITEM)];
		for (int i = 0; i < strings.length; i++) {
			r.setPosition(start + 4 * i);
			r.setPosition(r.readInt());
			r.readUnsignedLeb128();
			strings[i] = r.readString();
		}
	}

	/** true applies the names given to setNames first. The new dex is left in result and data. */
	public void rebuild(boolean named) {
		parse();
		// A changed string is added, not overwritten, as types, names and annotations may use the
		// old one; code[i] is the string that code loading string i loads now.
		List all = new ArrayList(Arrays.asList(strings));
		int[] code = new int[strings.length];
		for (int i = 0; i < code.length; i++)
			code[i] = i;
		for (int i = 0; named && i < entries.length; i++)
			if (!names[i].equals(strings[entries[i]])) {
				code[entries[i]] = all.size();
				all.add(names[i]);
			}
		IndexedItem[] items = new IndexedItem[all.size()];
		for (int i = 0; i < items.length; i++)
			items[i] = new IndexedItem((String) all.get(i), i);
		Arrays.sort(items, new ItemComparator());
		IndexRemap remap = new IndexRemap();
		List sorted = new ArrayList();
		for (IndexedItem item : items) {
			if (sorted.isEmpty() || !item.key.equals(sorted.get(sorted.size() - 1)))
				sorted.add(item.key);
			remap.indexMap.put(item.index, sorted.size() - 1);
		}
		List order = new ArrayList();
		for (ItemType t : TYPES)
			if (offsets.getCount(t) > 0)
				order.add(t);
		Collections.sort(order, new Comparator() {
			public int compare(Object a, Object b) {
				return offsets.getOffset((ItemType) a) - offsets.getOffset((ItemType) b);
			}
		});
		oldStart = new int[TYPES.length];
		oldEnd = new int[TYPES.length];
		newStart = new int[TYPES.length];
		moved = new HashMap();
		for (int i = 0; i < order.size(); i++) {
			int k = ((ItemType) order.get(i)).ordinal();
			oldStart[k] = offsets.getOffset(TYPES[k]);
			oldEnd[k] = i + 1 < order.size() ? offsets.getOffset((ItemType) order.get(i + 1)) : data.length;
		}
		DexReader r = new DexReader(this);
		ByteSink out = new ByteSink(this, new byte[data.length + data.length / 2]);
		int[] stringAt = new int[sorted.size()];
		List laid = new ArrayList();
		// Sections that keep their size come first, unchanged, then the byte-aligned ones, which are
		// rewritten here, then the map.
		for (int pass = 0; pass < 3; pass++)
			for (Object e : order) {
				ItemType t = (ItemType) e;
				if (pass != (t == ItemType.TYPE_MAP_LIST ? 2 : t.alignment == 1 ? 1 : 0))
					continue;
				if (t.alignment == 4)
					out.write(new byte[-out.size() & 3]);
				int k = t.ordinal();
				newStart[k] = out.size();
				laid.add(t);
				r.setPosition(oldStart[k]);
				for (int i = offsets.getCount(t); i > 0 && t.alignment == 1 && t != ItemType.TYPE_STRING_DATA_ITEM; i--) {
					moved.put(r.getPosition(), out.size());
					if (t == ItemType.TYPE_DEBUG_INFO_ITEM)
						DebugInfoReader.copyDebugInfo(r, out, remap);
					else if (t == ItemType.TYPE_ANNOTATION_ITEM) {
						out.writeByte(r.readByte());
						EncodedValueSkipper.copyValues(r, out, remap);
					} else if (t == ItemType.TYPE_ENCODED_ARRAY_ITEM) {
						int size = r.readUnsignedLeb128();
						out.writeUnsignedLeb128(size);
						while (size-- > 0)
							EncodedValueSkipper.copyValue(r, out, remap);
					} else
						copyClassData(r, out);
				}
				if (t == ItemType.TYPE_STRING_DATA_ITEM)
					for (int i = 0; i < stringAt.length; i++) {
						String s = (String) sorted.get(i);
						stringAt[i] = out.size();
						out.writeUnsignedLeb128(s.length());
						out.write(Utf8Utils.stringToUtf8Bytes(s));
						out.writeByte((byte) 0);
					}
				else if (t == ItemType.TYPE_STRING_ID_ITEM || t == ItemType.TYPE_MAP_LIST)
					// filled in below
					out.write(new byte[t == ItemType.TYPE_MAP_LIST ? 4 + 12 * order.size() : 4 * stringAt.length]);
				else if (t.alignment == 4)
					out.write(Arrays.copyOfRange(data, oldStart[k], oldEnd[k]));
			}
		// The stored offsets and string indices, read from the old bytes; a const-string keeps a
		// 16-bit index.
		IntPairTable table = refs.table;
		int[] at = new int[refs.count + table.size], put = new int[at.length];
		for (int i = 0; i < refs.count; i++)
			if ((at[i] = move(refs.values[i])) >= 0) {
				r.setPosition(refs.values[i]);
				put[i] = relocate(r.readInt());
			}
		for (int i = 0, j = refs.count; i < table.size; i++, j++) {
			boolean inCode = TYPES[section(table.keys[i])] == ItemType.TYPE_CODE_ITEM;
			Integer index = remap.indexMap.get(table.values[i] < 0 || !inCode ? table.values[i] : code[table.values[i]]);
			put[j] = index != null ? index : table.values[i];
			at[j] = move(table.keys[i]);
			if (inCode && data[table.keys[i] - 2] == 0x1a) {
				if (put[j] > 0xffff)
					throw new DexException("const-string cannot hold string index " + put[j], null);
				at[j] = ~at[j];
			}
		}
		data = out.toByteArray();
		DexReader w = new DexReader(this);
		for (int i = 0; i < at.length; i++)
			if (at[i] >= 0) {
				w.setPosition(at[i]);
				w.writeInt(put[i]);
			} else if (at[i] < -1) {
				w.setPosition(~at[i]);
				w.writeShort((short) put[i]);
			}
		w.setPosition(newStart[ItemType.TYPE_STRING_ID_ITEM.ordinal()]);
		for (int offset : stringAt)
			w.writeInt(offset);
		w.setPosition(newStart[ItemType.TYPE_MAP_LIST.ordinal()]);
		w.writeInt(laid.size());
		int dataOff = 0;
		for (Object e : laid) {
			ItemType t = (ItemType) e;
			if (dataOff == 0 && t.code >= 0x1000)
				dataOff = newStart[t.ordinal()];
			w.writeShort((short) t.code);
			w.writeShort((short) 0);
			w.writeInt(t == ItemType.TYPE_STRING_ID_ITEM || t == ItemType.TYPE_STRING_DATA_ITEM ? stringAt.length : offsets.getCount(t));
			w.writeInt(newStart[t.ordinal()]);
		}
		w.setPosition(0x20);
		w.writeInt(data.length);
		w.setPosition(0x34);
		w.writeInt(newStart[ItemType.TYPE_MAP_LIST.ordinal()]);
		// Size and offset of the string, type, proto, field and method ids and the class defs
		for (int k = 1; k <= 6; k++) {
			w.writeInt(k == 1 ? stringAt.length : offsets.getCount(TYPES[k]));
			w.writeInt(newStart[k]);
		}
		w.writeInt(data.length - dataOff);
		w.writeInt(dataOff);
		try {
			DexFile.updateSignature(data);
		} catch (GeneralSecurityException e) {
			throw DexException.wrap(e, "SHA-1");
		}
		DexFile.updateChecksum(data);
		result = data;
		for (int i = 0; i < entries.length; i++)
			entries[i] = remap.indexMap.get(code[entries[i]]);
		strings = (String[]) sorted.toArray(new String[0]);
	}

	private void copyClassData(DexReader r, ByteSink out) {
		int[] sizes = new int[4];
		for (int i = 0; i < 4; i++)
			out.writeUnsignedLeb128(sizes[i] = r.readUnsignedLeb128());
		// fields: index diff and flags; methods: index diff, flags and code_off
		for (int i = 2 * (sizes[0] + sizes[1]); i > 0; i--)
			out.writeUnsignedLeb128(r.readUnsignedLeb128());
		for (int i = sizes[2] + sizes[3]; i > 0; i--) {
			out.writeUnsignedLeb128(r.readUnsignedLeb128());
			out.writeUnsignedLeb128(r.readUnsignedLeb128());
			out.writeUnsignedLeb128(relocate(r.readUnsignedLeb128()));
		}
	}

	private int section(int offset) {
		for (int k = 0; k < TYPES.length; k++)
			if (offset >= oldStart[k] && offset < oldEnd[k])
				return k;
		throw new DexException("Offset " + offset + " is in no section", null);
	}

	/** The new place of a stored field; -1 inside the map, which is written anew. */
	private int move(int position) {
		int k = section(position);
		return TYPES[k].alignment == 1 || TYPES[k] == ItemType.TYPE_MAP_LIST ? -1 : newStart[k] + position - oldStart[k];
	}

	/** The new value of an offset. */
	private int relocate(int offset) {
		if (offset == 0)
			return 0;
		int k = section(offset);
		if (TYPES[k].alignment == 4)
			return newStart[k] + offset - oldStart[k];
		Integer to = (Integer) moved.get(offset);
		if (to == null)
			throw new DexException("No item at offset " + offset, null);
		return to;
	}
}
