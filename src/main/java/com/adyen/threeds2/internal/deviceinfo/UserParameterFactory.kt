package com.adyen.threeds2.internal.deviceinfo

import com.adyen.threeds2.internal.deviceinfo.parameter.build.User

internal object UserParameterFactory : () -> Any {

    /**
     * Each call builds a fresh User, so no instance is shared between callers.
     */
    override fun invoke(): Any = User()
}
