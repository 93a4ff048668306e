/*
 * Reports the default SIM state as an int. Only values 0 to 9 pass, and anything else counts as
 * missing. The companion sets keyLong in init before IDENTIFIER is decoded. decryptString unpacks
 * the data with the masked key, then decodes every char after the first four against those four.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.app.Application
import android.graphics.PointF

import atd.cipher.ContentIndex

import com.adyen.threeds2.ChallengeResult
import com.adyen.threeds2.advance
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

/**
 * Returns the state of the default SIM card; values outside 0..9 count as missing.
 */
internal class SimState(application: Application) : TelephonyDeviceParameter(application) {
    /**
     * For example, a state of 5 passes and is wrapped as IntValue. A state of 10, or a null
     * manager, ends as NULL_OR_BLANK.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult =
        getTelephonyManager()
            ?.simState
            ?.let(Companion::validate)
            ?.let { DeviceParameterResult.Success.IntValue(it) }
            ?: DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)

    companion object {
        private var keyLong: Long = 0L
        private fun initKey() {
            keyLong = 8530903169053028433L
        }

        init {
            initKey()
        }

        // PointF.length(0, 0) is 0, so the sign expression passes 0 as y.
        @JvmField
        val IDENTIFIER: String = decryptString(
            "",
            PointF.length(0.0F, 0.0F).let { if (it > 0.0F) 1 else if (it == 0.0F) 0 else -1 }
        ).intern()

        // The getter builds a new range on each access. 0 until 10 covers 0 through 9.
        private val SIM_STATES: IntRange
            get() = 0 until 10

        private fun validate(simState: Int): Int? = if (simState in SIM_STATES) simState else null

        // The first four chars of the unpacked data seed the decoding and are not part of the result.
        private fun decryptString(x: String, y: Int): String {
            val c: CharArray = x.toCharArray()
            val content = ContentIndex()
            val tt = ContentIndex.unpack(keyLong xor 0x1e22cd2f140bc253L, c, y)
            content.position = 4
            // The first four chars are never rewritten. Each later char is XORed with one of them,
            // cycling by position % 4, and then decoded with its offset past 4. For example,
            // position 6 uses tt[2] and offset 2.
            while (content.position < tt.size) {
                content.offset = content.position - 4
                tt[content.position] = ChallengeResult.Cancelled.decodeChar(
                    tt[content.position].code xor tt[content.position % 4].code,
                    content.offset,
                    keyLong
                )
                // The loop ends only if this call advances content.position.
                advance(content, content)
            }
            // tt must hold at least four chars, or the length here goes negative.
            return String(tt, 4, tt.size - 4)
        }
    }
}
