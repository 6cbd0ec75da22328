/*
 * Turns a whole text stream into a char array, and readText chooses the decoder by encoding index.
 * UTF-16 in either byte order is paired by hand, while the platform default charset and UTF-8 go
 * through String. Indexes 4 to 6 map each two-byte pair through the shared code table. Every path
 * reads to the end, closes the stream, takes its result from a static buffer and then resets that
 * buffer, so decodes share state and must not overlap.
 */
package app.text;

import java.io.IOException;
import java.io.InputStream;

import valledor.ValleDor;

public final class TextDecoder {
    /**
     * Positions match readText's cases: 1 is little-endian UTF-16, 2 is big-endian, 3 is UTF-8,
     * and 4 to 6 use the code table.
     */
    public static final String[] ENCODING_NAMES = {"ANSI", "Unicode16LE", "Unicode16BE", "UTF-8", "GBK", "GB2312", "GB18030"};

    private static ByteBuffer byteBuffer = new ByteBuffer(0);
    private static CharBuffer charBuffer = new CharBuffer(0);

    /**
     * Gives the byte count of a UTF-16 chunk, made even: a chunk that ends inside a pair reads the
     * pair's other byte, and a lone last byte of the stream is dropped.
     */
    private static int completePair(InputStream stream, byte[] buffer, int count) throws IOException {
        if (count % 2 != 0) {
            // count is odd and at most 1023, so buffer[count] stays inside the 1024-byte array.
            int next = stream.read();
            if (next < 0) {
                return count - 1;
            }
            buffer[count++] = (byte)next;
        }
        return count;
    }

    /**
     * Pairs bytes low first.
     */
    public static char[] readUnicode16LE(InputStream stream) throws IOException {
        byte[] buffer = new byte[1024];
        int count = 0;

        charBuffer.reset(1024);
        do {
            if ((count = stream.read(buffer, 0, buffer.length)) > 0) {
                count = completePair(stream, buffer, count);
                int i = 0;
                while (i < count) {
                    byte lowByte = buffer[i++];
                    byte highByte = buffer[i++];
                    // Bytes are signed, so adding 256 maps -1 to 255.
                    int low = lowByte < 0 ? lowByte + 256 : lowByte;
                    int high = highByte < 0 ? highByte + 256 : highByte;
                    // The bytes 0x41 then 0x00 give 'A'.
                    charBuffer.append((char)(low + (high << 8)));
                }
            }
        } while(count > 0);

        stream.close();
        char[] result = charBuffer.toArray();
        // Resetting replaces the array, so later decodes no longer write into the returned one.
        charBuffer.reset(16384);
        System.gc();
        return result;
    }

    /**
     * All bytes are gathered before decoding, so multi-byte sequences split across reads stay
     * whole.
     */
    private static char[] decodeWithCharset(InputStream stream, String charset) throws IOException {
        byte[] buffer = new byte[1024];
        int count = 0;

        byteBuffer.reset(1024);
        do {
            if ((count = stream.read(buffer, 0, buffer.length)) > 0) {
                byteBuffer.append(buffer, 0, count);
            }
        } while(count > 0);

        stream.close();
        ByteBuffer bb = byteBuffer;
        // Trimming to length keeps the unused zero tail out of the decoded String.
        if (bb.length < bb.buffer.length) {
            bb.buffer = ByteBuffer.copyArray(bb.buffer, bb.length);
        }
        byte[] bytes = bb.buffer;
        byteBuffer.reset(16384);
        System.gc();

        char[] result;
        if (charset != null) {
            result = (new String(bytes, charset)).toCharArray();
        } else {
            result = (new String(bytes)).toCharArray();
        }

        System.gc();
        return result;
    }

    public static char[] readText(InputStream stream, int encoding) throws IOException {
        switch(encoding) {
            case 0:
                return decodeWithCharset(stream, null);
            case 1:
                return readUnicode16LE(stream);
            case 2: {
                byte[] buffer = new byte[1024];
                int count = 0;

                charBuffer.reset(1024);
                do {
                    if ((count = stream.read(buffer, 0, buffer.length)) > 0) {
                        count = completePair(stream, buffer, count);
                        int i = 0;
                        while (i < count) {
                            byte highByte = buffer[i++];
                            byte lowByte = buffer[i++];
                            int high = highByte < 0 ? highByte + 256 : highByte;
                            int low = lowByte < 0 ? lowByte + 256 : lowByte;
                            // Big-endian: the bytes 0x00 then 0x41 give 'A'.
                            charBuffer.append((char)(high << 8 | low & 255));
                        }
                    }
                } while(count > 0);

                stream.close();
                char[] result = charBuffer.toArray();
                charBuffer.reset(16384);
                System.gc();
                return result;
            }
            case 3:
                return decodeWithCharset(stream, "UTF-8");
            case 4:
            case 5:
            case 6: {
                ValleDor.loadCharTable();
                int[] bytes = new int[2];
                int byteIndex = 0;

                // Sized for about two bytes per character. If available() returns 0, reset falls
                // back to 16384.
                charBuffer.reset(stream.available() / 2);
                int read;
                while((read = stream.read()) != -1) {
                    bytes[byteIndex] = read;
                    // Bytes below 0xA1 in lead position are single-byte characters
                    if (byteIndex == 0 && read < 161) {
                        charBuffer.append((char)read);
                        continue;
                    }
                    // This is the second byte of a pair, so the lead and trail bytes are looked up
                    // together.
                    if (byteIndex == 1) {
                        charBuffer.append(lookupChar(ValleDor.charTable, bytes[0], bytes[1]));
                    }

                    // Toggles between the lead and trail slots. For the bytes 0x41, 0xB0, 0xA1,
                    // the 0x41 is appended alone, then 0xB0 and 0xA1 form code 0xB0A1.
                    byteIndex = 1 - byteIndex;
                }

                // A lead byte left unpaired at the end of the stream is never appended.
                stream.close();
                ValleDor.releaseCharTable();
                char[] result = charBuffer.toArray();
                charBuffer.reset(16384);
                System.gc();
                return result;
            }
            default:
                return null;
        }
    }

    /**
     * Combines the pair into one code and finds the record whose 16-code range holds it. It
     * returns the char at the code's offset in that record, or a space if the offset falls outside
     * its characters.
     */
    private static char lookupChar(Gb2312Table table, int highByte, int lowByte) {
        int code = (highByte & 255) << 8 | lowByte & 255;
        // If no range matches, found stays 0 and record 0 is checked instead.
        int found = 0;
        int left = 0;
        int right = table.entries.length - 1;

        // Binary search for the 16-code range that contains the code
        while(left <= right) {
            // Addition binds tighter than the shift, so this is (left + right) / 2.
            int mid = left + right >> 1;
            if (code >= table.entries[mid].rangeStart && code < table.entries[mid].rangeStart + 16) {
                found = mid;
                break;
            }

            if (code < table.entries[mid].rangeStart) {
                right = mid - 1;
            } else {
                left = mid + 1;
            }
        }

        // With rangeStart 0xB0A0 and code 0xB0A1, the offset is 1.
        int offset = code - table.entries[found].rangeStart;
        if (offset >= 0 && offset < table.entries[found].glyphs.length) {
            return table.entries[found].glyphs[offset];
        } else {
            return ' ';
        }
    }
}
