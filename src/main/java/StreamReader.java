import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * StreamReader reads the game's binary data: big-endian ints, unsigned bytes and DataInput UTF
 * strings.
 */
public final class StreamReader {

    /**
     * Four bytes, big-endian.
     */
    public static int readInt(InputStream in) throws IOException {
        int v = 0;
        for (int i = 0; i < 4; i++) {
            int b = in.read();
            if (b < 0) {
                throw new EOFException();
            }
            v = (v << 8) | b;
        }
        return v;
    }

    /**
     * One unsigned byte, 0 to 255. The end of the stream or a read error gives 0.
     */
    public static int readValue(InputStream in) {
        try {
            int b = in.read();
            return b < 0 ? 0 : b;
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * An unsigned 16-bit length and that many bytes of modified UTF-8.
     */
    public static String readString(InputStream in) throws IOException {
        return new DataInputStream(in).readUTF();
    }

}// end class StreamReader
