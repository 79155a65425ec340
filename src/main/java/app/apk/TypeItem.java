package app.apk;

/**
 * One type id, held as its descriptor ("Lcom/foo/Bar;").
 */
public final class TypeItem {
	private String descriptor;

	private TypeItem(String descriptor) {
		this.descriptor = descriptor;
	}

	// An empty name means no type (a class without superclass).
	public static TypeItem of(DexPool pool, String descriptor) {
		if (descriptor == null || descriptor.length() == 0)
			return null;
		TypeItem type = pool.types.get(descriptor);
		if (type == null) {
			type = new TypeItem(descriptor);
			pool.types.put(descriptor, type);
			pool.typeIds.items.add(type);
		}
		return type;
	}

	public String getDescriptor() {
		return descriptor;
	}

	public void setDescriptor(String descriptor) {
		this.descriptor = descriptor;
	}
}
