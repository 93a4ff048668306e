/*
 * Reads the SIM-specific carrier ID from the telephony manager supplied by
 * TelephonyDeviceParameter and wraps it in a success, or returns a failure that names the reason.
 * The companion runs its init block before IDENTIFIER because Kotlin initializes companion members
 * in the order they are written, and decryptString reads the four key chars that the init block
 * sets.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.app.Application
import android.os.Build
import android.os.Process

import atd.cipher.CipherIndex

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.PermissionRequestedChecker
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.EnabledInputMethods

/**
 * Returns the SIM-specific carrier ID.
 * This requires api level 29+ (Android 10+).
 */
internal class SimSpecificCarrierId(application: Application) : TelephonyDeviceParameter(application) {
    /**
     * The API check must come first because TelephonyManager.simSpecificCarrierId only exists from
     * API 29. A null manager gives NULL_OR_BLANK instead of an exception.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult {
            if (Build.VERSION.SDK_INT < 29) {
                return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.UNSUPPORTED_OR_DEPRECATED)
            }
            getTelephonyManager()?.let { telephonyManager ->
                return DeviceParameterResult.Success.IntValue(telephonyManager.simSpecificCarrierId)
            } ?: return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
        }

    companion object {
        private var keyB: Char = '\u0000'
        private var keyC: Char = '\u0000'
        private var keyA: Char = '\u0000'
        private var keyD: Char = '\u0000'

        init {
            initKeys()
        }

        /**
         * Process.myPid() is always below 2^22 on Linux, so the shift yields 0 and y is 4.
         */
        @JvmField
        val IDENTIFIER: String = decryptString("", (Process.myPid() shr 22) + 4).intern()

        // Decodes pairs of chars with 16 Feistel rounds, keeping the first y chars of the result.
        private fun decryptString(x: String, y: Int): String {
            val c: CharArray = x.toCharArray()
            val state = CipherIndex()
            val res = CharArray(c.size)
            state.index = 0
            val data = CharArray(2)
            // The input is handled two chars at a time, so its length must be even. With an odd
            // length, c[state.index + 1] throws.
            while (state.index < c.size) {
                data[0] = c[state.index]
                data[1] = c[state.index + 1]
                var sum = 58224
                val delta = 40503
                var n = 16
                // Each of the 16 rounds first rewrites data[1] from data[0] using keyB and keyC.
                // It then rewrites data[0] from that new data[1] using keyD and keyA. The second
                // half needs the updated value, so the two steps cannot be swapped.
                while (n-- > 0) {
                    val aa = data[1]
                    val bb = data[0]
                    // Each key char is widened to Long, XORed with the 64-bit mask and narrowed
                    // back to Char, so only the low 16 bits of the mask change it.
                    val updated = PermissionRequestedChecker.h(
                        aa.code,
                        (bb.code + sum) xor ((bb.code shl 4) + (keyB.code.toLong() xor 0x7ccf099184049c05L).toInt().toChar().code),
                        bb.code ushr 5,
                        keyC.code
                    )
                    data[1] = updated
                    data[0] = PermissionRequestedChecker.h(
                        data[0].code,
                        (updated.code + sum) xor ((updated.code shl 4) + (keyD.code.toLong() xor 0x7ccf099184049c05L).toInt().toChar().code),
                        updated.code ushr 5,
                        keyA.code
                    )
                    sum -= delta
                }
                res[state.index] = data[0]
                res[state.index + 1] = data[1]
                // The loop has no other increment, so it ends only if this call advances
                // state.index. The two writes above assume it advances by two.
                EnabledInputMethods.advanceBlock(state, state)
            }
            // Only the first y chars are kept. A y larger than c.size throws.
            return String(res, 0, y)
        }

        private fun initKeys() {
            keyB = '\u752e'
            keyC = '\u68b6'
            keyA = '\u1c42'
            keyD = '\udf74'
        }
    }
}
