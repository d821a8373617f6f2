package app.availability;

import java.util.Arrays;

/**
 * A signing certificate. Two are equal when their full bytes are; the hash comes from the first
 * 25 bytes the subclass passes in.
 */
public abstract class SignatureBase {
    private final int hash;

    protected SignatureBase(byte[] prefix) {
        this.hash = Arrays.hashCode(prefix);
    }

    public abstract byte[] getBytes();

    @Override
    public final int hashCode() {
        return this.hash;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof SignatureBase)) {
            return false;
        }
        SignatureBase other = (SignatureBase) o;
        return other.hashCode() == hashCode() && Arrays.equals(getBytes(), other.getBytes());
    }
}
