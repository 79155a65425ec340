/*
 * A growable byte buffer. It appends byte arrays, single bytes and unsigned LEB128 integers, and
 * hands back a copy trimmed to the bytes written.
 */
package app.apk;

import android.util.Log;

final class ByteSink {
    final SinkOwner owner;
    private byte[] buffer;
    private int size;

    public ByteSink(SinkOwner owner) {
        this(owner, new byte[10240]);
    }

    ByteSink(SinkOwner owner, byte[] data) {
        this.owner = owner;
        if(data == null) {
            throw new NullPointerException("data == null");
        } else {
            this.buffer = data;
            this.size = 0;
        }
    }

    public final void write(byte[] data) {
        int start = this.size;
        int end = data.length + start;
        if(this.buffer.length < end) {
            // When the data won't fit, capacity grows to the needed end plus 10240 spare. For
            // example, size 10000 plus a 500-byte write in a 10240 buffer gives a 20740-byte
            // array; only the first size bytes are copied over.
            byte[] grown = new byte[end + 10240];
            System.arraycopy(this.buffer, 0, grown, 0, this.size);
            this.buffer = grown;
            Log.d("ensureCapacity(int)", "ensureCapacity(int)");
        }

        System.arraycopy(data, 0, this.buffer, start, data.length);
        this.size = end;
    }

    public final void writeByte(byte b) {
        write(new byte[]{b});
    }

    /**
     * Emits seven bits per byte, lowest group first, with the high bit set on every byte but the
     * last: 300 becomes 0xAC, 0x02.
     */
    public final void writeUnsignedLeb128(int value) {
        for (; (value & ~0x7f) != 0; value >>>= 7)
            writeByte((byte) (value & 0x7f | 0x80));
        writeByte((byte) value);
    }

    public final int size() {
        return this.size;
    }

    public final byte[] toByteArray() {
        byte[] result;
        System.arraycopy(this.buffer, 0, result = new byte[this.size], 0, this.size);
        return result;
    }

    /**
     * Drops the buffer, so any later write, size-based copy or toByteArray call fails.
     */
    public final void release() {
        this.buffer = null;
    }
}
