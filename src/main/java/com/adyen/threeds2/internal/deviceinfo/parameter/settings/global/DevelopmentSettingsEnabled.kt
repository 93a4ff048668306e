/*
 * Reports whether a global device setting is on, as a boolean device parameter.
 * getDeviceParameterResult decodes a setting name with the companion's decodeString and looks it
 * up through the injected Settings. It then parses the text with toBooleanOrNull, and returns a
 * NULL_OR_BLANK failure when the lookup or the parse gives null. The companion init calls initKeys
 * before its own decodeString call, because the decoder XORs every output char with keyLong,
 * keyInt and keyChar, which are zero until then. IDENTIFIER comes from the same decoder once, when
 * the class loads.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.settings.global

import android.app.Application
import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.widget.ExpandableListView
import atd.decoding.KeyStreamSlots
import atd.decoding.KeyStreamState
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.build.Supported32BitAbis
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.GlobalSettings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.toBooleanOrNull
import com.adyen.threeds2.internal.jose.jwk.JsonWebKeyPair

/**
 * settings defaults to a GlobalSettings built from the Application, but any Settings whose get
 * returns the stored text or null can be passed instead.
 */
class DevelopmentSettingsEnabled(
    application: Application,
    private val settings: Settings = GlobalSettings(application)
) : DeviceParameter() {

    /**
     * Returns Success.BooleanValue only when the setting exists and parses. An absent value and an
     * unparseable value both end in the same NULL_OR_BLANK failure, so callers cannot tell them
     * apart.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult {
        val entry = stateCounterB + 61
        stateCounterA = entry % 128
        val out = arrayOfNulls<Any>(1)
        // getThreadPriority(0) returns a priority between -20 and 19, so adding 20 gives 0 to 39,
        // and shr 6 turns that into an offset of 0; Color.rgb(0, 0, 0) is a constant, so the mask
        // char is fixed.
        decodeString(
            "", (Process.getThreadPriority(0) + 20) shr 6, "", "",
            (Color.rgb(0, 0, 0) + 16837135).toChar(), out
        )
        // intern() returns the pooled instance of the decoded name, so every call looks up the
        // same String object.
        val value = settings.get((out[0] as String).intern())
        if (value != null) {
            val branch = stateCounterB + 61
            stateCounterA = branch % 128
            // A value that toBooleanOrNull does not accept leaves parsed null and falls through to
            // the failure below.
            val parsed = value.toBooleanOrNull()
            if (branch % 2 != 0) {
                val trap = 2 / 0
            }
            if (parsed != null) {
                val exit = stateCounterA + 9
                stateCounterB = exit % 128
                return DeviceParameterResult.Success.BooleanValue(parsed)
            }
        }
        return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

    companion object {
        // Opaque state counters used only by the protection layer.
        private var decodeCounterA = 0
        private var decodeCounterB = 1
        private var stateCounterA = 0
        private var stateCounterB = 0

        /**
         * Key material read by decodeString; all three stay zero until initKeys assigns them.
         */
        private var keyLong = 0L
        private var keyChar = '\u0000'
        private var keyInt = 0

        @JvmField
        val IDENTIFIER: String

        init {
            stateCounterB = 1
            initKeys()
            // The platform's max volume is folded into a sign (1, 0 or -1) and added to 25517 to
            // form the mask char; getPackedPositionGroup(0L) supplies the offset.
            val maxVolume = AudioTrack.getMaxVolume()
            val out = arrayOfNulls<Any>(1)
            decodeString(
                "", ExpandableListView.getPackedPositionGroup(0L), "", "",
                ((if (maxVolume > 0f) 1 else if (maxVolume == 0f) 0 else -1) + 25517).toChar(), out
            )
            IDENTIFIER = (out[0] as String).intern()
            val check = stateCounterA + 113
            stateCounterB = check % 128
            if (check % 2 == 0) {
                throw NullPointerException()
            }
        }

        // Decodes an obfuscated string into out[0].
        private fun decodeString(seed: String?, offset: Int, data: String?, key: String?, mask: Char, out: Array<Any?>) {
            val start = decodeCounterA + 63
            decodeCounterB = start % 128
            val keyChars: CharArray?
            if (key != null) {
                keyChars = key.toCharArray()
                val step = decodeCounterA + 39
                decodeCounterB = step % 128
            } else {
                keyChars = null
            }
            val dataChars = data?.toCharArray()
            val seedChars: CharArray?
            if (seed != null) {
                seedChars = seed.toCharArray()
                val step = decodeCounterB + 65
                decodeCounterA = step % 128
            } else {
                seedChars = null
            }
            // The decoder works on copies: seedCopy has its first char XORed with mask, and
            // keyCopy has its third char raised by offset, so key needs at least three chars. Each
            // step picks source and target slots from state, mixes them, and stores state.value
            // into seedCopy[target].
            val state = KeyStreamState()
            // The !! operators make seed, key and data required; a null for any of them throws
            // NullPointerException.
            val seedLength = seedChars!!.size
            val seedCopy = CharArray(seedLength)
            val keyLength = keyChars!!.size
            val keyCopy = CharArray(keyLength)
            System.arraycopy(seedChars, 0, seedCopy, 0, seedLength)
            System.arraycopy(keyChars, 0, keyCopy, 0, keyLength)
            seedCopy[0] = (seedCopy[0].code xor mask.code).toChar()
            keyCopy[2] = (keyCopy[2].code + offset.toChar().code).toChar()
            val dataLength = dataChars!!.size
            val decoded = CharArray(dataLength)
            state.index = 0
            while (state.index < dataLength) {
                val source = KeyStreamSlots.sourceSlot(state)
                val target = Supported32BitAbis.targetIndex(state)
                DeviceParameterResult.Success.StringsListValue.mixState(
                    state, seedCopy[state.index % 4].code * 32718, keyCopy[source]
                )
                keyCopy[target] = JsonWebKeyPair.mixChar(seedCopy[target].code * 32718, keyCopy[source])
                seedCopy[target] = state.value
                val index = state.index
                val ch = dataChars[state.index]
                // Each output char is seedCopy[target] XOR the input char, XORed with three terms
                // built from the key fields. The key fields are constant once initKeys has run, so
                // the same inputs always decode to the same text.
                decoded[index] = ((seedCopy[target].code xor ch.code).toLong()
                        xor (keyLong xor 0x750c986c2764263dL)
                        xor (keyInt.toLong() xor 0x750c986c2764263dL).toInt().toLong()
                        xor (keyChar.code.toLong() xor 0x750c986c2764263dL).toInt().toChar().code.toLong()).toInt().toChar()
                state.index++
            }
            out[0] = String(decoded)
        }

        /**
         * Assigns the constants that decodeString XORs into every char; calling it again rewrites
         * the same values.
         */
        internal fun initKeys() {
            keyInt = 660874813
            keyChar = '\u263d'
            keyLong = 4444447548559245083L
        }
    }
}
