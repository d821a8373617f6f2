package bounds;

/**
 * One end of a range.
 */
public interface Bound {
}
