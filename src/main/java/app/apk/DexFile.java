package app.apk;

import org.jf.dexlib2.DexFileFactory;
import org.jf.dexlib2.Opcodes;
import org.jf.dexlib2.dexbacked.DexBackedDexFile;
import org.jf.dexlib2.rewriter.DexRewriter;
import org.jf.dexlib2.rewriter.Rewriter;
import org.jf.dexlib2.rewriter.RewriterModule;
import org.jf.dexlib2.rewriter.Rewriters;
import org.jf.dexlib2.rewriter.TypeRewriter;
import org.jf.dexlib2.writer.io.MemoryDataStore;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.zip.Adler32;

/**
 * A dex file opened for editing (read with dexlib2), or the empty model a save copies classes into.
 */
public final class DexFile extends DexPool {
	public final Section<ClassEntry> classDefs = new Section<ClassEntry>();
	static Opcodes opcodes = Opcodes.getDefault();
	private org.jf.dexlib2.writer.pool.DexPool writer;
	private MemoryDataStore store;

	public DexFile(File file) throws IOException {
		DexBackedDexFile dex = DexFileFactory.loadDexFile(file, null);
		opcodes = dex.getOpcodes();
		for (String type : dex.getTypeSection())
			TypeItem.of(this, type);
		for (org.jf.dexlib2.iface.ClassDef def : dex.getClasses())
			classDefs.items.add(new ClassEntry(this, def));
	}

	public DexFile(byte empty) {
		writer = new org.jf.dexlib2.writer.pool.DexPool(opcodes);
	}

	// The library pool orders strings, types, protos, members and classes as it interns them.
	public void sortSections() {
		for (ClassEntry entry : classDefs.items)
			writer.internClass(entry.toDef());
	}

	// Lays out and writes all sections, the map and the header.
	public void placeSections() throws IOException {
		store = new MemoryDataStore();
		writer.writeTo(store);
	}

	public int getFileSize() {
		return store.getSize();
	}

	public void writeTo(DexOutput out) {
		out.write(store.getBuffer(), 0, store.getSize());
	}

	// SHA-1 of everything after the signature field, stored at 12..32.
	public static void updateSignature(byte[] dex) throws GeneralSecurityException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(dex, 32, dex.length - 32);
		md.digest(dex, 12, 20);
	}

	// Adler-32 of everything after the checksum field, stored little-endian at 8..12.
	public static void updateChecksum(byte[] dex) {
		Adler32 adler = new Adler32();
		adler.update(dex, 12, dex.length - 12);
		int sum = (int) adler.getValue();
		for (int i = 0; i < 4; i++)
			dex[8 + i] = (byte) (sum >> (i * 8));
	}

	/**
	 * Renames the types that start with oldName inside every class's members, code and annotations,
	 * as ClassList.renameTypes does for the type list.
	 */
	public void renameTypes(String oldName, String newName) {
		final String from = "L" + oldName;
		final String to = "L" + newName;
		DexRewriter rewriter = new DexRewriter(new RewriterModule() {
			@Override
			public Rewriter<String> getTypeRewriter(Rewriters rewriters) {
				return new TypeRewriter() {
					@Override
					protected String rewriteUnwrappedType(String type) {
						return type.startsWith(from) ? to + type.substring(from.length()) : type;
					}
				};
			}
		});
		for (ClassEntry entry : classDefs.items)
			entry.rewrite(rewriter);
		types.clear();
		for (TypeItem type : typeIds.items)
			types.put(type.getDescriptor(), type);
	}
}
