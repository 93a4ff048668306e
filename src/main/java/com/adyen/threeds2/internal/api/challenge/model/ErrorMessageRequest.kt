/*
 * Builds the JSON body of an ERROR-type message request and wipes its sensitive fields afterwards.
 * The constructor hands the message version and optional requestor app URL to MessageRequest as
 * DestroyableString values. serialize() adds the error code, component, description, message type
 * and detail to the parent's JSON. The component and message-type texts come from decodeString,
 * using keys derived from the process ID and the AudioTrack maximum volume. The companion counters
 * are shared by every instance and are updated by each method, so call order changes later
 * results.
 */
package com.adyen.threeds2.internal.api.challenge.model

import android.media.AudioTrack
import android.os.Process

import decoding.cipher.DecoderState

import com.adyen.threeds2.internal.api.challenge.model.type.ErrorType
import com.adyen.threeds2.internal.api.challenge.model.type.MessageType
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.SimCarrierIdName
import com.adyen.threeds2.internal.result.MessageField
import com.adyen.threeds2.internal.result.models.TransactionIdentifiers
import com.adyen.threeds2.internal.util.DestroyableString

import org.json.JSONObject

class ErrorMessageRequest(
    private var errorType: ErrorType?,
    transactionIdentifiers: TransactionIdentifiers,
    private val errorDetail: DestroyableString,
    messageVersion: String,
    threeDSRequestorAppURL: String? = null
) : MessageRequest(
    MessageType.ERROR,
    transactionIdentifiers,
    DestroyableString(messageVersion),
    threeDSRequestorAppURL?.let { DestroyableString(it) }
) {

    // The answer depends only on the shared counter: with cinemaProjection at 0 the sum is 65,
    // which is odd, so this returns false and sets cinemaCaption to 65.
    override fun requiresEncryption(): Boolean {
        val cinemaValue = cinemaProjection + 65
        cinemaCaption = cinemaValue % 128
        return cinemaValue % 2 == 0
    }

    override fun serialize(): JSONObject {
        val jsonObject = super.serialize()
        jsonObject.put(
            MessageField.ERROR_CODE.identifier,
            this.errorType?.also {
                val cinemaValue = cinemaProjection + 75
                cinemaCaption = cinemaValue % 128
            }?.errorCode
        )

        // Any process ID below 4194304 shifts to 0, giving key 61703.
        val componentKey = 61703 - (Process.myPid() shr 22)
        val componentResult = arrayOfNulls<Any>(1)
        decodeString("\uee70", componentKey, componentResult)
        jsonObject.put(MessageField.ERROR_COMPONENT.identifier, (componentResult[0] as String).intern())

        var errorDescription: String? = null
        val currentType = this.errorType
        // The description stays null when errorType has been cleared or was never set.
        if (currentType != null) {
            val cinemaValue = cinemaCaption + 41
            cinemaProjection = cinemaValue % 128
            if (cinemaValue % 2 != 0) {
                currentType.errorDescription
                throw NullPointerException()
            }
            errorDescription = currentType.errorDescription
            val cinemaValue2 = cinemaCaption + 69
            cinemaProjection = cinemaValue2 % 128
        }
        jsonObject.put(MessageField.ERROR_DESCRIPTION.identifier, errorDescription)

        val maxVolume = AudioTrack.getMaxVolume()
        // This is the sign of the maximum volume, so a positive volume gives key 50497.
        val volumeSign = if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1
        val messageTypeKey = 50498 - volumeSign
        val messageTypeResult = arrayOfNulls<Any>(1)
        decodeString("\uee70\u2b20\u64d4\ua183", messageTypeKey, messageTypeResult)
        jsonObject.put(MessageField.ERROR_MESSAGE_TYPE.identifier, (messageTypeResult[0] as String).intern())

        jsonObject.put(
            MessageField.ERROR_DETAIL.identifier,
            errorDetail.value
        )
        return jsonObject
    }

    // Counters are updated on both sides of the wipe, and errorType is nulled so that a later
    // serialize writes null code and description.
    override fun clear() {
        cinemaCaption = (cinemaProjection + 99) % 128

        super.clear()
        errorType = null
        errorDetail.destroy()

        cinemaProjection =
            (cinemaCaption + 39) % 128
    }

    companion object {
        private var cinemaProjection = 0
        private var cinemaCaption = 1
        private var decodeStep = 0
        private var decodeTurn = 1
        private var keySeed = 4517335380046838712L

        // Decodes an encoded string literal with the given key and stores the text in result[0].
        private fun decodeString(encoded: String?, key: Int, result: Array<Any?>) {
            var source: Any? = encoded
            if (encoded != null) {
                val step = decodeStep + 11
                decodeTurn = step % 128
                source = encoded.toCharArray()
            }
            val chars = source as CharArray
            val state = DecoderState()
            state.key = key
            val length = chars.size
            val scrambled = LongArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val step = decodeTurn + 33
                decodeStep = step % 128
                // The counter's parity picks which of two keySeed combinations is used as the mask
                // for this character.
                if (step % 2 != 0) {
                    scrambled[state.index] = SimCarrierIdName.d(chars[state.index].code, state, state) xor
                            (keySeed - 8449343172051604875L)
                } else {
                    val position = state.index
                    val mixed = SimCarrierIdName.d(chars[state.index].code, state, state)
                    scrambled[position] = 0x754218d93382158bL xor keySeed xor mixed
                }
                // The loop ends only once advance has moved state.index up to the array size.
                ChallengeMessageRequest.advance(state, state)
            }
            val decoded = CharArray(length)
            state.index = 0
            var step = decodeTurn + 69
            while (true) {
                decodeStep = step % 128
                if (state.index >= chars.size) {
                    break
                }
                // toInt().toChar() drops the upper bits, so only the low 16 bits of each scrambled
                // value survive.
                decoded[state.index] = scrambled[state.index].toInt().toChar()
                ChallengeMessageRequest.advance(state, state)
                step = decodeTurn + 21
            }
            result[0] = String(decoded)
        }
    }
}
