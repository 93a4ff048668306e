/*
 * Builds a DateFormat parameter from the application on each invoke, while advancing two counters
 * held in the companion, which all instances share. invoke sets state from counter, and
 * parameter() then sets counter from state and checks its parity. invoke then sets state once more
 * from that updated counter, all modulo 128.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.DateFormat
import kotlin.jvm.internal.Lambda

/**
 * Supplies a DateFormat parameter built from the application.
 */
internal class DateFormatProvider(private var application: Application) :
    Lambda<DeviceParameter>(0), Function0<DeviceParameter> {
    override fun invoke(): DeviceParameter {
        val current = counter
        val masked = current and 61
        val combined = (current xor 61) or masked
        // This sum equals counter + 61. From 1 it gives 62.
        val sum = ((masked or combined) shl 1) - (combined xor masked)
        state = sum % 128
        val parameter = parameter()
        val latest = counter
        val flipped = latest xor 77
        // This reads the counter just rewritten by parameter(). It equals counter + 77, so 41
        // gives 118.
        val next = (((latest and 77) or flipped) shl 1) - flipped
        state = next % 128
        return parameter
    }

    private fun parameter(): DeviceParameter {
        val dateFormat = DateFormat(application)
        val current = state
        // This sum equals state + 107. From 62 it gives 169, which is stored as 41. An even sum
        // throws after the parameter is built.
        val sum = ((current or 107) shl 1) - (current xor 107)
        counter = sum % 128
        // Counter starts odd, counter + 61 is even and adding 107 makes it odd again. So the
        // second call runs state to 102, then counter to 209, stored as 81, and state ends at 30.
        if (sum % 2 == 0) {
            throw NullPointerException()
        }
        return dateFormat
    }

    companion object {

        // Parity counters checked on every call
        private var counter = 1

        private var state = 0
    }
}
