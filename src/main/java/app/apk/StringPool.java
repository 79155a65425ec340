/*
 * Parses and rewrites a string pool. read() takes the header ints, the string and style offset
 * tables, the raw string bytes and the style section. It then decodes each string as UTF-8 or
 * UTF-16LE, chosen by a header flag bit. Strings can be looked up and replaced in memory.
 * writeStrings re-encodes them with fresh offsets, pads the data to four bytes, shifts the styles
 * offset by the change in data size, and copies the style tables as read.
 */
package app.apk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.List;

public final class StringPool {
    // Bytes not valid in the pool's encoding read as U+FFFD, so no string is left null.
    private static final CharsetDecoder utf8Decoder = Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
    private static final CharsetDecoder utf16Decoder = Charset.forName("UTF-16LE").newDecoder().onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
    /**
     * Byte offset of each string within the string data; its length defines size().
     */
    private int[] stringOffsets;
    private String[] strings;
    private int[] styleOffsets;
    private int[] extraOffsets;
    private boolean utf8;
    private int styleCount;
    private int stylesStart;
    private int headerFlags;
    private int headerExtra;
    private int fileSize;
    /**
     * Byte length of the string data as read; writeStrings subtracts it from the new padded length
     * to shift stylesStart.
     */
    private int stringsDataSize;

    /**
     * length counts bytes, not characters. The result is null only if the decoder throws.
     */
    private static String decodeString(int startIndex, int length, boolean utf8, byte[] data) {
        String string = null;

        try {
            string = (utf8 ? utf8Decoder : utf16Decoder).decode(ByteBuffer.wrap(data, startIndex, length)).toString();
        } catch (CharacterCodingException ca) {
        }
        return string;
    }

    public static StringPool read(BinaryReader reader) throws IOException {
        reader.seek(0);
        StringPool sp = new StringPool();
        int n;
        // The header is read from position 0 in this order: fileSize, string count, style count,
        // flags, headerExtra, stylesStart.
        sp.fileSize = n = reader.readInt();
        int stringCount = reader.readInt();
        sp.styleCount = n = reader.readInt();
        sp.headerFlags = n = reader.readInt();
        sp.headerExtra = n = reader.readInt();
        sp.stylesStart = n = reader.readInt();
        // Bit 256 of the flags selects UTF-8; without it, strings are UTF-16LE.
        sp.utf8 = (sp.headerFlags & 256) != 0;
        sp.stringOffsets = reader.readInts(stringCount);

        if (sp.styleCount != 0) {
            sp.styleOffsets = reader.readInts(sp.styleCount);
        }

        n = sp.stylesStart;

        if (n == 0)
            n = sp.fileSize;

        // The string data spans stylesStart, or fileSize when there are no styles, minus
        // headerExtra: fileSize 500, stylesStart 0 and headerExtra 100 give 400 bytes.
        n -= sp.headerExtra;

        byte[] strs = new byte[n];
        reader.readFully(strs);
        sp.stringsDataSize = n;

        // read styles
        if (sp.stylesStart != 0) {
            // The style section fills the rest of the file and is read as whole ints, with
            // leftover bytes skipped: 10 bytes give 2 ints and 2 skipped bytes.
            n = sp.fileSize - sp.stylesStart;
            sp.extraOffsets = reader.readInts(n / 4);

            int rem;

            if ((rem = n % 4) > 0) {
                while (rem-- > 0)
                    reader.readByte();
            }
        }

        sp.strings = new String[sp.stringOffsets.length];
        n = 0;
        int[] offsets;
        int offsetCount;

        for (offsets = sp.stringOffsets, offsetCount = offsets.length; n < offsetCount; ++n) {
            int reference = offsets[n];
            int i;
            int startIndex;

            if (!sp.utf8) {
                // A two-byte little-endian character count, doubled to bytes; the text starts
                // after it, so 0x05 0x00 gives 10 bytes starting at reference + 2.
                startIndex = ((strs[reference + 1] & 255) << 8) | (strs[reference] & 255);
                startIndex *= 2;
                i = reference + 2;
            } else {
                // UTF-8 entries carry a character count, which is skipped, then a byte count; the
                // text starts after both length fields.
                int referLength = readLength(strs, reference)[1];
                i = referLength + reference;
                int[] lengthInfo = readLength(strs, i);
                i += lengthInfo[1];
                startIndex = lengthInfo[0];
            }

            sp.strings[n] = decodeString(i, startIndex, sp.utf8, strs);
        }

        return sp;
    }

    /**
     * Returns the value and the number of bytes it used. A clear high bit means one byte holding 7
     * bits; otherwise 15 bits span two bytes: 0x85 0x10 gives 1296 in 2 bytes.
     */
    private static final int[] readLength(byte[] data, int offset) {
        return (data[offset] & 128) == 0 ? new int[]{data[offset] & 127, 1} : new int[]{((data[offset] & 127) << 8) | (data[offset + 1] & 255), 2};
    }

    /**
     * Inverse of readLength: 100 fits in one byte, while 300 becomes 0x81, 0x2C.
     */
    private static byte[] encodeLength(int length) {
        return (length & 127) == length ? new byte[]{(byte) length} : new byte[]{(byte) (length >>> 8 | 128), (byte) (length & 255)};
    }

    public final int size() {
        return this.stringOffsets != null ? this.stringOffsets.length : 0;
    }

    /**
     * Linear scan returning the first equal index; null or no match gives -1.
     */
    public final int indexOf(String string) {
        if (string != null) {
            for (int i = 0; i != this.stringOffsets.length; ++i) {
                if (getString(i).equals(string))
                    return i;
            }

            return -1;
        }
        return -1;
    }

    public final String getString(int index) {
        // A negative index gives null; an index past the end throws.
        return index >= 0 ? strings[index] : null;
    }

    public final void setString(int index, String string) {
        this.strings[index] = string;
    }

    public final void fillList(List target) {
        int count = size();

        for (int i = 0; i < count; i++)
            target.add(getString(i));
    }

    public final void write(BinaryWriter writer) throws IOException {
        this.writeStrings(this.strings, writer);
    }

    public final void writeStrings(String[] strings, BinaryWriter targetWriter) throws IOException {
        int count;
        ByteArrayOutputStream headerStream = new ByteArrayOutputStream();
        BinaryWriter headerWriter = new BinaryWriter(headerStream);
        count = strings.length;
        int[] stringOffsets = new int[count];
        ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
        BinaryWriter dataWriter = new BinaryWriter(dataStream);

        String s;
        int i;

        if (!this.utf8) {
            i = 0;

            // Each entry is a 2-byte length, the chars and a 2-byte zero, so "ab" takes 4 + 2*2 =
            // 8 bytes.
            for (int index = 0; index < count; ++index) {
                stringOffsets[index] = i;
                char[] chars = strings[index].toCharArray();
                dataWriter.writeShort((short) chars.length);
                dataWriter.writeChars(chars);
                dataWriter.writeShort((short) 0);
                i += 4 + chars.length * 2;
            }
        } else {
            i = 0;

            for (int index = 0; index < count; ++index) {
                stringOffsets[index] = i;
                s = strings[index];
                // The first length counts Java chars and the second counts UTF-8 bytes, then a
                // zero follows: "é" takes 1 + 1 + 2 + 1 = 5 bytes.
                byte[] lengthBytes = encodeLength(s.toCharArray().length);
                dataWriter.writeBytes(lengthBytes);
                int lengthBytesLength = lengthBytes.length;
                i += lengthBytesLength;
                byte[] stringBytes = s.getBytes("UTF-8");
                lengthBytes = encodeLength(stringBytes.length);
                dataWriter.writeBytes(lengthBytes);
                lengthBytesLength = lengthBytes.length;
                lengthBytesLength += i;
                dataWriter.writeBytes(stringBytes);
                lengthBytesLength += stringBytes.length;
                dataWriter.writeZero();
                ++lengthBytesLength;
                i = lengthBytesLength;
            }
        }

        i = dataStream.size();
        int remainder;

        // pad the string data to a multiple of 4 bytes
        if ((remainder = i % 4) != 0) {
            for (int p = 0; p < 4 - remainder; ++p)
                dataStream.write(0);

            // For example, 10 data bytes get 2 zeros, and i becomes 12.
            i += 4 - remainder;
        }

        byte[] data = dataStream.toByteArray();
        headerWriter.writeInt(count);
        headerWriter.writeInt(this.styleCount);
        headerWriter.writeInt(this.headerFlags);
        headerWriter.writeInt(this.headerExtra);
        // Styles sit after the string data, so their offset moves by the growth: stylesStart 400
        // with old data 200 and new 212 becomes 412; zero stays zero.
        int offset = i - this.stringsDataSize;
        headerWriter.writeInt(this.stylesStart == 0 ? 0 : this.stylesStart + offset);
        headerWriter.writeInts(stringOffsets);

        if (this.styleCount != 0) {
            int[] styleOffsets = this.styleOffsets;
            int styleTotal = styleOffsets.length;

            for (int styleIndex = 0; styleIndex < styleTotal; ++styleIndex) {
                headerWriter.writeInt(styleOffsets[styleIndex]);
            }
        }

        headerWriter.writeBytes(data);

        // The style section ints are written back exactly as they were read.
        if (this.extraOffsets != null) {
            headerWriter.writeInts(this.extraOffsets);
        }

        // A fixed chunk int, then the total size, which counts these two ints (+8) plus the body.
        targetWriter.writeInt(1835009);
        byte[] stringPool = headerStream.toByteArray();
        headerStream.close();
        headerWriter.close();
        targetWriter.writeInt(stringPool.length + 8);
        targetWriter.writeBytes(stringPool);
    }
}
