/*
 * Keeps the full signature bytes for getBytes, while the base class gets a copy of only the first
 * 25 bytes.
 */
package app.availability;

import java.util.Arrays;

public final class SignatureBytes extends SignatureBase {
    public final byte[] bytes;

    public SignatureBytes(byte[] bytes) {
        super(Arrays.copyOfRange(bytes, 0, 25));
        this.bytes = bytes;
    }

    @Override
    public final byte[] getBytes() {
        return this.bytes;
    }
}
