/*
 * Returns non-HTTPS connections unchanged, so openConnection hands them back exactly as
 * URL.openConnection created them.
 */
package com.adyen.threeds2.internal.api;

import java.net.HttpURLConnection;

/**
 * Hands out plain (non-TLS) connections as they are opened.
 */
final class DefaultConnectionFactory extends ConnectionFactory {

    @Override
    HttpURLConnection wrapConnection(HttpURLConnection httpURLConnection) {
        return httpURLConnection;
    }
}
