/*
 * Models the outcome of one device parameter read as a sealed hierarchy, so a when over the
 * Success subtypes and Failure can be exhaustive. Each Success subtype fixes the Kotlin type of
 * its value and passes it up to the base, whose toString renders it. Failure carries a Reason
 * whose code is a fixed four-character string.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter

/**
 * The outcome of reading one device parameter: a value, or the reason it is unavailable.
 */
sealed class DeviceParameterResult {

    /**
     * A read value; [toString] gives the bare value as it is written into the device data.
     */
    sealed class Success(private val value: Any) : DeviceParameterResult() {

        /**
         * For example, IntValue(42) prints 42, BooleanValue(true) prints true, and
         * StringsListValue(listOf("a", "b")) prints [a, b].
         */
        override fun toString(): String = value.toString()

        class StringValue(val value: String) : Success(value)

        class StringsListValue(val value: List<String>) : Success(value) {
            fun get(): List<String> = value

            companion object {
                init {
                    // Runs when the class is first initialized. If the native library cannot be
                    // loaded, UnsatisfiedLinkError is thrown at that point.
                    System.loadLibrary("aa867d")
                }

                @JvmStatic
                external fun mixState(state: Any?, mixed: Int, key: Char)
            }
        }

        class BooleanValue(val value: Boolean) : Success(value)

        class IntValue(val value: Int) : Success(value)

        class LongValue(val value: Long) : Success(value)

        class FloatValue(val value: Float) : Success(value)

        class DoubleValue(val value: Double) : Success(value) {
            companion object {
                init {
                    System.loadLibrary("aa867d")
                }

                @JvmStatic
                external fun transformByte(value: Byte): Byte
            }
        }
    }

    class Failure(val reason: Reason) : DeviceParameterResult() {

        /**
         * Codes of the EMV 3-D Secure SDK device information specification.
         */
        enum class Reason(val code: String) {
            RESTRICTED("RE01"),
            UNSUPPORTED_OR_DEPRECATED("RE02"),
            MISSING_PERMISSION("RE03"),
            NULL_OR_BLANK("RE04")
        }
    }
}
