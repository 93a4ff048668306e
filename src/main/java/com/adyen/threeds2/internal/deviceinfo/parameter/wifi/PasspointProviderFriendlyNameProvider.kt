/*
 * Looks up the Wi-Fi manager and returns the Passpoint provider friendly name of the current
 * connection, or null. get decodes the system service name with the companion decode and accepts
 * the service only when it is a WifiManager. A missing service, a null connectionInfo or a null
 * friendly name all give null. decode first rebuilds charTable by mapping each entry through
 * Is6GhzBandSupported.Companion.mapChar. It then reads one of three inputs, chosen by useBytes and
 * useChars.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.wifi

import android.app.Application
import android.net.wifi.WifiManager
import android.widget.ExpandableListView

import atd.decoder.TableDecoderState

import com.adyen.threeds2.internal.api.Request
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.VibrateOn

internal class PasspointProviderFriendlyNameProvider(private val application: Application) :
    PasspointProvider {

    override fun get(): String? {
        // A packed position of 0 has type 0, so the offset is 127; codes and encodedChars are null
        // because useBytes is true and only the byte input is read.
        val systemService = application.getSystemService(
            decode(null, 127 - ExpandableListView.getPackedPositionType(0L), null, "").intern()
        )
        val wifiManager =
            if (systemService is WifiManager) {
                val matchedCounter = stateValue + 111
                stateFlag = matchedCounter % 128
                matchedCounter % 2
                systemService
            } else {
                val unmatchedCounter = stateValue + 95
                stateFlag = unmatchedCounter % 128
                unmatchedCounter % 2
                null
            } ?: return null

        // connectionInfo can be null, and the safe call then returns null instead of throwing; the
        // shown caller only reaches this after its API 29 check.
        return wifiManager.connectionInfo?.passpointProviderFriendlyName
    }

	companion object {
		private var stateValue = 0
		private var stateFlag = 1
		private var charTable: CharArray? = charArrayOf()
		private var tableShiftKey = -386062305
		private var useBytes = true
		private var useChars = true
		private var stateCounter = 1
		private var stateIndex = 0

		// Decodes an obfuscated string through the substitution table, reading the input backwards.
		private fun decode(codes: IntArray?, offset: Int, encodedChars: String?, encodedBytes: String?): String {
			// ISO-8859-1 turns each char in the range 0 to 255 into exactly one byte, so the byte
			// count matches the string length.
			val bytes = encodedBytes?.toByteArray(Charsets.ISO_8859_1)
			val chars = encodedChars?.toCharArray()
			val state = TableDecoderState()
			// A null charTable skips the remapping, and the table lookups below would then fail on
			// table!!.
			var table = charTable
			if (table != null) {
				val length = table.size
				val transformed = CharArray(length)
				val beforeLoop = stateIndex + 93
				stateCounter = beforeLoop % 128
				beforeLoop % 2
				var position = 0
				while (position < length) {
					val loopCounter = stateIndex + 105
					stateCounter = loopCounter % 128
					loopCounter % 2
					transformed[position] = Is6GhzBandSupported.Companion.mapChar(table[position])
					position++
					val stepCounter = stateCounter + 53
					stateIndex = stepCounter % 128
					stepCounter % 2
				}
				table = transformed
			}
			// The same shift is subtracted from every char taken from the table, on all three
			// input paths.
			val shift = Request.v(tableShiftKey)
			// Input is read from last to first, so the output comes out reversed; Kotlin bytes are
			// signed, so with offset 127 a byte of -5 selects table[122].
			if (useBytes) {
				state.count = bytes!!.size
				val result = CharArray(state.count)
				state.index = 0
				while (state.index < state.count) {
					result[state.index] = (table!![bytes[state.count - 1 - state.index] + offset].code - shift).toChar()
					// The loop relies on VibrateOn.Companion.u to advance state.index.
					VibrateOn.Companion.u(state, state)
				}
				return String(result)
			}
			// The char path subtracts offset from each char code instead of adding it as the byte
			// path does.
			if (useChars) {
				state.count = chars!!.size
				val result = CharArray(state.count)
				state.index = 0
				while (state.index < state.count) {
					val loopCounter = stateCounter + 93
					stateIndex = loopCounter % 128
					loopCounter % 2
					result[state.index] = (table!![chars[state.count - 1 - state.index].code - offset].code - shift).toChar()
					VibrateOn.Companion.u(state, state)
				}
				return String(result)
			}
			// On the int-array path, state.index is advanced directly instead of through
			// VibrateOn.Companion.u.
			state.count = codes!!.size
			val result = CharArray(state.count)
			state.index = 0
			while (state.index < state.count) {
				result[state.index] = (table!![codes[state.count - 1 - state.index] - offset].code - shift).toChar()
				state.index++
			}
			return String(result)
		}
	}
}
