/*
 * Reports whether the device allows installing apps from unknown sources, as a boolean device
 * parameter. Below Android O it reads a secure setting under a key decoded at run time and parses
 * the text as a boolean. From O on it asks the permission checker about a decoded permission name
 * and, only if that check passes, returns the package manager's canRequestPackageInstalls. All
 * names come from the companion's decodeString and are interned, and IDENTIFIER is decoded once
 * when the companion initialises.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure

import android.app.Application
import android.os.Build
import android.view.View
import android.widget.ExpandableListView

import atd.cipher.StreamCipherState

import com.adyen.threeds2.ChallengeResult
import com.adyen.threeds2.advance
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.PermissionChecker
import com.adyen.threeds2.internal.deviceinfo.parameter.PermissionRequestedChecker
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SecureSettings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.toBooleanOrNull

/**
 * This piece of information shows if a user is allowed to install applications from unknown sources.
 *
 * @param packageManager Wrapper for [android.content.pm.PackageManager] class.
 * @param settings The secure system settings accessor.
 */
internal class InstallNonMarketApps(
    application: Application,
    private val packageManager: PackageManager = DefaultPackageManager(application),
    private val settings: Settings = SecureSettings(application),
    private val permissionChecker: PermissionChecker = PermissionRequestedChecker(application)
) : DeviceParameter() {

    override fun getDeviceParameterResult(): DeviceParameterResult {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            val param = decodeString(
                "",
                View.resolveSizeAndState(0, 0, 0)
            ).intern()
            val socNm = settings[param]
            // A missing setting and a value that toBooleanOrNull cannot parse both end as
            // NULL_OR_BLANK, so a caller cannot tell the two apart.
            if (socNm != null) {
                socNm.toBooleanOrNull()?.let {
                    DeviceParameterResult.Success.BooleanValue(
                        it
                    )
                } ?: DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
            } else {
                DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
            }
        } else {
            val param = decodeString(
                "",
                View.MeasureSpec.makeMeasureSpec(0, 0)
            ).intern()
            // Only a true result queries the package manager; false or any other outcome gives
            // MISSING_PERMISSION.
            when (permissionChecker.checkPermission(param)) {
                true -> DeviceParameterResult.Success.BooleanValue(
                    packageManager.canRequestPackageInstalls()
                )
                else -> DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.MISSING_PERMISSION)
            }
        }
    }

    companion object {
        /**
         * Used twice: combined with DECODE_MASK to build the expansion key, and passed unmasked to
         * decodeChar for every char.
         */
        private const val DECODE_KEY: Long = -6281555426986965753L

        private const val DECODE_MASK: Long = 0x1e22cd2f140bc253L

        @JvmField
        val IDENTIFIER: String = decodeString(
            "",
            ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 1
        ).intern()

        /**
         * Decodes an obfuscated string constant; the first four decoded chars are key material.
         */
        private fun decodeString(encoded: String, seed: Int): String {
            val state = StreamCipherState()
            val chars = StreamCipherState.expand(DECODE_KEY xor DECODE_MASK, encoded.toCharArray(), seed)
            // Starting at 4 leaves chars 0 to 3 untouched, so chars[index % 4] always reads the
            // original key chars; for example, index 9 is xored with chars[1] and decoded at
            // position 5.
            state.index = 4
            while (state.index < chars.size) {
                state.position = state.index - 4
                chars[state.index] = ChallengeResult.Cancelled.decodeChar(
                    chars[state.index].code xor chars[state.index % 4].code,
                    state.position,
                    DECODE_KEY
                )
                // Nothing else in the loop changes state.index, so advance has to move it forward
                // or the loop never ends.
                advance(state, state)
            }
            // Drops the four leading chars, so a 10-char expansion gives a 6-char string; with
            // fewer than four chars the length would be negative and the String constructor would
            // throw.
            return String(chars, 4, chars.size - 4)
        }
    }
}
