/*
 * Works out a static IDENTIFIER string once, when the class loads, and reports the WiFi parameter
 * as unavailable. The companion's init block resets the key fields and then calls decryptString,
 * which turns an encoded literal into the string. Each pair of chars is replaced using a square
 * key grid, and every char is then XORed with a constant. The rotation counters live in the
 * companion and are shared by every call.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.wifi

import android.text.TextUtils
import android.view.View
import atd.cipher.CharDecoder
import atd.cipher.PairCipherState
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager.GetInstallerPackageName

class WifiMacAddress : DeviceParameter() {

    /**
     * Always returns a failure with reason UNSUPPORTED_OR_DEPRECATED. Nothing is read from the
     * device, and IDENTIFIER is not used here.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult.Failure =
        DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.UNSUPPORTED_OR_DEPRECATED)
    companion object {
        // rotationIndex is assigned only at the start of decryptString, so it fixes which branch
        // equal pairs take for that whole call.
        private var rotationSlot: Int = 1
        private var rotationIndex: Int = 0
        // keyChar, once decoded, gives the width of the key grid. keyChars, once decoded, holds
        // the grid row by row, so cell (row, column) is at row * width + column.
        private var keyChar: Char = '\uda08'
        private var keyChars: CharArray = charArrayOf()

        // @JvmField exposes this to Java as a plain static field; it is assigned once, in the init
        // block.
        @JvmField
        val IDENTIFIER: String

        // Decodes an encoded literal of the given length into result[0].
        private fun decryptString(len: Int, key: Byte, input: String, result: Array<Any?>) {
            // If rotationSlot is 1, rotationIndex becomes 4, so the equal-pair counter is 39,
            // which is odd, and each char of an equal pair has key subtracted.
            rotationIndex = (rotationSlot + 3) % 128
            val inputChars = input.toCharArray()
            val decryptionContext = PairCipherState()
            // Decodes the key chars into a fresh array, so keyChars itself is not changed.
            val localKeys = keyChars?.let { encrypted -> CharArray(encrypted.size) { CharDecoder.decode(keyChars[it]) } } ?: keyChars
            val keyIdentifier = CharDecoder.decode(keyChar)
            val reversedArray = CharArray(len)
            var decryptedLenOrRunningLen = len
            // Chars are taken two at a time, so an odd length leaves the last char out of the pair
            // loop; that char is simply shifted down by key.
            if (len % 2 != 0) {
                rotationSlot = (rotationIndex + 119) % 128
                reversedArray[len - 1] = (inputChars[len - 1].code - key).toChar()
                decryptedLenOrRunningLen = len - 1
            }
            if (decryptedLenOrRunningLen > 1) {
                decryptionContext.index = 0
                while (decryptionContext.index < decryptedLenOrRunningLen) {
                    decryptionContext.firstChar = inputChars[decryptionContext.index]
                    decryptionContext.secondChar = inputChars[decryptionContext.index + 1]
                    if (decryptionContext.firstChar == decryptionContext.secondChar) {
                        val counter = rotationIndex + 35
                        rotationSlot = counter % 128
                        if (counter % 2 == 0) {
                            reversedArray[decryptionContext.index] = (decryptionContext.firstChar.code ushr key.toInt()).toChar()
                            reversedArray[decryptionContext.index shr 1] = (decryptionContext.secondChar.code shr key.toInt()).toChar()
                        } else {
                            reversedArray[decryptionContext.index] = (decryptionContext.firstChar.code - key).toChar()
                            reversedArray[decryptionContext.index + 1] = (decryptionContext.secondChar.code - key).toChar()
                        }
                    } else if (GetInstallerPackageName.i(decryptionContext, decryptionContext, keyIdentifier.code, decryptionContext, decryptionContext, keyIdentifier.code, decryptionContext, decryptionContext, keyIdentifier.code, decryptionContext, decryptionContext, keyIdentifier.code, decryptionContext) == decryptionContext.secondColumn) {
                        rotationSlot = (rotationIndex + 43) % 128
                        val stringDecryptIndex = PasspointFqdn.shiftedIndex(decryptionContext, decryptionContext, keyIdentifier, keyIdentifier, decryptionContext, decryptionContext, keyIdentifier, keyIdentifier, decryptionContext, keyIdentifier, decryptionContext)
                        val stringDecryptMultiplier = decryptionContext.secondRow * keyIdentifier.code + decryptionContext.secondColumn
                        reversedArray[decryptionContext.index] = localKeys[stringDecryptIndex]
                        reversedArray[decryptionContext.index + 1] = localKeys[stringDecryptMultiplier]
                    } else if (decryptionContext.firstRow == decryptionContext.secondRow) {
                        rotationSlot = (rotationIndex + 91) % 128
                        decryptionContext.firstColumn = (decryptionContext.firstColumn + keyIdentifier.code - 1) % keyIdentifier.code
                        decryptionContext.secondColumn = (decryptionContext.secondColumn + keyIdentifier.code - 1) % keyIdentifier.code
                        val stringDecryptIndex = decryptionContext.firstRow * keyIdentifier.code + decryptionContext.firstColumn
                        val stringDecryptMultiplier = decryptionContext.secondRow * keyIdentifier.code + decryptionContext.secondColumn
                        reversedArray[decryptionContext.index] = localKeys[stringDecryptIndex]
                        reversedArray[decryptionContext.index + 1] = localKeys[stringDecryptMultiplier]
                    } else {
                        val stringDecryptIndex = decryptionContext.firstRow * keyIdentifier.code + decryptionContext.secondColumn
                        val stringDecryptMultiplier = decryptionContext.secondRow * keyIdentifier.code + decryptionContext.firstColumn
                        reversedArray[decryptionContext.index] = localKeys[stringDecryptIndex]
                        reversedArray[decryptionContext.index + 1] = localKeys[stringDecryptMultiplier]
                    }
                    decryptionContext.index += 2
                }
            }
            // Runs after the pair step and covers every char, including an odd trailing one.
            for (index in 0..(len - 1)) {
                rotationSlot = (rotationIndex + 21) % 128
                reversedArray[index] = (reversedArray[index].code xor 13722).toChar()
            }
            result[0] = String(reversedArray)
        }

        // Must run before decryptString, which reads keyChar and keyChars.
        private fun initKeys() {
            keyChar = '\uda08'
            keyChars = charArrayOf()
        }

        init {
            initKeys()
            val result = arrayOfNulls<Any>(1)
            // The length and key come from platform calls instead of being written out. The
            // decoded text is placed in result[0].
            decryptString(4 - TextUtils.getTrimmedLength(""), (49 + View.MeasureSpec.getSize(0)).toByte(), "", result)
            // The cast holds because decryptString always stores a String. Interning lets equal
            // strings share one instance.
            IDENTIFIER = (result[0] as String).intern()
        }

    }
}
