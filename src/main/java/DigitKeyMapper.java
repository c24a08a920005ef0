import java.io.IOException;

/**
 * A mapping implementation for digit keys.
 *
 */

public final class DigitKeyMapper
        extends KeyInput {

    public DigitKeyMapper(String idx, int h, int c, int v) throws IOException {
        super(idx, h, c, v);
    }

    public final byte decodeDigit(char character) {
        // Attempt to map keypad presses to movement.
        if (character >= '1'
                && character <= '4') {
            // '1' to '4' give 0 to 3. Every other character also gives 0, the same as '1'.
            return (byte) (character - '1');
        }
        return 0;
    }

}// end class DigitKeyMapper
