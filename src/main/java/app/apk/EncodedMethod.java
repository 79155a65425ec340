/*
 * A method of a class being edited: its name, proto and flags can change, and toMethod rebuilds a
 * dexlib2 method from them.
 */
package app.apk;

import org.jf.dexlib2.iface.Method;
import org.jf.dexlib2.immutable.ImmutableMethod;
import org.jf.dexlib2.immutable.util.ParamUtil;

public final class EncodedMethod extends MemberDef {
	public MethodRef methodRef;
	public int accessFlags;
	Method method;

	EncodedMethod(Method method) {
		this.method = method;
		this.methodRef = new MethodRef(method);
		this.accessFlags = method.getAccessFlags();
		if (method.getImplementation() != null)
			this.code = new CodeItem(this, method.getImplementation());
	}

	// The method as it now stands: header from methodRef and accessFlags, body from code.
	Method toMethod() {
		String proto = methodRef.getProto().getString();
		int end = proto.indexOf(')');
		// An unchanged proto keeps the original parameters with their names and annotations.
		// Otherwise they are parsed from the descriptor: "(ILjava/lang/String;)V" gives
		// "ILjava/lang/String;" here and return type "V".
		Iterable params = proto.equals(MethodRef.proto(method)) ? method.getParameters()
				: ParamUtil.parseParamString(proto.substring(1, end));
		return new ImmutableMethod(method.getDefiningClass(), methodRef.getName().getString(), params,
				proto.substring(end + 1), accessFlags, method.getAnnotations(), method.getHiddenApiRestrictions(),
				code == null ? null : code.impl);
	}
}
