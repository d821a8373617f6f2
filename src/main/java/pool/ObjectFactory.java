package pool;

/**
 * Makes the new objects a pool hands out.
 */
public interface ObjectFactory {
    Object newInstance();
}
