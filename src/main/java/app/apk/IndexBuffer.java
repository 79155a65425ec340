/*
 * Holds two growable int stores. values is filled by addIfAbove, only with values whose reference
 * count exceeds limit. table holds key-value pairs in parallel arrays and is filled by add. Both
 * grow by 500 slots when full. trim shrinks values and the table keys to their used size; the
 * table values keep 500 spare slots.
 */
package app.apk;

public final class IndexBuffer {
	
	IntPairTable table=new IntPairTable();
	int[]values;
	int count;
	private int limit;
	
	public IndexBuffer(int limit) {
		this.limit=limit;
		values=new int[500];
		count=0;
	}
	
	public final void trim(){
		int[]old=values;
		values=new int[count];
		System.arraycopy(old, 0, values, 0, count);
		IntPairTable t=table;
		old=t.keys;
		t.keys=new int[t.size];
		System.arraycopy(old, 0, t.keys, 0, t.size);
		old=t.values;
		t.values=new int[t.size+500];
		System.arraycopy(old, 0, t.values, 0, t.size);
	}
	
	/**
	 * Example: with limit 1, a refCount of 1 is dropped and a refCount of 2 is kept.
	 */
	public final void addIfAbove(int value,int refCount){
		if(refCount>limit){
			if (count == values.length) {
				int[] newValues = new int[count + 500];
				System.arraycopy(values, 0, newValues, 0, count);
				values = newValues;
			}
			values[count++] = value;
		}
	}
	
	public final void add(int key,int value){
		IntPairTable t=table;
		if (t.size== t.keys.length) {
			int[] newValues = new int[t.size + 500];
			System.arraycopy(t.keys, 0, newValues, 0, t.size);
			t.keys = newValues;
			newValues = new int[t.size+500];
			System.arraycopy(t.values, 0, newValues, 0, t.size);
			t.values = newValues;
		}
		t.keys[t.size] = key;
		t.values[t.size++] = value;
	}
}
