/*
 * Reports Build.ID as a string-valued device parameter result. getDeviceParameterResult and
 * readBuildId advance two counters, kept mod 128 in the companion object and shared by all
 * instances. Whether a running sum is even or odd picks readBuildId's branch. The companion's init
 * sets those counters once, when the class is first used.
 */
package atd.m

import android.graphics.drawable.Drawable
import android.os.Build

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

class BuildIdParameter : com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter() {
    override fun getDeviceParameterResult(): DeviceParameterResult {
        val next = sequenceCursor + 7
        sequenceStep = next % 128
        val parity = next % 2
        val value: DeviceParameterResult = readBuildId()
        val after = sequenceStep + 59
        sequenceCursor = after % 128
        return value
    }

    class ConstructorMarker private constructor() {
        constructor(ignored: Byte) : this()
    }

    companion object {
        // sequenceCursor and sequenceStep only steer the parity checks.
        private var sequenceCursor: Int = 0
        private var keyValue: Long = 0
        private var sequenceStep: Int = 0

        init {
            sequenceStep = 1
            initKey()
            Drawable.resolveOpacity(0, 0)
            ConstructorMarker(0.toByte())
            val next = sequenceCursor + 67
            sequenceStep = next % 128
            val parity = next % 2
        }

        private fun readBuildId(): DeviceParameterResult.Success.StringValue {
            // From sequenceCursor 0, the first call gives sequenceStep 7 and then 7 + 47 = 54,
            // which is even, so Build.ID is returned. A whole call adds 7 + 47 + 63 + 59 = 176,
            // that is 48 mod 128, to sequenceCursor. It therefore stays even and keeps this branch
            // taken.
            val next = sequenceStep + 47
            sequenceCursor = next % 128
            if (next % 2 == 0) {
                val id: String = Build.ID
                val buildId = DeviceParameterResult.Success.StringValue(id)
                val after = sequenceCursor + 63
                sequenceStep = after % 128
                return buildId
            }
            val id: String = Build.ID
            DeviceParameterResult.Success.StringValue(id)
            throw NullPointerException()
        }

        @JvmStatic
        fun initKey() {
            keyValue = 5608741647971006462L
        }
    }
}
