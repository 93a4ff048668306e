/*
 * Lets an object be destroyed and report whether it has been.
 */
package com.adyen.threeds2.internal;

public interface Destroyable {
    void destroy();

    boolean isDestroyed();
}
