/*
 * Holds the given list of types without copying it and reads their descriptors at call time.
 */
package app.apk;

import java.util.ArrayList;
import java.util.List;

public final class TypeList {
	private final List<TypeItem> types;

	private TypeList(List<TypeItem> types) {
		this.types = types;
	}

	public static TypeList of(DexPool pool, ArrayList<TypeItem> types) {
		return new TypeList(types);
	}

	/**
	 * The separator goes only between items: "La;" and "Lb;" with ", " give "La;, Lb;".
	 */
	public String join(String separator) {
		StringBuilder sb = new StringBuilder();
		for (TypeItem type : types) {
			if (sb.length() > 0)
				sb.append(separator);
			sb.append(type.getDescriptor());
		}
		return sb.toString();
	}

	/**
	 * Returns a new list on each call, so callers can change it without touching this one.
	 */
	List<String> getDescriptors() {
		ArrayList<String> list = new ArrayList<String>();
		for (TypeItem type : types)
			list.add(type.getDescriptor());
		return list;
	}
}
