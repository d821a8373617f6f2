package encoding;

import cache.Cache;

/**
 * The cache made for a request and its context.
 */
public final class Response implements Cache {
    public final Request request;
    public final RequestContext requestContext;

    public Response(Request request, RequestContext requestContext) {
        this.request = request;
        this.requestContext = requestContext;
    }
}
