/*
 * Reports Build.TYPE as a string-valued device parameter result. Two companion counters, shared by
 * all instances and advanced mod 128 at each step, choose every branch. The companion init seeds
 * sequenceStep, and then each getDeviceParameterResult call and its readBuildType call advance
 * both counters. readBuildType runs before the parity test in getDeviceParameterResult, so
 * Build.TYPE is read even when that test takes the throwing branch.
 */
package atd.m

import android.os.Build
import android.text.TextUtils
import android.view.ViewConfiguration

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

class BuildTypeParameter : com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter() {
    override fun getDeviceParameterResult(): DeviceParameterResult {
        // From sequenceStep 73 this gives 112, which is even, so the result returns. readBuildType
        // sees 112 + 101 = 213, which is odd, and leaves sequenceStep at 112 + 13 = 125. Each call
        // keeps sequenceStep odd and sequenceCursor even, so the same branches repeat.
        val next = sequenceStep + 39
        sequenceCursor = next % 128
        val parity = next % 2
        val buildType = readBuildType()
        if (parity != 0) {
            val boxed: DeviceParameterResult = buildType
            throw NullPointerException()
        }
        return buildType
    }

    class ConstructorMarker private constructor() {
        constructor(ignored: Byte) : this()
    }

    companion object {
        // sequenceCursor and sequenceStep only steer the parity checks.
        private var charTable: CharArray? = null
        private var keyValue: Long = 0
        private var sequenceCursor: Int = 0
        private var sequenceStep: Int = 0

        init {
            sequenceStep = 1
            initTables()
            ViewConfiguration.getScrollBarSize()
            TextUtils.getOffsetAfter("", 0)
            ViewConfiguration.getScrollBarSize()
            ConstructorMarker(0.toByte())
            // sequenceCursor is still 0 here, giving 73, which is odd, so nothing is thrown and
            // sequenceStep starts at 73.
            val next = sequenceCursor + 73
            sequenceStep = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
        }

        private fun readBuildType(): DeviceParameterResult.Success.StringValue {
            val next = sequenceCursor + 101
            sequenceStep = next % 128
            if (next % 2 != 0) {
                val type: String = Build.TYPE
                val buildType = DeviceParameterResult.Success.StringValue(type)
                val after = sequenceCursor + 13
                sequenceStep = after % 128
                return buildType
            }
            val type: String = Build.TYPE
            DeviceParameterResult.Success.StringValue(type)
            throw NullPointerException()
        }

        @JvmStatic
        fun initTables() {
            charTable = charArrayOf()
            keyValue = -6729052425674981045L
        }
    }
}
