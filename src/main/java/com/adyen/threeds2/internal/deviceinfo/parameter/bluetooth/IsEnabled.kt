/*
 * Reports whether the device's Bluetooth adapter is enabled, as a boolean result. It passes no
 * permission checker, and a missing adapter yields a NULL_OR_BLANK failure. IDENTIFIER is built
 * once, when the class loads: initKeySchedule creates an 18-word key schedule, then decode runs
 * two ints through 16 rounds of a block routine and keeps the first length chars.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.bluetooth

import android.annotation.SuppressLint
import android.app.Application
import android.widget.ExpandableListView
import atd.cipher.DecryptBlock
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.common.OsName
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.AlwaysFinishActivities
import com.adyen.threeds2.internal.util.DestroyableString

/**
 * The device info parameter collector to detect whether Bluetooth is enabled on the device.
 *
 * This parameter is supported on all Android OS versions.
 */
internal class IsEnabled(
    application: Application
) : BluetoothDeviceParameter(application) {

    @Suppress("DEPRECATION")
    @SuppressLint("MissingPermission")
    override fun getDeviceParameterResult(): DeviceParameterResult {
        // Flow counter bookkeeping
        val step = flowState + 19
        flowCounter = step % 128
        getBluetoothAdapter()?.let { bluetoothAdapter ->
            val adapterStep = flowState + 113
            flowCounter = adapterStep % 128
            val adapterParity = adapterStep % 2
            // Reads the adapter's enabled state directly and wraps it as a BooleanValue.
            val value: DeviceParameterResult = DeviceParameterResult.Success.BooleanValue(bluetoothAdapter.isEnabled)
            if (adapterParity == 0) {
                val trap = 60 / 0
            }
            return value
        } ?: return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

    companion object {

        /**
         * The system parameter identifier.
         */
        @JvmField
        val IDENTIFIER: String

        private var decodeState: Int = 0

        private var decodeCounter: Int = 1

        /**
         * Holds 18 words. Rounds 0 to 15 each use one word, and words 16 and 17 are applied after
         * the last round.
         */
        private var keySchedule: IntArray? = null

        private var flowCounter: Int = 1

        private var flowState: Int = 0

        private fun initKeySchedule() {
            // Key schedule words (placeholder values)
            keySchedule = IntArray(18)
        }

        init {
            // Must run before decode, which dereferences keySchedule with !!.
            initKeySchedule()
            val encrypted = intArrayOf(1209705170, -905991682)
            val length = ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 5
            val result = arrayOfNulls<Any>(1)
            decode(encrypted, length, result)
            IDENTIFIER = (result[0] as String).intern()
            val step = flowCounter + 103
            flowState = step % 128
            if (step % 2 != 0) {
                val trap = 70 / 0
            }
        }

        // Decodes an obfuscated string from 64-bit blocks and stores it in result[0].
        private fun decode(
            encrypted: IntArray,
            length: Int,
            result: Array<Any?>,
        ) {
            val block = DecryptBlock()
            val halves = CharArray(4)
            // Each int becomes two chars, so the two-int input yields four chars.
            val decoded = CharArray(encrypted.size * 2)
            // This unmasked copy only supplies the size of roundKeys. The second copy below fills
            // roundKeys, through the same unmaskKey step on every word.
            var schedule = keySchedule
            if (schedule != null) {
                val scheduleSize = schedule.size
                val transformed = IntArray(scheduleSize)
                var i = 0
                while (i < scheduleSize) {
                    transformed[i] = AlwaysFinishActivities.unmaskKey(schedule[i])
                    i++
                    val keyStep = decodeCounter + 47
                    decodeState = keyStep % 128
                }
                schedule = transformed
            }

            val size = schedule!!.size
            val roundKeys = IntArray(size)
            var scheduleCopy = keySchedule
            if (scheduleCopy != null) {
                val copySize = scheduleCopy.size
                val transformed = IntArray(copySize)
                for (i in 0 until copySize) {
                    transformed[i] = AlwaysFinishActivities.unmaskKey(scheduleCopy[i])
                }
                scheduleCopy = transformed
            }

            System.arraycopy(scheduleCopy, 0, roundKeys, 0, size)
            block.index = 0
            // Each pass consumes two ints as one block and writes four chars starting at
            // block.index * 2. DestroyableString.l is what moves block.index forward.
            while (block.index < encrypted.size) {
                // Splitting into 16-bit halves and joining them again gives back the original int,
                // because toChar keeps only the low 16 bits. For example, 0x00010002 splits into 1
                // and 2, and (1 shl 16) + 2 = 65538 = 0x00010002.
                halves[0] = (encrypted[block.index] shr 16).toChar()
                halves[1] = encrypted[block.index].toChar()
                halves[2] = (encrypted[block.index + 1] shr 16).toChar()
                halves[3] = encrypted[block.index + 1].toChar()
                block.left = (halves[0].code shl 16) + halves[1].code
                block.right = (halves[2].code shl 16) + halves[3].code
                DecryptBlock.prepareKeys(roundKeys)
                // Each round XORs left with that round's key and mixes the result through
                // OsName.mixRound. Then right moves into left, and the mixed value becomes the new
                // right.
                for (round in 0 until 16) {
                    val roundStep = decodeState + 93
                    decodeCounter = roundStep % 128
                    block.left = block.left xor roundKeys[round]
                    val mixed = OsName.mixRound(block, DecryptBlock.roundFunction(block.left), block, block)
                    block.left = block.right
                    block.right = mixed
                }
                // Undoes the last round's swap, then XORs right with word 16 and left with word
                // 17.
                val left = block.left
                block.left = block.right
                block.right = left
                block.right = block.right xor roundKeys[16]
                block.left = block.left xor roundKeys[17]
                val finalLeft = block.left
                val finalRight = block.right
                // Splits each half back into two chars, high 16 bits first, to match the input's
                // char order.
                halves[0] = (block.left ushr 16).toChar()
                halves[1] = block.left.toChar()
                halves[2] = (block.right ushr 16).toChar()
                halves[3] = block.right.toChar()
                DecryptBlock.prepareKeys(roundKeys)
                decoded[block.index * 2] = halves[0]
                decoded[block.index * 2 + 1] = halves[1]
                decoded[block.index * 2 + 2] = halves[2]
                decoded[block.index * 2 + 3] = halves[3]
                DestroyableString.l(block, block)
                val blockStep = decodeState + 11
                decodeCounter = blockStep % 128
            }
            // Only the first length chars are kept as the identifier.
            result[0] = String(decoded, 0, length)
        }
    }
}
