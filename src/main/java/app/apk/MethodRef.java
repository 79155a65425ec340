/*
 * Wraps a dexlib2 method reference as two editable StringRef values: the name, and a descriptor
 * built by proto. The descriptor is the parameter types inside parentheses, followed by the return
 * type.
 */
package app.apk;

import org.jf.dexlib2.iface.reference.MethodReference;

/**
 * Name and descriptor ("(ILjava/lang/String;)V") of a method; MethodItemEditor replaces them.
 */
public final class MethodRef {
	public StringRef name;
	public StringRef proto;

	MethodRef(MethodReference method) {
		name = StringRef.of(null, method.getName());
		proto = StringRef.of(null, proto(method));
	}

	public StringRef getName() {
		return name;
	}

	public StringRef getProto() {
		return proto;
	}

	static String proto(MethodReference method) {
		StringBuilder sb = new StringBuilder("(");
		for (CharSequence type : method.getParameterTypes())
			sb.append(type);
		return sb.append(')').append(method.getReturnType()).toString();
	}
}
