/*
 * Gives the default time zone's offset from UTC in whole minutes, behind an interface that other
 * converters can implement.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.common

internal interface TimeZoneConverter {

    fun getTimeZoneInMinutes(): Long?
}

/**
 * The current offset of the default time zone from UTC, daylight saving included.
 */
internal class DefaultTimeZoneConverter : TimeZoneConverter {

    /**
     * Integer division truncates toward zero, so +5:30 is 19,800,000 ms and gives 330, while -3:30
     * gives -210.
     */
    override fun getTimeZoneInMinutes(): Long? =
        java.util.TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60_000L
}
