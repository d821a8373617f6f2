package pool;

/**
 * An object handed out by a pool.
 */
public class PooledObject {
}
