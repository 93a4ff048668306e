/*
 * A singleton that supplies the Tags device parameter and needs no application, because Tags is
 * built without arguments.
 */
package com.adyen.threeds2.internal.deviceinfo

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.build.Tags

/**
 * Supplies the build tags device parameter.
 */
internal object TagsSupplier : () -> DeviceParameter {
    /**
     * The object is shared, but each call still builds a new Tags.
     */
    override fun invoke(): DeviceParameter = Tags()
}
