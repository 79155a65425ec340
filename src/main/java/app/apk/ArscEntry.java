package app.apk;

/**
 * One value: type 0 a string pool index, 1 a colour, 2 any other number; offset is where its data
 * word sits in the table.
 */
public final class ArscEntry {

	private int data;
	private final ArscResource parent;
	private final int type;
	private final int offset;

	ArscEntry(int data, ArscResource parent, int type, int offset) {
		this.data = data;
		this.parent = parent;
		this.type = type;
		this.offset = offset;
	}

	public final int getType() {
		return type;
	}

	public final int getData() {
		return data;
	}

	public final ArscResource getParent() {
		return parent;
	}

	public final void setData(ResourceTable table, int value) {
		data = value;
		table.putInt(value, offset);
	}
}
