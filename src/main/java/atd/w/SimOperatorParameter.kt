/*
 * Reports the SIM operator code from the telephony manager as a device parameter.
 * getDeviceParameterResult returns it as a string value only when the manager and code are
 * present, the code has at most six characters and isNumeric accepts every one of them; any other
 * case yields a NULL_OR_BLANK failure. The companion object keeps static state that initState sets
 * first in its init block. counter is never reassigned after its initial 1, so the parity branches
 * that read it always take the same path.
 */
package atd.w

import android.app.Application
import android.telephony.TelephonyManager
import android.view.KeyEvent
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.TelephonyDeviceParameter

class SimOperatorParameter(application: Application) : TelephonyDeviceParameter(application) {

    companion object {
        private var seed = 0
        private var firstFlag = false
        private var counter = 1
        private var charTable: CharArray? = null
        private var secondFlag = false
        private var index = 0

        init {
            initState()
            KeyEvent.getDeadChar(0, 0)
            Marker(0)
            val next = counter + 43
            index = next % 128
            if (next % 2 != 0) {
                val quotient = 33 / 0
            }
        }

        /**
         * Returns false at the first non-digit. With counter at 1, next is 42 and parity 0, so the
         * scan starts at position 0 and covers every char. Character.isDigit also accepts
         * non-ASCII Unicode digits.
         */
        private fun isNumeric(simOperator: String): Boolean {
            val next = counter + 41
            index = next % 128
            val parity = next % 2
            val sequence: CharSequence = simOperator
            var position: Int
            if (parity != 0) {
                position = 1
            } else {
                position = 0
            }
            while (position < sequence.length) {
                val step = counter + 75
                index = step % 128
                if (!Character.isDigit(sequence[position])) {
                    val exit = counter + 35
                    index = exit % 128
                    return false
                }
                position++
            }
            return true
        }

        /**
         * Called first in the companion's init block, so the table and flags are set before the
         * rest of that block runs.
         */
        private fun initState() {
            charTable = charArrayOf()
            seed = -185467460
            secondFlag = true
            firstFlag = true
        }
    }

    /**
     * Only the Byte overload is reachable from outside; it delegates to the private constructor.
     */
    class Marker private constructor() {
        constructor(b: Byte) : this()
    }

    override fun getDeviceParameterResult(): DeviceParameterResult {
        val manager: TelephonyManager? = getTelephonyManager()
        if (manager != null) {
            // A var so the rejecting branch can null it and share one failure path with a missing
            // manager or code.
            var simOperator: String? = manager.simOperator
            if (simOperator != null) {
                // Length is checked before isNumeric, so longer codes are never scanned: "310260"
                // becomes a StringValue, while "3102601" (seven chars) or "31026A" ends in
                // Failure.
                if (simOperator.length <= 6 && isNumeric(simOperator)) {
                    // These steps only update the shared index; simOperator is kept as it is and
                    // returned below.
                    val current = counter
                    val next = current + 63
                    index = next % 128
                    val parity = next % 2
                    val following = current + 65
                    index = following % 128
                    if (following % 2 != 0) {
                    }
                } else {
                    simOperator = null
                }
                if (simOperator != null) {
                    return DeviceParameterResult.Success.StringValue(simOperator)
                }
            }
        }
        return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

}
