/*
 * Empty marker interface, passed beside a Request to Encoder.newCache.
 */
package encoding;

public interface RequestContext {
}
