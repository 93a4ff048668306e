/*
 * Tells whether the device supports the 6 GHz Wi-Fi band, or gives null when no WifiManager is
 * available. isSupported decodes the system service name with the companion decode, accepts only a
 * WifiManager, and reads is6GHzBandSupported. decode builds each char in two passes. The first
 * mixes an entry of keyChars with the position, decryptKey and seedChar through
 * GetInstallerPackageName.Companion.n, and the second truncates the results to chars.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.wifi

import android.app.Application
import android.net.wifi.WifiManager
import android.view.View
import android.view.ViewConfiguration

import atd.decoder.LongDecoderState

import com.adyen.threeds2.internal.api.challenge.input.CancelledChallengeInput
import com.adyen.threeds2.internal.api.challenge.input.NoEntryChallengeInput
import com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager.GetInstallerPackageName

internal class SixGhzBandWifiFeatureSupport(private val application: Application) :
    WifiFeatureSupport {

    override fun isSupported(): Boolean? {
			// The long-press timeout shifted right by 16 is 0 for any timeout under 65536 ms,
			// which gives a length of 4; MeasureSpec.getSize(0) is 0, so decoding starts at offset
			// 0.
			val systemService = application.getSystemService(
				decode(
					(23505 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
					4 - (ViewConfiguration.getLongPressTimeout() shr 16),
					View.MeasureSpec.getSize(0)
				).intern()
			)
			val wifiManager: WifiManager?
			if (systemService is WifiManager) {
				val matchedCounter = stateValue + 35
				stateFlag = matchedCounter % 128
				matchedCounter % 2
				wifiManager = systemService
			} else {
				wifiManager = null
			}
			// A null WifiManager makes the result null rather than false, so callers can tell an
			// unknown answer from an unsupported band.
			if (wifiManager != null) {
				val supportCounter = stateFlag + 25
				stateValue = supportCounter % 128
				if (supportCounter % 2 != 0) {
					wifiManager.is6GHzBandSupported
					throw NullPointerException()
				}
				return wifiManager.is6GHzBandSupported
			}
			return null
		}

	companion object {
		private var decryptKey = 143794421963679820L
		private var stateFlag = 1

		private var stateValue = 0
		private var keyChars = CharArray(0)

		// Decodes an obfuscated string from the key table, starting at the given offset.
		private fun decode(seedChar: Char, length: Int, offset: Int): String {
			val state = LongDecoderState()
			val mixed = LongArray(length)
			state.index = 0
			val entryCounter = stateCounter + 79
			stateIndex = entryCounter % 128
			entryCounter % 2
			// Each output position takes its key char from keyChars at a position derived from
			// offset and state.index, chosen by the counter parity; the loop relies on
			// CancelledChallengeInput.advance to move state.index forward.
			while (state.index < length) {
				val branchCounter = stateIndex + 109
				stateCounter = branchCounter % 128
				if (branchCounter % 2 == 0) {
					mixed[state.index] = GetInstallerPackageName.Companion.n(
						NoEntryChallengeInput.k(keyChars[offset / state.index].code),
						state.index.toLong(), decryptKey, seedChar.code)
				} else {
					mixed[state.index] = GetInstallerPackageName.Companion.n(
						NoEntryChallengeInput.k(keyChars[state.index + offset].code),
						state.index.toLong(), decryptKey, seedChar.code)
				}
				CancelledChallengeInput.advance(state, state)
			}
			val result = CharArray(length)
			state.index = 0
			// Only the low 16 bits of each mixed Long survive the conversion to Char.
			while (state.index < length) {
				result[state.index] = mixed[state.index].toInt().toChar()
				CancelledChallengeInput.advance(state, state)
			}
			return String(result)
		}
		private var stateIndex = 0
		private var stateCounter = 1
	}
}
