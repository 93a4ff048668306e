/*
 * Reports the primary external storage state as a StringValue taken from
 * Environment.getExternalStorageState, which returns one of the platform's MEDIA_* state strings.
 * getResult calls readExternalStorageState, and both write the companion's flowState from
 * flowCounter.
 */
package atd.storagestate

import android.os.Environment
import android.text.TextUtils
import android.view.ViewConfiguration
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

class ExternalStorageStateParameter : DeviceParameter() {

    override fun getResult(): DeviceParameterResult {
        val ignored = 2 % 2
        // flowCounter is never assigned in this class, so it stays 0. next is always 93 and parity
        // is 1, so the throw below is not taken, and flowState ends each call at 57.
        val next = flowCounter + 93
        flowState = next % 128
        val parity = next % 2
        val state = readExternalStorageState()
        if (parity == 0) {
            throw NullPointerException()
        }
        return state
    }

    private companion object {
        private var seed: Long = 0L
        private var keyChars: CharArray? = null

        // Control-flow counters; they only steer the branches below
        private var flowCounter: Int = 0
        private var flowState: Int = 0

        init {
            flowState = 1
            initKeys()
            TextUtils.indexOf("", "")
            TextUtils.indexOf("", '0')
            ViewConfiguration.getScrollDefaultDelay()
            Marker(0.toByte())
            val next = flowCounter + 3
            flowState = next % 128
            val parity = next % 2
        }

        /**
         * The counters are shared by all instances through the companion, but since only flowState
         * is written, repeated calls follow the same path as the first.
         */
        private fun readExternalStorageState(): DeviceParameterResult.Success.StringValue {
            val ignored = 2 % 2
            val next = flowCounter + 25
            flowState = next % 128
            val parity = next % 2
            val value = DeviceParameterResult.Success.StringValue(Environment.getExternalStorageState())
            // after is always 57, which is odd, so the value is returned.
            val after = flowCounter + 57
            flowState = after % 128
            if (after % 2 == 0) {
                val crash = 38 / 0
            }
            return value
        }

        fun initKeys() {
            keyChars = charArrayOf()
            seed = 4480451212563067868L
        }
    }

    class Marker private constructor() {
        constructor(flag: Byte) : this()
    }
}
