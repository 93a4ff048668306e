/*
 * Reports the ABIs listed in Build.SUPPORTED_64_BIT_ABIS as a list-valued device parameter result,
 * or a NULL_OR_BLANK failure when the array is null. Two companion counters, shared by all
 * instances and advanced mod 128 on each call, pick the branch. init seeds them once, when the
 * companion first loads.
 */
package atd.m

import android.os.Build
import android.text.AndroidCharacter

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

class Supported64BitAbisParameter : com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter() {
    override fun getDeviceParameterResult(): DeviceParameterResult {
        val next = sequenceCursor + 109
        sequenceStep = next % 128
        val parity = next % 2
        val abis: Array<String>? = Build.SUPPORTED_64_BIT_ABIS
        if (abis != null) {
            // After init, sequenceCursor is 124, so the call sets sequenceStep to 233 mod 128 =
            // 105. check is then 124 + 65 = 189, which is odd, so the list is returned and
            // sequenceCursor becomes 61 + 7 = 68. An even sequenceCursor always yields an odd
            // check, and it leaves sequenceCursor even again.
            val check = sequenceCursor + 65
            sequenceStep = check % 128
            if (check % 2 == 0) {
                abis.toList()
                throw NullPointerException()
            }
            // An empty array still becomes an empty StringsListValue rather than a failure; only
            // null takes the failure path.
            val list = abis.toList()
            val value: DeviceParameterResult = DeviceParameterResult.Success.StringsListValue(list)
            val after = sequenceStep + 7
            sequenceCursor = after % 128
            return value
        }
        return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

    class ConstructorMarker private constructor() {
        constructor(ignored: Byte) : this()
    }

    companion object {
        // sequenceCursor and sequenceStep only steer the parity checks.
        private var charTable: CharArray? = null
        private var sequenceStep: Int = 1
        private var keyInitialized: Boolean = false
        private var keyValue: Int = 0
        private var tableInitialized: Boolean = false
        private var sequenceCursor: Int = 0

        init {
            initTables()
            AndroidCharacter.getMirror('0')
            ConstructorMarker(0.toByte())
            // sequenceStep is still 1 from its initializer, so this gives 124, which is even, and
            // nothing is thrown.
            val next = sequenceStep + 123
            sequenceCursor = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
        }

        @JvmStatic
        fun initTables() {
            charTable = charArrayOf()
            keyValue = -185467529
            tableInitialized = true
            keyInitialized = true
        }
    }
}
