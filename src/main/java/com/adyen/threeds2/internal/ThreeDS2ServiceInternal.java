/*
 * Extends the public service interface with access to the UI customization and exposes one shared
 * implementation, INSTANCE, built when the interface initializes. createInstance resolves the
 * implementation class through ReflectionCache and caches its no-argument constructor under a
 * fixed key so that later calls reuse it. It then invokes that constructor.
 */
package com.adyen.threeds2.internal;

import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.adyen.threeds2.ThreeDS2Service;
import com.adyen.threeds2.customization.UiCustomization;

import java.lang.reflect.Constructor;

public interface ThreeDS2ServiceInternal extends ThreeDS2Service {

    UiCustomization getUiCustomization();

    /**
     * Created once, during interface initialization; a failure in createInstance propagates out of
     * that initialization.
     */
    ThreeDS2ServiceInternal INSTANCE = createInstance();

    // Loads the implementation class reflectively and caches its constructor.
    @SuppressWarnings("unchecked")
    static ThreeDS2ServiceInternal createInstance() {
        try {
            ThreeDS2ServiceInternal internal;
            try {
                // On a cache miss the class is resolved from three values computed from platform
                // calls, and its declared no-argument constructor is stored under the same key.
                Object constructor = ReflectionCache.entries.get(-1797528810);
                if (constructor == null) {
                    constructor = ((Class) ReflectionCache.resolveClass(ViewConfiguration.getFadingEdgeLength()
                            >> 16, (char) (42526 - KeyEvent.getDeadChar(0, 0)), 68 - (android.os.Process.myTid() >> 22)))
                            .getDeclaredConstructor(null);
                    ReflectionCache.entries.put(-1797528810, constructor);
                }
                internal = (ThreeDS2ServiceInternal) ((Constructor) constructor).newInstance(null);
            } catch (Throwable e) {
                // Reflection wraps constructor failures, so the cause is thrown instead when one
                // exists.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            return internal;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Lets checked exceptions leave a method that declares none, because the cast to T is
     * unchecked.
     */
    static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
