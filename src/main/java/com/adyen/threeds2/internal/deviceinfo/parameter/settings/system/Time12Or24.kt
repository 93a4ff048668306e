/*
 * Looks up one setting through the injected Settings, using a key that is rebuilt at runtime, and
 * returns the value as a string result only when it equals one of two accepted strings, which are
 * also rebuilt at runtime; otherwise it returns a NULL_OR_BLANK failure. decodeString produces
 * every one of these strings from seed, key and encoded char arrays. It uses a per-character
 * keystream from CipherState, CipherIndex, mixState and mixChar, and then XORs each char with
 * values taken from keyInt, keyLong and hintChar. The companion's init must call initKeys before
 * the first decodeString call. The counter fields are shared static state, kept modulo 128, that
 * each method reads and rewrites.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.settings.system

import android.app.Application
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import atd.cipher.CipherIndex
import atd.cipher.CipherState
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.build.Supported32BitAbis
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SystemSettings
import com.adyen.threeds2.internal.jose.jwk.JsonWebKeyPair

/**
 * settings defaults to SystemSettings over the given application, and any other Settings can be
 * passed in its place.
 */
internal class Time12Or24(
    application: Application,
    private val settings: Settings = SystemSettings(application),
) : DeviceParameter() {

    override fun getDeviceParameterResult(): DeviceParameterResult {
            // The parity of counter picks how keyShift and seedMask are computed. For example,
            // with pendingIndex 0 the counter is 89, which is odd, so the else branch runs and
            // stateIndex becomes 89.
            val counter = pendingIndex + 89
            stateIndex = counter % 128
            val decoded = arrayOfNulls<Any>(1)
            val identifier = if (counter % 2 == 0) {
                decodeString(
                    "",
                    ViewConfiguration.getScrollBarSize() shl 8,
                    "",
                    "",
                    (ViewConfiguration.getKeyRepeatTimeout() shr 105).toChar(),
                    decoded
                )
                // Both branches decode a key and pass it to settings.get; they differ only in the
                // ViewConfiguration-derived arguments.
                settings.get((decoded[0] as String).intern())
            } else {
                decodeString(
                    "",
                    ViewConfiguration.getScrollBarSize() shr 8,
                    "",
                    "",
                    (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                    decoded
                )
                settings.get((decoded[0] as String).intern())
            }

            // A null from settings.get and a value that is not accepted both end in the same
            // NULL_OR_BLANK failure.
            return identifier
                ?.takeIf {
                    val matches = it.matchesKnownValue()
                    if (matches) {
                        // pendingIndex is advanced only when the value is accepted.
                        pendingIndex = (stateIndex + 111) % 128
                    }
                    matches
                }
                ?.let { DeviceParameterResult.Success.StringValue(it) }
                ?: DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
        }

    companion object {
        // Control-flow counters
        private var offsetCounter = 0
        private var stepCounter = 1
        private var pendingIndex = 0
        private var hintChar: Char = '\u0000'
        private var keyInt: Int = 0
        private var keyLong: Long = 0L
        private var stateIndex = 1

        @JvmField
        val IDENTIFIER: String

        init {
            stateIndex = 1
            // decodeString reads keyInt, keyLong and hintChar, which hold zero values until
            // initKeys assigns them, so this call must come first.
            initKeys()
            val indexOf = TextUtils.indexOf("", "", 0)
            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
            // The sign of the packed position is mapped to -1, 0 or 1 and then added to 22526 to
            // form the seed mask.
            val seedMask = ((if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1) + 22526).toChar()
            val decoded = arrayOfNulls<Any>(1)
            decodeString("", indexOf, "", "", seedMask, decoded)
            IDENTIFIER = (decoded[0] as String).intern()
            val result = pendingIndex + 93
            stateIndex = result % 128
            if (result % 2 == 0) {
                throw NullPointerException()
            }
        }

        // Accepts only the values listed by the decoded constants
        private fun String.matchesKnownValue(): Boolean {
            // The value is checked against two decoded candidates in turn, and the first match
            // returns true; stateIndex is updated on either match.
            val counter = stateIndex + 19
            pendingIndex = counter % 128
            val decoded = arrayOfNulls<Any>(1)
            if (counter % 2 != 0) {
                decodeString(
                    "",
                    ViewConfiguration.getKeyRepeatTimeout() - 43,
                    "",
                    "",
                    (64236 % (ViewConfiguration.getScrollDefaultDelay() / 107)).toChar(),
                    decoded
                )
            } else {
                decodeString(
                    "",
                    ViewConfiguration.getKeyRepeatTimeout() shr 16,
                    "",
                    "",
                    ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 64236).toChar(),
                    decoded
                )
            }
            // In Kotlin, == compares string contents, so the intern call does not affect the
            // result.
            if (this == (decoded[0] as String).intern()) {
                stateIndex = (pendingIndex + 59) % 128
                return true
            }
            // For an empty string, TextUtils.lastIndexOf returns -1, so keyShift here is 0, and
            // TextUtils.indexOf returns -1, so seedMask is 59014.
            decodeString(
                "",
                TextUtils.lastIndexOf("", '0', 0) + 1,
                "",
                "",
                (TextUtils.indexOf("", '0') + 59015).toChar(),
                decoded
            )
            if (this != (decoded[0] as String).intern()) {
                return false
            }
            stateIndex = (pendingIndex + 59) % 128
            return true
        }

        // Decodes an obfuscated string literal and stores it in result[0]
        private fun decodeString(
            seed: String?,
            keyShift: Int,
            encoded: String?,
            key: String?,
            seedMask: Char,
            result: Array<Any?>,
        ) {
            // Seed, key and encoded must all be non-null, because the !! checks below throw a
            // NullPointerException for a null argument.
            val keyChars = key?.toCharArray()
            val encodedChars: CharArray?
            if (encoded != null) {
                val counter = stepCounter + 7
                offsetCounter = counter % 128
                if (counter % 2 != 0) {
                    encoded.toCharArray()
                    throw NullPointerException()
                }
                encodedChars = encoded.toCharArray()
            } else {
                encodedChars = null
            }
            val seedChars = seed?.toCharArray()
            val state = CipherState()
            // The seed and key are copied so that the caller's strings stay unchanged while
            // stateChars and workKey are mutated.
            val seedLength = seedChars!!.size
            val stateChars = CharArray(seedLength)
            val keyLength = keyChars!!.size
            val workKey = CharArray(keyLength)
            System.arraycopy(seedChars, 0, stateChars, 0, seedLength)
            System.arraycopy(keyChars, 0, workKey, 0, keyLength)
            // This step needs a seed with at least one char and a key with at least three chars;
            // reading stateChars[state.index % 4] in the loop also needs at least four seed chars.
            stateChars[0] = (stateChars[0].code xor seedMask.code).toChar()
            workKey[2] = (workKey[2].code + keyShift.toChar().code).toChar()
            val length = encodedChars!!.size
            val output = CharArray(length)
            state.index = 0
            // Each pass derives keyIndex and targetIndex from state, updates state.output, and
            // writes the results back into workKey and stateChars, so each output char depends on
            // every earlier one.
            while (state.index < length) {
                val loopCounter = stepCounter + 61
                offsetCounter = loopCounter % 128
                val keyIndex = CipherIndex.keyIndex(state)
                val targetIndex = Supported32BitAbis.Companion.targetIndex(state)
                DeviceParameterResult.Success.StringsListValue.mixState(
                    state,
                    stateChars[state.index % 4].code * 32718,
                    workKey[keyIndex]
                )
                workKey[targetIndex] = JsonWebKeyPair.mixChar(stateChars[targetIndex].code * 32718, workKey[keyIndex])
                stateChars[targetIndex] = state.output
                val position = state.index
                val encodedChar = encodedChars[state.index]
                // The state char is XORed with the encoded char and then with three key-derived
                // terms; the final toInt().toChar() keeps only the low 16 bits.
                output[position] = ((stateChars[targetIndex].code xor encodedChar.code).toLong() xor
                    (keyLong xor 0x750c986c2764263dL) xor
                    (keyInt.toLong() xor 0x750c986c2764263dL).toInt().toLong() xor
                    (hintChar.code.toLong() xor 0x750c986c2764263dL).toInt().toChar().code.toLong()).toInt().toChar()
                state.index++
            }
            // The result is returned through result[0], and every caller casts it to String.
            result[0] = String(output)
        }

        /**
         * These fixed values are assigned only here, and init is the only caller.
         */
        private fun initKeys() {
            keyInt = 660874813
            hintChar = '\u263d'
            keyLong = 943238821641033237L
        }
    }
}
