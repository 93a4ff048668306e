/*
 * Lists GET and POST, each with a flag saying whether its requests carry a body.
 */
package com.adyen.threeds2.internal.api;

/**
 * The HTTP request methods the SDK sends.
 */
public enum HttpMethod {
    GET(false),
    POST(true);

    private final boolean hasBody;

    HttpMethod(boolean hasBody) {
        this.hasBody = hasBody;
    }

    public final String getName() {
        return name();
    }

    /**
     * Whether a request of this method carries a body.
     */
    public final boolean hasBody() {
        return hasBody;
    }

    /**
     * permitsRequestBody and requiresRequestBody return the same flag, so POST gives true for both
     * and GET gives false for both.
     */
    static boolean permitsRequestBody(HttpMethod method) {
        return method.hasBody;
    }

    static boolean requiresRequestBody(HttpMethod method) {
        return method.hasBody;
    }
}
