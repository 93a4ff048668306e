/*
 * Reports the Passpoint provider friendly name of the current Wi-Fi connection as a device
 * parameter. getDeviceParameterResult checks the API level first, then the Wi-Fi state permission
 * through the inherited isWifiStatePermissionGranted, and only then asks the injected
 * PasspointProvider for the value. Each outcome is mapped to a DeviceParameterResult. The
 * companion object computes IDENTIFIER once, in its init block, by calling initKey before decode
 * because decode reads xorKey.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.wifi

import android.app.Application
import android.graphics.drawable.Drawable
import android.os.Build

import atd.decoder.SeededDecoderState

import com.adyen.threeds2.internal.api.challenge.model.ChallengeMessageRequest
import com.adyen.threeds2.internal.deviceinfo.parameter.DefaultPermissionChecker
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.PermissionChecker
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.SimCarrierIdName

/**
 * Both permissionChecker and passpointProvider default to implementations built from the
 * application, so passing other instances replaces the permission check or the name lookup without
 * touching the result mapping.
 */
internal class PasspointProviderFriendlyName constructor(
	application: Application,
	permissionChecker: PermissionChecker = DefaultPermissionChecker(application),
	private val passpointProvider: PasspointProvider = PasspointProviderFriendlyNameProvider(application)
) : WifiDeviceParameter(application, permissionChecker) {

    override fun getDeviceParameterResult(): DeviceParameterResult {
			stateFlag = (stateValue + 71) % 128
			stateFlag % 2
			// Below Android 10 (API 29, Q) the method returns UNSUPPORTED_OR_DEPRECATED without
			// checking permission or calling the provider.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.UNSUPPORTED_OR_DEPRECATED)
            }
            // The permission check comes before the provider call, so in this method the provider
            // is only queried once the Wi-Fi state permission is granted.
            if (!isWifiStatePermissionGranted()) {
                return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.MISSING_PERMISSION)
            }
            val passpointProviderFriendlyName = passpointProvider.get()

			// Only null is mapped to NULL_OR_BLANK here; any non-null string from the provider is
			// returned unchanged as StringValue.
			if (passpointProviderFriendlyName != null) {
				return DeviceParameterResult.Success.StringValue(passpointProviderFriendlyName)
			} else {
				val exitCounter = stateValue + 57
				stateFlag = exitCounter % 128
				if (exitCounter % 2 == 0) {
					throw NullPointerException()
				}
				return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
			}
        }

	companion object {
		private var stateValue = 0
		private var stateFlag = 1
		private var stateCounter = 0
		private var stateIndex = 1
		private var xorKey = 0L

		@JvmField
		val IDENTIFIER: String

		init {
			// initKey must run before decode, since decode mixes xorKey into every char and xorKey
			// stays 0 until it is set.
			initKey()
			// resolveOpacity returns its argument when both arguments are equal, so
			// resolveOpacity(0, 0) is 0 and seed is 27653.
			val seed = 27653 - Drawable.resolveOpacity(0, 0)
			IDENTIFIER = decode("", seed).intern()
			stateValue = (stateFlag + 113) % 128
			stateValue % 2
		}

		// Decodes an obfuscated string constant with the given seed.
		private fun decode(s: String?, seed: Int): String {
			val entryCounter = stateCounter + 43
			stateIndex = entryCounter % 128
			entryCounter % 2
			val charArray: CharArray?
			if (s != null) {
				charArray = s.toCharArray()
				stateCounter = (stateIndex + 55) % 128
				stateCounter % 2
			} else {
				charArray = null
			}
			val state = SeededDecoderState()
			state.seed = seed
			// s must be non-null; a null s reaches this !! and throws NullPointerException.
			val length = charArray!!.size
			val sarray = LongArray(length)
			state.index = 0
			// The first pass turns each input char code into a Long through
			// SimCarrierIdName.Companion.d with the shared state, then combines it with xorKey in
			// one of two ways chosen by the counter parity; the loop relies on
			// ChallengeMessageRequest.advance to move state.index forward.
			while (state.index < charArray.size) {
				val branchCounter = stateIndex + 35
				stateCounter = branchCounter % 128
				if (branchCounter % 2 != 0) {
					sarray[state.index] = SimCarrierIdName.Companion.d(charArray[state.index].code, state, state) %
							(xorKey % 8449343172051604875L)
				} else {
					val position = state.index
					val mixed = SimCarrierIdName.Companion.d(charArray[state.index].code, state, state)
					sarray[position] = 0x754218d93382158bL xor xorKey xor mixed
				}
				ChallengeMessageRequest.advance(state, state)
			}
			val charArray1 = CharArray(length)
			state.index = 0
			// The second pass keeps only the low 16 bits of each Long through toInt().toChar(), so
			// the output has exactly as many chars as the input.
			while (state.index < charArray.size) {
				stateCounter = (stateIndex + 13) % 128
				charArray1[state.index] = sarray[state.index].toInt().toChar()
				ChallengeMessageRequest.advance(state, state)
			}
			return charArray1.concatToString()
		}

		/**
		 * Sets the key that decode reads; it has to run before any decode call.
		 */
		private fun initKey() {
			xorKey = 4793761486584997004L
		}
	}
}
