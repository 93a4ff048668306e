/*
 * Checks the base DeviceParameter.get wrapper and the string parsers used for setting values.
 * parameter builds a parameter whose raw result comes from a lambda, so each case feeds get one
 * success, blank value or exception and inspects what comes out.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult.Failure.Reason
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceParameterTest {

    private fun parameter(read: () -> DeviceParameterResult) = object : DeviceParameter() {
        // get calls this and turns its result or exception into what the test sees.
        override fun getDeviceParameterResult() = read()
    }

    private fun reasonOf(result: DeviceParameterResult) = (result as DeviceParameterResult.Failure).reason

    @Test
    fun getKeepsValuesBareAndTurnsBlanksAndThrowsIntoFailures() {
        // Successes print as the bare value, 1.5 or a, with no wrapper text.
        assertEquals("1.5", parameter { DeviceParameterResult.Success.FloatValue(1.5f) }.get().toString())
        assertEquals("a", parameter { DeviceParameterResult.Success.StringValue("a") }.get().toString())

        // A blank string becomes a NULL_OR_BLANK failure, and a SecurityException an
        // UNSUPPORTED_OR_DEPRECATED one rather than a missing permission.
        assertEquals(Reason.NULL_OR_BLANK, reasonOf(parameter { DeviceParameterResult.Success.StringValue(" ") }.get()))
        assertEquals(Reason.UNSUPPORTED_OR_DEPRECATED, reasonOf(parameter { throw SecurityException() }.get()))
        // The reasons carry codes RE01 to RE04 in this order.
        assertEquals(listOf("RE01", "RE02", "RE03", "RE04"),
            listOf(Reason.RESTRICTED, Reason.UNSUPPORTED_OR_DEPRECATED, Reason.MISSING_PERMISSION, Reason.NULL_OR_BLANK).map { it.code })
    }

    @Test
    fun settingValuesParseOnlyFlagsAndNonNegativeInts() {
        assertEquals(true, "1".toBooleanOrNull())
        assertEquals(false, "0".toBooleanOrNull())
        assertNull("2".toBooleanOrNull())
        // Zero is accepted despite the name; negatives and decimals give null.
        assertEquals(0, "0".toPositiveIntOrNull())
        assertNull("-1".toPositiveIntOrNull())
        assertNull("1.5".toPositiveIntOrNull())
    }
}
