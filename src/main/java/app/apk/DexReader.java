/*
 * Wraps the byte array of a ContentHolder with a single cursor for reading and writing
 * little-endian words, LEB128 integers, NUL-terminated UTF-8 strings and raw bytes. Every call
 * starts at the shared position and leaves it just past the bytes used, so section parsers set it
 * once and read fields in file order. Writes check the array end and throw
 * IndexOutOfBoundsException; fixed-size reads rely on Java array bounds instead.
 */
package app.apk;

import org.jf.util.Utf8Utils;

final class DexReader {

    private static void throwPastEnd() {
        throw new IndexOutOfBoundsException("attempt to write past the end");
    }

    private static void throwInvalidLeb128() {
        throw new RuntimeException("invalid LEB128 integer encountered");
    }

    final ContentHolder dexFile;
    /**
     * Index of the next byte; reads and skip can move it past the end, which only fails on the
     * next access.
     */
    private int position;

    /**
     * Fails fast on a holder without data so later methods may index data freely; the cursor
     * starts at byte zero.
     */
    public DexReader(ContentHolder file) {
        if (file.data == null) {
            throw new NullPointerException("data == null");
        }

        dexFile = file;
        position = 0;
    }

    public final int getPosition() {
        return position;
    }

    /**
     * Accepts only 0 to length minus 1, so the cursor cannot be set to exactly the end of the
     * data.
     */
    public final void setPosition(int cursor) {
        if (cursor < 0 || cursor >= dexFile.data.length) {
            throw new IndexOutOfBoundsException("The provided cursor value is not within the bounds of this instance's data array");
        }
        position = cursor;
    }

    /**
     * Combines two bytes low byte first, each masked with 255, so the result is unsigned, 0 to
     * 65535; bytes 0x34 0x12 give 0x1234.
     */
    public final int readShort() {
        int cursor = this.position;
        int result =
            (this.dexFile.data[cursor] & 255) +
            ((this.dexFile.data[cursor + 1] & 255) << 8);
        this.position = cursor + 2;
        return result;
    }

    public final void writeShort(short value) {
        int newPosition = this.position + 2;
        if (newPosition > this.dexFile.data.length) {
            throwPastEnd();
        } else {
            this.dexFile.data[this.position++] = (byte) value;
            this.dexFile.data[this.position++] = (byte) (value >> 8);
            this.position = newPosition;
        }
    }

    /**
     * Little-endian like readShort; the top byte shifted by 24 lands in the sign bit, so values
     * from 0x80000000 up come back negative.
     */
    public final int readInt() {
        int cursor = this.position;
        int result =
            (this.dexFile.data[cursor] & 255) +
            ((this.dexFile.data[cursor + 1] & 255) << 8) +
            ((this.dexFile.data[cursor + 2] & 255) << 16) +
            ((this.dexFile.data[cursor + 3] & 255) << 24);
        this.position = cursor + 4;
        return result;
    }

    public final void writeInt(int value) {
        int newPosition = this.position + 4;
        if (newPosition > this.dexFile.data.length) {
            throwPastEnd();
        } else {
            this.dexFile.data[this.position++] = (byte) value;
            this.dexFile.data[this.position++] = (byte) (value >> 8);
            this.dexFile.data[this.position++] = (byte) (value >> 16);
            this.dexFile.data[this.position++] = (byte) (value >> 24);
            this.position = newPosition;
        }
    }

    /**
     * Decodes one to five bytes of seven value bits each, low group first, continuing while a byte
     * is above 127. position and valRef take turns holding the index after the latest byte, and
     * each stopping branch leaves that index in valRef. Bytes 0xE5 0x8E 0x26 give 101 + (14 << 7)
     * + (38 << 14) = 624485 and advance the cursor by three.
     */
    public final int readUnsignedLeb128() {
        int position = this.position;
        byte[] dexFileData = this.dexFile.data;
        int valRef = position + 1;
        int result1 = dexFileData[position] & 255;

        // READ 2ND BYTE IF nec
        if (result1 > 127) {
            dexFileData = this.dexFile.data;
            position = valRef + 1;
            int yy = dexFileData[valRef] & 255;
            result1 = (result1 & 127) | ((yy & 127) << 7);

            // READ 3RD BYTE IF nec
            if (yy > 127) {
                dexFileData = this.dexFile.data;
                valRef = position + 1;
                yy = dexFileData[position] & 255;
                result1 |= ((yy & 127) << 14);

                // READ 4TH BYTE IF nec
                if (yy > 127) {
                    dexFileData = this.dexFile.data;
                    position = valRef + 1;
                    yy = dexFileData[valRef] & 255;
                    result1 |= ((yy & 127) << 21);

                    // READ 5TH BYTE IF nec
                    if (yy > 127) {
                        dexFileData = this.dexFile.data;
                        valRef = position + 1;
                        yy = dexFileData[position] & 255;
                        // Only four bits remain for a fifth byte in a 32-bit int, so any larger
                        // byte, one with a continuation bit included, is rejected.
                        if (yy > 15) {
                            throwInvalidLeb128();
                        }
                        result1 |= (yy << 28);
                    } else {
                        valRef = position;
                    }
                }
            } else {
                valRef = position;
            }
        }

        this.position = 0 + valRef;
        return result1;
    }

    /**
     * Decodes like readUnsignedLeb128, then sign-extends from the top bit of the last group by
     * shifting it into bit 31 and back arithmetically. One byte 0x7F gives 127 << 25 >> 25 = -1;
     * bytes 0x80 0x7F give 0x3F80, extended from bit 13 to -128.
     */
    public final int readSignedLeb128() {
        int position = this.position;
        byte[] dexFileData = this.dexFile.data;
        int valRef = position + 1;
        int result1 = dexFileData[position] & 255;

        // READ 2ND BYTE IF nec
        if (result1 <= 127) {
            result1 = result1 << 25 >> 25;
        } else {
            dexFileData = this.dexFile.data;
            position = valRef + 1;
            int yy = dexFileData[valRef] & 255;
            result1 = (result1 & 127) | ((yy & 127) << 7);

            // READ 3RD BYTE IF nec
            if (yy <= 127) {
                result1 = result1 << 18 >> 18;
                valRef = position;
            } else {
                dexFileData = this.dexFile.data;
                valRef = position + 1;
                yy = dexFileData[position] & 255;
                result1 |= ((yy & 127) << 14);

                // READ 4TH BYTE IF nec
                if (yy <= 127) {
                    result1 = result1 << 11 >> 11;
                } else {
                    dexFileData = this.dexFile.data;
                    position = valRef + 1;
                    yy = dexFileData[valRef] & 255;
                    result1 |= ((yy & 127) << 21);

                    // READ 5TH BYTE IF nec
                    if (yy <= 127) {
                        result1 = result1 << 4 >> 4;
                        valRef = position;
                    } else {
                        dexFileData = this.dexFile.data;
                        valRef = position + 1;
                        yy = dexFileData[position] & 255;
                        if (yy > 15) {
                            throwInvalidLeb128();
                        }
                        result1 |= (yy << 28);
                    }
                }
            }
        }

        this.position = 0 + valRef;
        return result1;
    }

    /**
     * Decodes the same bytes as readUnsignedLeb128, and a one-byte value is returned as read. For
     * bytes 0x81 0x00 the decoded 1 is inverted to -2.
     */
    public final int readInvertedLeb128() {
        int position = this.position;
        byte[] dexFileData = this.dexFile.data;
        int valRef = position + 1;
        int result1 = dexFileData[position] & 255;

        // READ 2ND BYTE IF nec
        if (result1 > 127) {
            dexFileData = this.dexFile.data;
            position = valRef + 1;
            int yy = dexFileData[valRef] & 255;
            result1 = (result1 & 127) | ((yy & 127) << 7);

            // READ 3RD BYTE IF nec
            if (yy > 127) {
                dexFileData = this.dexFile.data;
                valRef = position + 1;
                yy = dexFileData[position] & 255;
                result1 |= ((yy & 127) << 14);

                // READ 4TH BYTE IF nec
                if (yy > 127) {
                    dexFileData = this.dexFile.data;
                    position = valRef + 1;
                    yy = dexFileData[valRef] & 255;
                    result1 |= ((yy & 127) << 21);

                    // READ 5TH BYTE IF nec
                    if (yy > 127) {
                        dexFileData = this.dexFile.data;
                        valRef = position + 1;
                        yy = dexFileData[position] & 255;
                        if (yy > 15) {
                            throwInvalidLeb128();
                        }
                        result1 |= (yy << 28);
                    } else {
                        valRef = position;
                    }
                }
            } else {
                valRef = position;
            }

            // valRef is the index after the value, so valRef minus one below is its final byte.
            this.position = 0 + valRef;
            // a multi-byte value whose last byte is zero is inverted
            if (dexFileData[valRef - 1] == 0) {
                result1 ^= 0xFFFFFFFF;
            }
        } else {
            this.position = 0 + valRef;
        }
        return result1;
    }

    public final void writeBytes(byte[] target) {
        writeByteRange(target, 0, target.length);
    }

    /**
     * The OR of offset, count and the end cursor is negative when any of them is, catching all
     * three in one test; the source range must also fit inside target.
     */
    public final void writeByteRange(byte[] target, int offset, int count) {
        int resultCursor = this.position + count;
        if ((offset | count | resultCursor) < 0 || offset + count > target.length) {
            throw new IndexOutOfBoundsException("bytes.length " + target.length + "; " + offset + "..!" + resultCursor);
        }
        if (resultCursor > this.dexFile.data.length) {
            throwPastEnd();
        } else {
            System.arraycopy(target, offset, this.dexFile.data, this.position, count);
            this.position = resultCursor;
        }
    }

    public final void skip(int count) {
        this.position += count;
    }

    /**
     * Returns the signed byte, so values above 127 come back negative.
     */
    public final byte readByte() {
        return this.dexFile.data[this.position++];
    }

    public final byte[] readByteArray(int count) {
        int end = this.position + count;
        if (end > this.dexFile.data.length) {
            throw new IndexOutOfBoundsException("attempt to read past the end");
        } else {
            byte[] result = new byte[count];
            System.arraycopy(this.dexFile.data, this.position, result, 0, count);
            this.position = end;
            return result;
        }
    }

    /**
     * Scans to the NUL byte, decodes the bytes before it as UTF-8 and leaves the cursor just past
     * the NUL; with no NUL before the end the scan runs off the array and throws.
     */
    public final String readString() {
        int position = this.position;

        while (dexFile.data[this.position] != '\0') {
            ++this.position;
        }

        int length = this.position - position;
        ++this.position;
        return Utf8Utils.utf8BytesToString(this.dexFile.data, position, length);
    }

    /**
     * Rounds the cursor up to a multiple of alignment, which must be a power of two for the mask
     * to work: at 13 with alignment 4 it moves to 16, at 16 it stays.
     */
    public final void alignTo(int alignment) {
        this.position = (this.position + alignment - 1) & -alignment;
    }
}
