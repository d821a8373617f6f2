/*
 * Request with no state; DEFAULT is one shared instance.
 */
package encoding;

public final class Request {
    public static final Request DEFAULT = new Request();
}
