package encoding;

import cache.Cache;

/**
 * Makes caches, for a request or with the default one.
 */
public interface Encoder {
    Cache newDefaultCache();

    Cache newCache(Request request, RequestContext requestContext);
}
