package events;

/**
 * Makes the new objects a pool hands out.
 */
public interface Listener {
    Object newInstance();
}
