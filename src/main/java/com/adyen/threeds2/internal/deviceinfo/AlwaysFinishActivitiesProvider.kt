/*
 * Supplies one device parameter on demand, as a no-argument function that holds the Application
 * given when it is constructed.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.AlwaysFinishActivities
import kotlin.jvm.internal.Lambda

/**
 * The 0 passed to Lambda is its arity, which matches Function0.
 */
internal class AlwaysFinishActivitiesProvider(private val application: Application) : Lambda<DeviceParameter>(0), Function0<DeviceParameter> {
    /**
     * Every invocation constructs a fresh AlwaysFinishActivities.
     */
    override fun invoke(): DeviceParameter = AlwaysFinishActivities(application)
}
