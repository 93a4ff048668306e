/*
 * Defines a service interface extending ThreeDS2Service whose shared instance is created once, as
 * the interface initializes, by loading an implementation class reflectively and calling its
 * no-argument constructor; failures are unwrapped and rethrown unchecked.
 */
package atd.a;

import android.media.AudioTrack;
import android.view.ViewConfiguration;

import com.adyen.threeds2.ThreeDS2Service;
import com.adyen.threeds2.customization.UiCustomization;

import java.lang.reflect.Constructor;

public interface ChallengeResultError extends ThreeDS2Service {
    /**
     * Runs during interface initialization, so any exception here surfaces as an initialization
     * error on first use.
     */
    ChallengeResultError getSDKReferenceNumber = begin$getSDKReferenceNumber();

    // Creates the implementation reflectively; the resolved constructor is cached under a fixed key.
    static ChallengeResultError begin$getSDKReferenceNumber() {
        try {
            ChallengeResultError service;
            try {
                Object constructor = getMessageVersion.timedout.get(-825224929);
                if (constructor == null) {
                    float maxVolume = AudioTrack.getMaxVolume();
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    constructor = ((Class) getMessageVersion.getSDKTransactionID(141
                            - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1),
                            (char) ((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) - 1),
                            31 - (ViewConfiguration.getKeyRepeatTimeout() >> 16))).getDeclaredConstructor(null);
                    getMessageVersion.timedout.put(-825224929, constructor);
                }
                service = (ChallengeResultError) ((Constructor) constructor).newInstance(null);
            } catch (Throwable error) {
                // Reflective construction wraps exceptions from the constructor, so the cause is
                // thrown when present and the original error otherwise.
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            return service;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    UiCustomization getSDKAppID();

    /**
     * Casting to the inferred type parameter lets a checked Throwable escape without a throws
     * clause; it never returns, and the return type only lets callers write throw.
     */
    static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
