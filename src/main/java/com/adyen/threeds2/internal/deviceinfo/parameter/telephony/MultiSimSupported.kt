/*
 * Reports the device's multi-SIM support level from TelephonyManager as an integer result on API
 * 29 (Q) and later, or a Failure with a reason. getDeviceParameterResult checks the API level
 * first, then that the app holds READ_PHONE_STATE or carrier privileges, then reads the level
 * through readMultiSimSupportLevel and keeps it only if it lies in the platform's MULTISIM_*
 * range. The companion's init block builds IDENTIFIER once when the class loads: initKeys has to
 * run before decode, because decode reads the keys and byteTable that initKeys sets. The
 * stateA/stateB and decoderStateA/decoderStateB fields are shared, unsynchronized companion
 * counters kept in 0..127 by their modulo.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.app.Application
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Process
import android.telephony.TelephonyManager
import android.text.AndroidCharacter
import android.view.KeyEvent
import android.view.ViewConfiguration
import androidx.annotation.RequiresApi
import atd.decoding.StringDecoderState
import com.adyen.threeds2.internal.SdkIdentifier
import com.adyen.threeds2.internal.deviceinfo.parameter.DefaultPermissionChecker
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult.Failure
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult.Failure.Reason.MISSING_PERMISSION
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult.Failure.Reason.NULL_OR_BLANK
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult.Failure.Reason.UNSUPPORTED_OR_DEPRECATED
import com.adyen.threeds2.internal.deviceinfo.parameter.PermissionChecker
import com.adyen.threeds2.internal.security.checker.MaliciousApps

/**
 * DeviceParameter implementation that identifies whether Multi-SIM devices are supported.
 *
 * See [TelephonyManager.isMultiSimSupported].
 *
 * Requires [READ_PHONE_STATE] permission or "Carrier Privileges".
 *
 * @see TelephonyManager.isMultiSimSupported
 */
class MultiSimSupported internal constructor(application: Application, permissionChecker: PermissionChecker = DefaultPermissionChecker(application)) : TelephonyDeviceParameter(application, permissionChecker) {

    /**
     * The explicit SDK_INT check below returns UNSUPPORTED_OR_DEPRECATED before any Q-only call
     * runs, so the annotation's requirement also holds at runtime on older devices.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    override fun getDeviceParameterResult(): DeviceParameterResult {
        stateB = (stateA + 103) % 128
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return Failure(UNSUPPORTED_OR_DEPRECATED)
        }
        // Either READ_PHONE_STATE or carrier privileges is enough. Only when both checks fail does
        // this return MISSING_PERMISSION, and it does so before the TelephonyManager is touched.
        if (!isReadPhoneStatePermissionGranted() && !appHasCarrierPrivileges()) {
            return Failure(MISSING_PERMISSION)
        }

        val telephonyManager = getTelephonyManager()

        // A null TelephonyManager makes the whole chain null, and the elvis at the end turns that
        // into Failure(NULL_OR_BLANK).
        return telephonyManager?.let {
            val value = readMultiSimSupportLevel(telephonyManager)
            value.let {
                // The platform constants run MULTISIM_ALLOWED (0),
                // MULTISIM_NOT_SUPPORTED_BY_HARDWARE (1), MULTISIM_NOT_SUPPORTED_BY_CARRIER (2). A
                // read of 1 passes and becomes IntValue(1), while a read of 5 is mapped to null
                // and ends as Failure(NULL_OR_BLANK).
                if (TelephonyManager.MULTISIM_ALLOWED <= value && value <= TelephonyManager.MULTISIM_NOT_SUPPORTED_BY_CARRIER) {
                    stateA = (stateB + 95) % 128
                    stateA = (stateB + 113) % 128
                    value
                } else {
                    null
                }
            }
        }.let {
            it?.let { multiSimSupportLevel ->
                DeviceParameterResult.Success.IntValue(multiSimSupportLevel)
            }
        } ?: Failure(NULL_OR_BLANK)
    }

    /**
     * Despite its name, TelephonyManager.isMultiSimSupported returns one of the int MULTISIM_*
     * constants, not a boolean, which is why the caller range-checks the result.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private fun readMultiSimSupportLevel(telephonyManager: TelephonyManager): Int {
        val counter = stateA + 109
        stateB = counter % 128
        if (counter % 2 == 0) {
            telephonyManager.isMultiSimSupported()
            throw NullPointerException()
        }
        return telephonyManager.isMultiSimSupported()
    }

    /**
     * The keys and tables below are read only by decode. They are mutable statics set by initKeys,
     * so their values matter only during class initialization.
     */
    companion object {
        private var decoderStateA = 0
        private var decoderStateB = 1
        private var shortTable: ShortArray? = null
        private var tableOffsetKey = 0
        private var seedKey = 0
        private var stateB = 1
        private var lengthKey = 0
        private var byteTable: ByteArray? = null
        private var stateA = 0

        @JvmField
        val IDENTIFIER: String

        init {
            initKeys()
            // Each argument comes from a platform call with fixed input, combined with a constant.
            // decode's output depends on all of them exactly, so changing any one of these calls
            // changes IDENTIFIER.
            val lengthSeed = KeyEvent.getModifierMetaStateMask().toByte() - 41
            val mask = (AndroidCharacter.getMirror('0').code - 48).toByte()
            val offset = -1929077030 + Process.getGidForName("")
            val scrollFriction = ViewConfiguration.getScrollFriction()
            val seed = -670175634 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
            val shift = (22 - Drawable.resolveOpacity(0, 0)).toShort()
            // The one-element array is an out-parameter: decode always stores its String in slot
            // 0, which is read back on the next lines.
            val result = arrayOfNulls<Any>(1)
            decode(lengthSeed, mask, offset, seed, shift, result)
            IDENTIFIER = (result[0] as String).intern()
            stateA = (stateB + 15) % 128
        }

        // Restores the parameter identifier from its encoded form and stores it in result[0].
        private fun decode(lengthSeed: Int, mask: Byte, offset: Int, seed: Int, shift: Short, result: Array<Any?>) {
            val state = StringDecoderState()
            val builder = StringBuilder()
            // MaliciousApps.p combines lengthSeed with lengthKey into the character count. A
            // result of -1 selects the table path, where fromTable becomes 1 and the length is
            // re-derived from a table entry.
            var length = MaliciousApps.p(lengthSeed, lengthKey)
            val fromTable: Int
            if (length == -1) {
                val counter = decoderStateA
                decoderStateB = (counter + 63) % 128
                decoderStateB = (counter + 31) % 128
                fromTable = 1
            } else {
                decoderStateA = (decoderStateB + 35) % 128
                fromTable = 0
            }
            if (fromTable == 1) {
                var table: ByteArray? = byteTable
                if (table != null) {
                    val size = table.size
                    val transformed = ByteArray(size)
                    var position = 0
                    while (position < size) {
                        val counter = decoderStateB + 85
                        decoderStateA = counter % 128
                        if (counter % 2 != 0) {
                            transformed[position] = DeviceParameterResult.Success.DoubleValue.transformByte(table[position])
                            continue
                        }
                        transformed[position] = DeviceParameterResult.Success.DoubleValue.transformByte(table[position])
                        position++
                    }
                    table = transformed
                }
                if (table != null) {
                    decoderStateA = (decoderStateB + 125) % 128
                    // The sum is narrowed to a Byte, so the derived length falls in -128..127. Any
                    // length of zero or below makes decode skip straight to storing an empty
                    // string.
                    length = ((byteTable!![MaliciousApps.p(offset, tableOffsetKey)].toLong() xor 0x6530cdf86fdd88acL).toInt().toByte()
                            + (lengthKey.toLong() xor 0x6530cdf86fdd88acL).toInt()).toByte().toInt()
                } else {
                    length = ((shortTable!![(tableOffsetKey.toLong() xor 0x6530cdf86fdd88acL).toInt() + offset].toLong() xor 0x6530cdf86fdd88acL).toInt().toShort()
                            + (lengthKey.toLong() xor 0x6530cdf86fdd88acL).toInt()).toShort().toInt()
                }
            }
            // When length is not positive, nothing is appended and result[0] becomes "".
            if (length > 0) {
                // The start index sits near the top of the range and is post-decremented on each
                // step, so the table is read backwards, one entry per character after the first.
                state.index = offset + length - 2 + (tableOffsetKey.toLong() xor 0x6530cdf86fdd88acL).toInt() + fromTable
                (SdkIdentifier.q(state, seed, seedKey, builder) as StringBuilder).append(state.current)
                state.previous = state.current
                var table: ByteArray? = byteTable
                if (table != null) {
                    val size = table.size
                    val transformed = ByteArray(size)
                    for (position in 0 until size) {
                        transformed[position] = (table[position].toLong() xor 0x6530cdf86fdd88acL).toInt().toByte()
                    }
                    table = transformed
                }
                // This flag is fixed once for the whole loop, so every character comes from the
                // same table kind.
                val useByteTable = if (table != null) 1 else 0
                state.count = 1
                // Each character is the previous character's code plus ((entry + shift) narrowed,
                // XOR mask). For example, a previous 'a' (97) plus a term of 1 gives 'b' (98), so
                // every character depends on all the ones before it.
                while (state.count < length) {
                    if (useByteTable != 0) {
                        decoderStateA = (decoderStateB + 91) % 128
                        val encoded = (byteTable!![state.index--].toLong() xor 0x6530cdf86fdd88acL).toInt().toByte()
                        state.current = (state.previous.code + ((encoded + shift).toByte().toInt() xor mask.toInt())).toChar()
                    } else {
                        val encoded = (shortTable!![state.index--].toLong() xor 0x6530cdf86fdd88acL).toInt().toShort()
                        state.current = (state.previous.code + ((encoded + shift).toShort().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            result[0] = builder.toString()
        }

        /**
         * byteTable is assigned here, and no shown code resets it, so decode takes its byteTable
         * branches and shortTable stays null.
         */
        private fun initKeys() {
            tableOffsetKey = 489089419
            seedKey = 1211079032
            byteTable = byteArrayOf(69, 65, 118, -84)
            lengthKey = 1876789378
        }
    }
}
