/*
 * Reports one IP address of the device as a device parameter. getDeviceParameterResult first calls
 * hasPermissions, which asks the injected PermissionChecker about two permissions whose names
 * decodeString builds at runtime. Only when both are granted does findHostAddress walk the network
 * interfaces. The first address that is neither loopback nor link-local becomes a Success, and
 * finding none yields a NULL_OR_BLANK Failure.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.common

import android.app.Application
import android.os.Process
import android.text.AndroidCharacter
import android.view.View
import android.view.ViewConfiguration

import atd.decoding.LongDecodeState

import com.adyen.threeds2.internal.api.challenge.input.CancelledChallengeInput
import com.adyen.threeds2.internal.api.challenge.input.NoEntryChallengeInput
import com.adyen.threeds2.internal.deviceinfo.parameter.DefaultPermissionChecker
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.PermissionChecker
import com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager.GetInstallerPackageName

import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.util.Enumeration

import kotlin.math.sign

class IpAddress(
    application: Application,
    private val permissionChecker: PermissionChecker = DefaultPermissionChecker(application)
) : DeviceParameter() {

    companion object {

        private const val DECODE_KEY = 5833253581810896780L

        private val encodedChars = charArrayOf()

        /**
         * Computed once at class initialization from platform calls; intern() lets equal strings
         * share one pooled instance.
         */
        @JvmField
        val IDENTIFIER: String = decodeString(
            (1 - Process.getElapsedCpuTime().sign).toChar(),
            52 - AndroidCharacter.getMirror('0').code,
            ViewConfiguration.getGlobalActionKeyTimeout().sign + 65
        ).intern()

        /**
         * Decodes an obfuscated string constant of the given length, starting at the given offset.
         */
        private fun decodeString(key: Char, length: Int, offset: Int): String {
            // The method works in two passes. The first stores in values one long per position,
            // derived by GetInstallerPackageName.Companion.n from encodedChars[offset + index],
            // the position, DECODE_KEY and key. The second narrows each long to a char. offset +
            // length must stay within encodedChars, or indexing throws.
            val state = LongDecodeState()
            val values = LongArray(length)
            state.index = 0
            while (state.index < length) {
                values[state.index] = GetInstallerPackageName.Companion.n(
                    NoEntryChallengeInput.k(encodedChars[state.index + offset].code),
                    state.index.toLong(),
                    DECODE_KEY,
                    key.code
                )
                // Only CancelledChallengeInput.advance moves state.index, so both loops depend on
                // it to terminate.
                CancelledChallengeInput.advance(state, state)
            }
            val chars = CharArray(length)
            state.index = 0
            while (state.index < length) {
                // toInt().toChar() keeps only the low 16 bits of each long.
                chars[state.index] = values[state.index].toInt().toChar()
                CancelledChallengeInput.advance(state, state)
            }
            return String(chars)
        }
    }

    override fun getDeviceParameterResult(): DeviceParameterResult {
        if (!hasPermissions()) {
            return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.MISSING_PERMISSION)
        }

        return findHostAddress()?.let { hostAddress ->
            DeviceParameterResult.Success.StringValue(hostAddress)
        } ?: DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

    /**
     * @return True if both required permissions have been granted.
     */
    private fun hasPermissions(): Boolean {
        // The second permission name is built only if this first check passes.
        if (!permissionChecker.checkPermission(
                decodeString(
                    ((ViewConfiguration.getTouchSlop() shr 8) + 57624).toChar(),
                    28 - ViewConfiguration.getZoomControlsTimeout().sign,
                    Process.getGidForName("") + 1
                ).intern()
            )
        ) {
            return false
        }
        val scrollFriction = ViewConfiguration.getScrollFriction()
        // This computes the sign of the float by hand: positive friction gives 1 and an offset of
        // 28 - 1 = 27, and zero gives 28.
        val scrollFrictionSign = if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1
        return permissionChecker.checkPermission(
            decodeString(
                (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                View.resolveSize(0, 0) + 39,
                28 - scrollFrictionSign
            ).intern()
        )
    }

    /**
     * It finds the host address of a local, non-loopback/link-local IPv4 or IPv6 network interface.
     */
    private fun findHostAddress(): String? {
        // A SocketException from this call is not caught here and propagates out of
        // getDeviceParameterResult.
        val networkInterfaces: Enumeration<NetworkInterface> = NetworkInterface.getNetworkInterfaces()

        while (networkInterfaces.hasMoreElements()) {
            val networkInterface: NetworkInterface = networkInterfaces.nextElement()

            val inetAddresses: Enumeration<InetAddress> = networkInterface.inetAddresses
            while (inetAddresses.hasMoreElements()) {
                val inetAddress: InetAddress = inetAddresses.nextElement()

                if (inetAddress.isNonLocal && inetAddress.isInetAddress) {
                    return inetAddress.hostAddress
                }
            }
        }

        return null
    }

    private val InetAddress.isNonLocal: Boolean
        get() = !isLoopbackAddress && !isLinkLocalAddress

    private val InetAddress.isInetAddress: Boolean
        get() = this is Inet4Address || this is Inet6Address
}
