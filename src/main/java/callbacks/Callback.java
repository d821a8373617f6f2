package callbacks;

/**
 * Marks a callback; it declares no members of its own.
 */
public interface Callback {
}
