/*
 * Reports one numeric field of the device's last known location, or why no value is available.
 * getLocationField first checks that at least one of two permissions is granted. It then reads
 * lastLocation, which is computed lazily as the newest fix across enabled providers, and applies
 * the caller's selector to it. The companion's decode produces the strings passed in as permission
 * names and as the system service name.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.common

import android.annotation.SuppressLint
import android.app.Application
import android.location.LocationManager
import com.adyen.threeds2.internal.api.Request
import com.adyen.threeds2.internal.deviceinfo.parameter.DefaultPermissionChecker
import com.adyen.threeds2.internal.deviceinfo.parameter.PermissionChecker
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.VibrateOn
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.Is6GhzBandSupported
import strings.decoding.ByteDecodeCursor

/**
 * Reads fields of the last known device location, used by the classes that use Location as source.
 */
internal class Location(
    private val application: Application,
    private val permissionChecker: PermissionChecker = DefaultPermissionChecker(application)
) {
    
    /**
     * Computed once on first access and kept for the instance's lifetime, so later calls reuse the
     * same fix even if newer ones arrive. A null outcome is cached as well.
     */
    private val lastLocation by lazy { findBestLastLocation() }

    /**
     * The permission check runs on every call and before lastLocation is touched, so the location
     * is never looked up without a granted permission. For example, passing { it.longitude }
     * yields Success holding that longitude.
     */
    fun getLocationField(getField: (android.location.Location) -> Double): LocationResult {
        if (!checkLocationPermission()) {
            return LocationResult.Failure.MissingPermissions
        }

        return when (val location = lastLocation) {
            null -> LocationResult.Failure.EmptyOrNull
            else -> LocationResult.Success(getField(location))
        }
    }

    private companion object {
        private val charTable = charArrayOf()
        private val keySeed = -386062240
        private val decodeFromBytes = true
        private val decodeFromChars = true

        /**
         * Only enabled providers are queried. Providers with no last known fix are dropped, so an
         * empty list means no enabled provider has a fix, and a null provider list is treated as
         * empty.
         */
        fun locationProvidersFromSystem(locationManager: LocationManager) =
            locationManager
                .getProviders(true)
                .orEmpty()
                .mapNotNull { locationManager.getLastKnownLocation(it) }

        /**
         * Decodes an encoded string, read from [bytes], [chars] or [codes] in reverse order, through the character table
         */
        private fun decode(codes: IntArray?, offset: Int, chars: String?, bytes: String?): String {
            val byteCodes = bytes?.toByteArray(charset(""))
            val charCodes = chars?.toCharArray()
            val cursor = ByteDecodeCursor()
            val table = CharArray(charTable.size) { Is6GhzBandSupported.mapChar(charTable[it]) }
            val shift = Request.v(keySeed)
            if (decodeFromBytes) {
                // bytes must be non-null here, otherwise the !! throws before any decoding
                // happens.
                cursor.length = byteCodes!!.size
                val result = CharArray(cursor.length)
                cursor.index = 0
                while (cursor.index < cursor.length) {
                    // Reads the input from its last element backwards, adds offset to get a table
                    // index, then subtracts the key-derived shift from the table character.
                    result[cursor.index] = table[byteCodes[cursor.length - 1 - cursor.index] + offset] - shift
                    VibrateOn.u(cursor, cursor)
                }
                return String(result)
            }
            if (decodeFromChars) {
                cursor.length = charCodes!!.size
                val result = CharArray(cursor.length)
                cursor.index = 0
                while (cursor.index < cursor.length) {
                    result[cursor.index] = table[charCodes[cursor.length - 1 - cursor.index].code - offset] - shift
                    VibrateOn.u(cursor, cursor)
                }
                return String(result)
            }
            cursor.length = codes!!.size
            val result = CharArray(cursor.length)
            cursor.index = 0
            while (cursor.index < cursor.length) {
                result[cursor.index] = table[codes[cursor.length - 1 - cursor.index] - offset] - shift
                cursor.index++
            }
            return String(result)
        }
    }

    /**
     * Returns true if either of the two location permissions is already granted
     */
    private fun checkLocationPermission() =
        permissionChecker.checkPermission(decode(null, 127, null, "").intern()) ||
            permissionChecker.checkPermission(decode(null, 127, null, "").intern())

    /**
     * Tries to find a last location known in the system
     * Among the enabled providers, the most recent location (largest elapsed realtime) is taken
     */
    @SuppressLint("MissingPermission")
    private fun findBestLastLocation(): android.location.Location? {
        // The safe cast yields null instead of throwing if the service is missing or of another
        // type, and then the whole result is null.
        val locationManager = application.getSystemService(decode(null, 127, null, "").intern()) as? LocationManager

        // Picks the fix with the largest elapsedRealtimeNanos, the most recent since boot. With no
        // fixes maxByOrNull returns null, which getLocationField reports as EmptyOrNull.
        return locationManager?.let { locationProvidersFromSystem(it).maxByOrNull { it.elapsedRealtimeNanos } }
    }
}
