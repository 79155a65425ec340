/*
 * Wraps each direct and virtual method of a dexlib2 class definition in an EncodedMethod once, at
 * construction, so every call returns the same objects and edits made to them persist. Static and
 * instance fields are passed through from the definition on each call.
 */
package app.apk;

import org.jf.dexlib2.iface.Field;
import org.jf.dexlib2.iface.Method;

import java.util.ArrayList;

/**
 * Fields and methods of one class; method positions index the two arrays.
 */
public final class ClassData {
	private final org.jf.dexlib2.iface.ClassDef def;
	private final EncodedMethod[] directMethods;
	private final EncodedMethod[] virtualMethods;

	ClassData(org.jf.dexlib2.iface.ClassDef def) {
		this.def = def;
		directMethods = methods(def.getDirectMethods());
		virtualMethods = methods(def.getVirtualMethods());
	}

	private static EncodedMethod[] methods(Iterable<? extends Method> list) {
		ArrayList<EncodedMethod> result = new ArrayList<EncodedMethod>();
		for (Method method : list)
			result.add(new EncodedMethod(method));
		// The arrays keep the order in which the definition lists its methods.
		return result.toArray(new EncodedMethod[result.size()]);
	}

	public EncodedMethod[] getDirectMethods() {
		return directMethods;
	}

	public EncodedMethod[] getVirtualMethods() {
		return virtualMethods;
	}

	public Iterable<? extends Field> getStaticFields() {
		return def.getStaticFields();
	}

	public Iterable<? extends Field> getInstanceFields() {
		return def.getInstanceFields();
	}
}
