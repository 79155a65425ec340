package app.apk;

import org.jf.dexlib2.iface.Method;
import org.jf.dexlib2.immutable.ImmutableClassDef;
import org.jf.dexlib2.rewriter.DexRewriter;

import java.util.ArrayList;

/**
 * One class of the dex. Type, superclass, interfaces and source file are edited through the fields;
 * members, code and annotations come from def, with the methods' edits kept in the ClassData.
 */
public final class ClassEntry {
	private final TypeItem type;
	public int accessFlags;
	public TypeItem superClass;
	public TypeList interfaces;
	public StringRef sourceFile;
	private org.jf.dexlib2.iface.ClassDef def;
	private ClassData data;

	ClassEntry(DexPool pool, org.jf.dexlib2.iface.ClassDef def) {
		this.def = def;
		type = TypeItem.of(pool, def.getType());
		accessFlags = def.getAccessFlags();
		superClass = TypeItem.of(pool, def.getSuperclass());
		ArrayList<TypeItem> list = new ArrayList<TypeItem>();
		for (String name : def.getInterfaces())
			list.add(TypeItem.of(pool, name));
		interfaces = list.size() > 0 ? TypeList.of(pool, list) : null;
		sourceFile = def.getSourceFile() != null ? StringRef.of(pool, def.getSourceFile()) : null;
	}

	public TypeItem getType() {
		return type;
	}

	public ClassData getClassData() {
		if (data == null)
			data = new ClassData(def);
		return data;
	}

	public int getAccessFlags() {
		return accessFlags;
	}

	public TypeItem getSuperClass() {
		return superClass;
	}

	public TypeList getInterfaces() {
		return interfaces;
	}

	public StringRef getSourceFile() {
		return sourceFile;
	}

	public void addTo(DexFile target) {
		target.classDefs.items.add(this);
	}

	// Renames the types used by members, code and annotations; the methods are read anew from the result.
	void rewrite(DexRewriter rewriter) {
		def = rewriter.getClassDefRewriter().rewrite(toDef());
		data = null;
	}

	org.jf.dexlib2.iface.ClassDef toDef() {
		Iterable<? extends Method> methods = def.getMethods();
		if (data != null) {
			ArrayList<Method> list = new ArrayList<Method>();
			for (EncodedMethod method : data.getDirectMethods())
				list.add(method.toMethod());
			for (EncodedMethod method : data.getVirtualMethods())
				list.add(method.toMethod());
			methods = list;
		}
		return new ImmutableClassDef(type.getDescriptor(), accessFlags,
				superClass != null ? superClass.getDescriptor() : null,
				interfaces != null ? interfaces.getDescriptors() : null,
				sourceFile != null ? sourceFile.getString() : null, def.getAnnotations(), def.getFields(), methods);
	}
}
