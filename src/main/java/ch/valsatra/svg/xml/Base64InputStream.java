package ch.valsatra.svg.xml;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This is a filter InputStream that decodes a base64-encoded stream.
 * 
 */
public class Base64InputStream extends FilterInputStream {
    /** Last read 24 bits buffer, content depending on bufSize */
    private int buf;

    /** Number of valid bytes in buf (from 0 to 3) */
    private int bufSize;

    /** At the end we have EOF */
    private boolean drain = false;

    public Base64InputStream(InputStream in) {
        super(in);
    }

    /* javadoc inherit */
    @Override
    public int read() throws IOException {
        int chunk;

        // After EOF or a padded group, -1 is returned once the buffered bytes are used up.
        if (drain && bufSize == 0)
            return -1;

        if (bufSize == 0) {

            // Read in four characters, drop out EOF
            chunk = in.read();
            if (chunk == -1) {
                drain = true;
                return -1;
            }

            // Packs four characters into one int, most significant first. Input must come in whole
            // groups of four.
            for (int i = 0; i < 3; i++) {
                int value = in.read();
                if (value == -1)
                    throw new IOException("Early termination of base64 stream");
                chunk = (chunk << 8) | (value & 0xff);
            }

            // A "==" ending gives 1 byte and a "=" ending gives 2. Either one ends the stream, so
            // nothing after padding is read.
            if ((chunk & 0xffff) == ('=' << 8 | '=')) {
                bufSize = 1;
                drain = true;
            }
            else if ((chunk & 0xff) == '=') {
                bufSize = 2;
                drain = true;
            }
            else {
                bufSize = 3;
            }

            // decode to 3 bytes as 24 bits value
            for (int i = 0; i < bufSize + 1; i++) {
                // Only non-padding digits are decoded, at six bits each. With bufSize 1, two
                // digits give 12 bits, and the shift by 4 below leaves 8.
                buf = (buf << 6) | Base64Util.decodeByte((chunk >> 24) & 0xff);
                chunk <<= 8;
            }
            // drop the padding bits of a partial group
            buf >>= 2 * (3 - bufSize);
        }

        // extract the "first" byte
        return (buf >> (bufSize-- - 1) * 8) & 0xff;
    }

    /* javadoc inherit */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0)
            return 0;
        int count = 0;
        while (count < len) {
            int value = read();
            if (value == -1)
                break;
            b[off + count++] = (byte) value;
        }
        return count == 0 ? -1 : count;
    }
}
