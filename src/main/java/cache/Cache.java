package cache;

/**
 * A cache an Encoder makes.
 */
public interface Cache {
}
