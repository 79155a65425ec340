/*
 * Searches the code of one method. referencesMethod and referencesField walk the dexlib2
 * instructions and test the referenced member's class, name and type; for a method, the type is
 * the descriptor from MethodRef.proto. containsString tests the strings that instructions load.
 * containsCode renders the method as smali through MethodSmali and searches that text. Each search
 * returns false when the method has no code.
 */
package app.apk;

import org.jf.dexlib2.iface.instruction.Instruction;
import org.jf.dexlib2.iface.instruction.ReferenceInstruction;
import org.jf.dexlib2.iface.reference.FieldReference;
import org.jf.dexlib2.iface.reference.MethodReference;
import org.jf.dexlib2.iface.reference.Reference;
import org.jf.dexlib2.iface.reference.StringReference;

/**
 * Tests on the code of one method. An empty class, name or type matches any.
 */
public final class MethodSearch {

	public static boolean referencesMethod(EncodedMethod method, String cls, String name, String type) {
		if (method.code != null)
			for (Instruction ins : method.code.impl.getInstructions()) {
				// Only instructions that carry a reference have one; the others give null, which
				// fails the instanceof tests below.
				Reference ref = ins instanceof ReferenceInstruction ? ((ReferenceInstruction) ins).getReference() : null;
				if (ref instanceof MethodReference) {
					MethodReference m = (MethodReference) ref;
					if (matches(cls, m.getDefiningClass()) && matches(name, m.getName())
							&& matches(type, MethodRef.proto(m)))
						return true;
				}
			}
		return false;
	}

	public static boolean referencesField(EncodedMethod method, String cls, String name, String type) {
		if (method.code != null)
			for (Instruction ins : method.code.impl.getInstructions()) {
				Reference ref = ins instanceof ReferenceInstruction ? ((ReferenceInstruction) ins).getReference() : null;
				if (ref instanceof FieldReference) {
					FieldReference f = (FieldReference) ref;
					if (matches(cls, f.getDefiningClass()) && matches(name, f.getName()) && matches(type, f.getType()))
						return true;
				}
			}
		return false;
	}

	private static boolean matches(String wanted, String value) {
		// An empty wanted value acts as a wildcard: cls "" with name "toString" matches toString
		// in any class.
		return wanted.length() == 0 || wanted.equals(value);
	}

	// A const-string whose text contains the given text.
	public static boolean containsString(EncodedMethod method, String text, boolean ignoreCase) {
		// The search text is lowered once here, while each string is lowered when it is compared.
		if (ignoreCase)
			text = text.toLowerCase();
		if (method.code != null)
			for (Instruction ins : method.code.impl.getInstructions()) {
				Reference ref = ins instanceof ReferenceInstruction ? ((ReferenceInstruction) ins).getReference() : null;
				if (ref instanceof StringReference) {
					String s = ((StringReference) ref).getString();
					if ((ignoreCase ? s.toLowerCase() : s).contains(text))
						return true;
				}
			}
		return false;
	}

	// The method's smali text contains the given text.
	public static boolean containsCode(EncodedMethod method, String text, boolean ignoreCase) {
		if (method.code == null)
			return false;
		StringBuilder sb = new StringBuilder();
		try {
			new MethodSmali(method.code).writeTo(new StringSink(sb));
		} catch (Exception e) {
			return false;
		}
		return ignoreCase ? sb.toString().toLowerCase().contains(text.toLowerCase()) : sb.indexOf(text) != -1;
	}
}
