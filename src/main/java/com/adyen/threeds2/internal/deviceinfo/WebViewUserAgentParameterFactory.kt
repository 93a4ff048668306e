/*
 * A zero-argument function that builds a WebViewUserAgent device parameter from the Application
 * held since construction.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.webview.WebViewUserAgent

internal class WebViewUserAgentParameterFactory(
    private val application: Application
) : () -> DeviceParameter {

    /**
     * Each call constructs a fresh parameter instead of returning a cached one.
     */
    override fun invoke(): DeviceParameter = WebViewUserAgent(application)
}
