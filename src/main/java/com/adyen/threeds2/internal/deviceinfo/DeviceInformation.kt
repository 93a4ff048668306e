/*
 * Collects device parameter results and warnings into one JSON object that is built once at
 * construction and handed out until destroy() is called. The constructor sorts parameters into
 * collected values and unavailable reason codes through buildParameterJson. It then adds the data
 * version and, when there are any, the warning ids, each under a key produced at run time by
 * decodeString. getDeviceData returns that object only for the data version the instance was built
 * with, and reports IllegalState once destroy() has cleared it. Shared companion counters change
 * on most calls, and their parity decides whether some branches throw.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.graphics.Color
import android.graphics.ImageFormat
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration

import cipher.runtime.CipherState

import com.adyen.threeds2.Warning
import com.adyen.threeds2.internal.api.challenge.model.ChallengeMessageRequest
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.SimCarrierIdName
import com.adyen.threeds2.internal.util.destroy

import org.json.JSONArray
import org.json.JSONObject

internal class DeviceInformation(
    warnings: List<Warning>,
    parameters: Map<String, DeviceParameterResult>,
    private val supportedDataVersion: DataVersion
) {

    /**
     * Built once from the parameter map; the version entry is always added, so the object is never
     * empty even when no parameter was collected.
     */
    private var encodedDeviceData: JSONObject? = buildParameterJson(parameters).apply {
        // decodeString writes its result into element 0 of this one-slot array, which is then cast
        // to String and interned.
        val versionKey = arrayOfNulls<Any>(1)
        decodeString("\u32b6\u200b", 4782 - ImageFormat.getBitsPerPixel(0), versionKey)
        put((versionKey[0] as String).intern(), supportedDataVersion.version)

        val warningsJson = warningsToJson(warnings)
        // An empty warnings list adds no entry at all rather than an empty array.
        if (warningsJson.length() > 0) {
            // complexToFloat(0) is 0.0f, so sign is 0 and the seed passed below is 39119.
            val complexToFloat = TypedValue.complexToFloat(0)
            val sign = if (complexToFloat < 0.0f) -1 else if (complexToFloat == 0.0f) 0 else 1
            val warningsKey = arrayOfNulls<Any>(1)
            decodeString("\u32a1\uaa6a", 39119 - sign, warningsKey)
            put((warningsKey[0] as String).intern(), warningsJson)
        }

        // Empties the caller's map once its values are in the JSON, so the map no longer holds the
        // collected device data.
        if (parameters is MutableMap<*, *>) {
            parameters.clear()
        }
    }

    /**
     * Returns the stored JSON only for the data version fixed at construction; a mismatch gives
     * UnsupportedDataVersion, and after destroy() a matching call gives IllegalState.
     */
    fun getDeviceData(supportedDataVersion: DataVersion): DeviceDataResult {
        if (supportedDataVersion != this.supportedDataVersion) {
            val counter = controlFlowCounter + 101
            controlFlowState = counter % 128
            // Whether this path throws instead of returning depends on the parity of the shared
            // counters, which earlier calls on any instance have changed.
            if (counter % 2 != 0) {
                throw NullPointerException()
            }
            val result: DeviceDataResult = DeviceDataResult.UnsupportedDataVersion
            val nextCounter = controlFlowState + 33
            controlFlowCounter = nextCounter % 128
            if (nextCounter % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return result
        }
        val deviceData: JSONObject? = encodedDeviceData
        if (deviceData != null) {
            return DeviceDataResult.Success(deviceData)
        }
        val result: DeviceDataResult = DeviceDataResult.IllegalState
        val counter = controlFlowCounter + 43
        controlFlowState = counter % 128
        return result
    }

    /**
     * Clears the stored JSON so later getDeviceData calls report IllegalState; a non-null object
     * is first passed to the destroy extension from the util package, and a second call finds null
     * and only clears again.
     */
    fun destroy() {
        val counter = controlFlowState + 117
        var nextCounter = counter % 128
        controlFlowCounter = nextCounter
        val deviceData = this.encodedDeviceData
        // This throw comes before the field is cleared, so on this path the data stays stored.
        if (counter % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        if (deviceData == null) {
            nextCounter += 27
            controlFlowState = nextCounter % 128
            this.encodedDeviceData = null
            return
        }
        nextCounter += 93
        controlFlowState = nextCounter % 128
        deviceData.destroy()
        if (nextCounter % 2 != 0) {
            throw NullPointerException()
        }
        this.encodedDeviceData = null
    }

    companion object {

        // Counters that drive the opaque branch checks
        private var decodeFlowState = 0
        private var decodeFlowCounter = 1
        private var controlFlowState = 0
        private var decodeKey = 0L
        private var controlFlowCounter = 1

        /**
         * Runs once at class load, before any instance is built, so decodeKey is set before the
         * constructor's first decodeString call. With controlFlowState at 0, counter is 125, which
         * is odd, so nothing is thrown and controlFlowCounter becomes 125.
         */
        init {
            initDecodeKey()
            Color.rgb(0, 0, 0)
            ViewConfiguration.getJumpTapTimeout()
            ViewConfiguration.getWindowTouchSlop()
            Color.rgb(0, 0, 0)
            val counter = controlFlowState + 125
            controlFlowCounter = counter % 128
            if (counter % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
        }

        /**
         * Failure entries store their reason code, StringsListValue entries become JSON arrays,
         * and other Success entries store their toString text; any other result type is skipped.
         * Each group is added under its own decoded key only when non-empty, so an empty map
         * yields an empty object.
         */
        private fun buildParameterJson(parameters: Map<String, DeviceParameterResult>): JSONObject {

            val unavailableParamObject = JSONObject()
            val deviceParamObject = JSONObject()

            for ((key, parameterResult) in parameters) {
                if (parameterResult is DeviceParameterResult.Failure) {
                    unavailableParamObject.put(key, parameterResult.reason.code)
                } else if (parameterResult is DeviceParameterResult.Success.StringsListValue) {
                    deviceParamObject.put(key, JSONArray(parameterResult.get()))
                } else if (parameterResult is DeviceParameterResult.Success) {
                    deviceParamObject.put(key, parameterResult.toString())
                }
            }

            val parmObject = JSONObject()

            if (deviceParamObject.length() != 0) {
                val deviceKey = arrayOfNulls<Any>(1)
                decodeString("\u32b6\udfcf", 60792 - KeyEvent.getModifierMetaStateMask().toByte(), deviceKey)
                parmObject.put((deviceKey[0] as String).intern(), deviceParamObject)
            }

            if (unavailableParamObject.length() != 0) {
                val counter = controlFlowState + 37
                controlFlowCounter = counter % 128
                // TextUtils.indexOf on an empty string finds nothing and returns -1, so the seed
                // is 0 when the counter is even and 48767 when it is odd.
                val seed = if (counter % 2 == 0) {
                    48768 % TextUtils.indexOf("", '2')
                } else {
                    TextUtils.indexOf("", '0') + 48768
                }
                val unavailableKey = arrayOfNulls<Any>(1)
                decodeString("\u32b6\u8cdd\u4e42\u09ce", seed, unavailableKey)
                parmObject.put((unavailableKey[0] as String).intern(), unavailableParamObject)
                val nextCounter = controlFlowCounter + 97
                controlFlowState = nextCounter % 128
            }

            return parmObject
        }

        // Decodes an encoded string constant and stores the result in out[0]
        private fun decodeString(encoded: String, seed: Int, out: Array<Any?>) {
            // Works in two passes: the first maps each character code through
            // SimCarrierIdName.Companion.d and mixes it with decodeKey, and the second turns each
            // long back into a char.
            val chars = encoded.toCharArray()
            val state = CipherState()
            state.seed = seed
            val length = chars.size
            val decoded = LongArray(length)
            state.index = 0
            // Within this method state.index is changed only by ChallengeMessageRequest.advance,
            // so both loops rely on that call to move forward and end.
            while (state.index < chars.size) {
                val counter = decodeFlowCounter + 49
                decodeFlowState = counter % 128
                // The counter's parity only picks which of two xor expressions is applied to this
                // character.
                if (counter % 2 != 0) {
                    decoded[state.index] = SimCarrierIdName.Companion.d(chars[state.index].code, state, state) xor
                        (decodeKey - 8449343172051604875L)
                } else {
                    val index = state.index
                    val value = SimCarrierIdName.Companion.d(chars[state.index].code, state, state)
                    decoded[index] = 0x754218d93382158bL xor decodeKey xor value
                }
                ChallengeMessageRequest.advance(state, state)
                val nextCounter = decodeFlowState + 81
                decodeFlowCounter = nextCounter % 128
            }
            val result = CharArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val counter = decodeFlowState + 35
                decodeFlowCounter = counter % 128
                // toInt().toChar() keeps only the low 16 bits of each decoded long.
                result[state.index] = decoded[state.index].toInt().toChar()
                ChallengeMessageRequest.advance(state, state)
            }
            out[0] = String(result)
        }

        /**
         * Puts each warning's id in list order; duplicates are kept, and an empty list gives an
         * empty array.
         */
        private fun warningsToJson(warnings: List<Warning>): JSONArray {
            val jsonArray = JSONArray()
            val counter = controlFlowCounter + 115
            controlFlowState = counter % 128
            for (value in warnings) {
                val loopCounter = controlFlowCounter + 81
                controlFlowState = loopCounter % 128
                jsonArray.put(value.id)
            }
            return jsonArray
        }

        /**
         * decodeString's output depends on decodeKey, so this must run before it; the companion
         * init calls it first.
         */
        private fun initDecodeKey() {
            decodeKey = 1811578038734235513L
        }
    }

}
