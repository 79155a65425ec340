package app.apk;

import org.jf.dexlib2.iface.MethodImplementation;

/**
 * The code of one method; MethodSmali shows it as text and puts edited text back.
 */
public final class CodeItem {
	final EncodedMethod method;
	MethodImplementation impl;

	CodeItem(EncodedMethod method, MethodImplementation impl) {
		this.method = method;
		this.impl = impl;
	}
}
