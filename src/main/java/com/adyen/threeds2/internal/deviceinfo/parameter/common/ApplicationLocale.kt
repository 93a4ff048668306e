/*
 * Gives the app's locale from its resource configuration, either by position in the ordered locale
 * list or as the single primary locale.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.common

import android.app.Application
import android.os.Build
import androidx.annotation.RequiresApi

internal interface ApplicationLocale {

    @RequiresApi(Build.VERSION_CODES.N)
    fun getLocales(index: Int): java.util.Locale

    val locale: java.util.Locale
}

internal class DefaultApplicationLocale(private val application: Application) : ApplicationLocale {

    @RequiresApi(Build.VERSION_CODES.N)
    override fun getLocales(index: Int): java.util.Locale = application.resources.configuration.locales[index]

    /**
     * The older single-locale field is deprecated, but unlike the list it can be read below API
     * level N.
     */
    @Suppress("DEPRECATION")
    override val locale: java.util.Locale
        get() = application.resources.configuration.locale
}
