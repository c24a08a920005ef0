import java.io.ByteArrayOutputStream;

/**
 * Compression is a small LZ77 scheme, used for the tour's replies, uploads and records. The packed
 * form is the length as 4 bytes, then tokens: a control byte below 128 is followed by that many
 * plus one literal bytes; a control byte c of 128 or more copies c - 125 bytes from a 2-byte
 * distance back.
 */
public final class Compression {

    public static byte[] compress(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int n = data.length;
        out.write(n >>> 24);
        out.write(n >>> 16);
        out.write(n >>> 8);
        out.write(n);
        int i = 0;
        int litStart = 0;
        while (i < n) {
            int bestLen = 0;
            int bestDist = 0;
            for (int j = Math.max(0, i - 4095); j < i; j++) {
                int len = 0;
                while (len < 130 && i + len < n && data[j + len] == data[i + len]) {
                    len++;
                }
                if (len > bestLen) {
                    bestLen = len;
                    bestDist = i - j;
                    if (len == 130) {
                        break;
                    }
                }
            }
            if (bestLen >= 3) {
                writeLiterals(out, data, litStart, i);
                out.write(bestLen + 125);
                out.write(bestDist >>> 8);
                out.write(bestDist);
                i += bestLen;
                litStart = i;
            } else {
                i++;
            }
        }
        writeLiterals(out, data, litStart, n);
        return out.toByteArray();
    }

    private static void writeLiterals(ByteArrayOutputStream out, byte[] data, int from, int to) {
        while (from < to) {
            int len = Math.min(128, to - from);
            out.write(len - 1);
            out.write(data, from, len);
            from += len;
        }
    }

    /**
     * Unpacks what compress made. Missing or broken input gives what could be unpacked, so a
     * reader of the result meets the end of its data.
     */
    public static byte[] decompress(byte[] data) {
        if (data == null || data.length < 4) {
            return new byte[0];
        }
        int n = ((data[0] & 0xFF) << 24) | ((data[1] & 0xFF) << 16) | ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
        byte[] out = new byte[n];
        int o = 0;
        int i = 4;
        try {
            while (o < n) {
                int c = data[i++] & 0xFF;
                if (c < 128) {
                    System.arraycopy(data, i, out, o, c + 1);
                    i += c + 1;
                    o += c + 1;
                } else {
                    int dist = ((data[i] & 0xFF) << 8) | (data[i + 1] & 0xFF);
                    i += 2;
                    for (int k = 0; k < c - 125; k++, o++) {
                        out[o] = out[o - dist];
                    }
                }
            }
        } catch (RuntimeException e) {
            byte[] part = new byte[o];
            System.arraycopy(out, 0, part, 0, Math.min(o, n));
            return part;
        }
        return out;
    }

}// end class Compression
