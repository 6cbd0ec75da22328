package app.text;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

/** The UTF-16 decoding of books (encodings 1 and 2). */
public class TextDecoderTest {
    /** A stream that hands out three bytes a read, as a slow connection may. */
    private static InputStream inThrees(byte[] bytes) {
        return new ByteArrayInputStream(bytes) {
            public synchronized int read(byte[] buffer, int offset, int length) {
                // Three-byte reads end every other read inside a two-byte UTF-16 unit, so the
                // decoder must carry the odd byte into the next read.
                return super.read(buffer, offset, Math.min(length, 3));
            }
        };
    }

    @Test
    public void unicode16PairsBytesAcrossReadsThatEndInsideAPair() throws Exception {
        String text = "阅读 ValleDor";
        // Encoding 1 reads little-endian bytes and encoding 2 big-endian.
        assertEquals(text, new String(TextDecoder.readText(inThrees(text.getBytes("UTF-16LE")), 1)));
        assertEquals(text, new String(TextDecoder.readText(inThrees(text.getBytes("UTF-16BE")), 2)));
    }
}
