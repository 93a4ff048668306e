/*
 * Base class for Wi-Fi device parameters that gives subclasses a WifiManager lookup and a Wi-Fi
 * state permission check, both using names decoded by the companion decode. The permission check
 * goes through the injected PermissionChecker, and PasspointProviderFriendlyName calls it before
 * reading Wi-Fi data. decode works in three stages. An odd trailing char is shifted by the key
 * alone, and the remaining chars are handled in pairs against a row-major table derived from
 * charTable and keyChar. Finally every output char is XORed with one fixed mask.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.wifi

import android.app.Application
import android.graphics.Color
import android.graphics.PointF
import android.net.wifi.WifiManager
import android.view.KeyEvent
import android.view.View

import atd.decoder.CharTransform
import atd.decoder.PairDecoderState

import com.adyen.threeds2.internal.deviceinfo.parameter.DefaultPermissionChecker
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.PermissionChecker
import com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager.GetInstallerPackageName

internal abstract class WifiDeviceParameter constructor(
	private val application: Application,
	private val permissionChecker: PermissionChecker = DefaultPermissionChecker(application)
) : DeviceParameter() {

	/**
	 * The getter repeats the service lookup on every access and caches nothing.
	 */
	val wifiManager: WifiManager?
		get() {
			// PointF.length(0, 0) is 0, so the sign term is 0 and key is 23; makeMeasureSpec(0, 0)
			// is 0, so size is 4.
			val length = PointF.length(0.0f, 0.0f)
			val key = (23 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)).toByte()
			val size = View.MeasureSpec.makeMeasureSpec(0, 0) + 4
			val systemService = application.getSystemService(decode(key, "", size).intern())
			if (systemService is WifiManager) {
				val matchedCounter = stateFlag + 105
				stateValue = matchedCounter % 128
				matchedCounter % 2
				return systemService
			}
			val unmatchedCounter = stateFlag + 49
			stateValue = unmatchedCounter % 128
			if (unmatchedCounter % 2 != 0) {
				throw ArithmeticException("/ by zero")
			}
			return null
		}

	protected fun isWifiStatePermissionGranted(): Boolean {
		val entryCounter = stateFlag + 7
		stateValue = entryCounter % 128
		entryCounter % 2
		// Color.red(0) is 0, so key is 87.
		val key = (Color.red(0) + 87).toByte()
		val size = KeyEvent.keyCodeFromString("") + 36
		// The permission name is decoded again on every call, and the result comes straight from
		// the injected checker.
		val checkPermission = permissionChecker.checkPermission(decode(key, "", size).intern())
		stateFlag = (stateValue + 41) % 128
		stateFlag % 2
		return checkPermission
	}

	companion object {
		private var stateValue = 0
		private var stateFlag = 1
		private var keyChar = '\uDA0F'
		private var charTable: CharArray? = charArrayOf()
		private var stateIndex = 0
		private var stateCounter = 1

		// Decodes an obfuscated string with a pairwise table substitution followed by a fixed XOR.
		private fun decode(key: Byte, encoded: String?, length: Int): String {
			val chars = if (encoded != null) {
				val entryCounter = stateIndex + 25
				stateCounter = entryCounter % 128
				if (entryCounter % 2 == 0) {
					encoded.toCharArray()
					throw ArithmeticException("/ by zero")
				}
				encoded.toCharArray()
			} else {
				null
			}
			val state = PairDecoderState()
			val table = charTable
			val decodedTable: CharArray?
			if (table != null) {
				decodedTable = CharArray(table.size)
				for (position in 0 until table.size) {
					decodedTable[position] = CharTransform.transform(table[position])
				}
			} else {
				decodedTable = table
			}
			// The transformed keyChar serves as the row width of decodedTable: a cell at row r and
			// column c is at r * width + c.
			val tableWidth = CharTransform.transform(keyChar)
			val result = CharArray(length)
			val pairLength: Int
			// For an odd length the last char is handled alone as its code minus key; a length of
			// 5 gives pairLength 4, and result[4] = chars[4] - key.
			if (length % 2 != 0) {
				val oddCounter = stateCounter + 7
				stateIndex = oddCounter % 128
				oddCounter % 2
				pairLength = length - 1
				result[pairLength] = (chars!![pairLength].code - key).toChar()
			} else {
				pairLength = length
			}
			if (pairLength > 1) {
				state.index = 0
				// Pairs are taken at indices 0, 2, 4 and so on, and each pair writes exactly two
				// output chars.
				while (state.index < pairLength) {
					val loopCounter = stateCounter + 117
					stateIndex = loopCounter % 128
					loopCounter % 2
					state.first = chars!![state.index]
					state.second = chars[state.index + 1]
					// Two identical chars skip the table and are only shifted by key.
					if (state.first == state.second) {
						result[state.index] = (state.first.code - key).toChar()
						result[state.index + 1] = (state.second.code - key).toChar()
					} else if (GetInstallerPackageName.Companion.i(state, state, tableWidth.code, state, state, tableWidth.code,
							state, state, tableWidth.code, state, state, tableWidth.code, state) == state.secondColumn) {
						val firstCell = PasspointFqdn.Companion.shiftedIndex(state, state, tableWidth, tableWidth, state, state,
								tableWidth, tableWidth, state, tableWidth, state)
						val secondCell = state.secondRow * tableWidth.code + state.secondColumn
						result[state.index] = decodedTable!![firstCell]
						result[state.index + 1] = decodedTable[secondCell]
					} else if (state.firstRow == state.secondRow) {
						// Within a shared row, both columns move one place left and wrap around;
						// adding width - 1 before the modulo keeps them non-negative, so with
						// width 5 column 0 becomes (0 + 4) % 5 = 4.
						state.firstColumn = (state.firstColumn + tableWidth.code - 1) % tableWidth.code
						state.secondColumn = (state.secondColumn + tableWidth.code - 1) % tableWidth.code
						val firstCell = state.firstRow * tableWidth.code + state.firstColumn
						val secondCell = state.secondRow * tableWidth.code + state.secondColumn
						result[state.index] = decodedTable!![firstCell]
						result[state.index + 1] = decodedTable[secondCell]
					} else {
						// Different rows and columns swap columns: with width 5, row 1 col 2 and
						// row 3 col 0 give cells 1*5+0 = 5 and 3*5+2 = 17.
						val firstCell = state.firstRow * tableWidth.code + state.secondColumn
						val secondCell = state.secondRow * tableWidth.code + state.firstColumn
						result[state.index] = decodedTable!![firstCell]
						result[state.index + 1] = decodedTable[secondCell]
					}
					state.index += 2
				}
			}
			// The XOR is applied to every char, including the odd trailing one and unchanged
			// pairs, after all table work is done.
			for (position in 0 until length) {
				result[position] = (result[position].code xor 0x359a).toChar()
			}
			return String(result)
		}
	}
}
