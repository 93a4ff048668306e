/*
 * Holds the transaction ID, error message and additional details of a protocol error and returns
 * them through the ProtocolErrorEvent getters. toString builds its text from three decoded
 * fragments, with sdkTransactionID and errorMessage placed between them. The companion's
 * decryptString maps each char of encodedChars, starting at a given offset, to a long through two
 * helpers, then narrows each long to a char. Its rotation counters persist across calls.
 */
package com.adyen.threeds2.internal.event

import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import atd.cipher.DecodeCursor
import com.adyen.threeds2.ErrorMessage
import com.adyen.threeds2.ProtocolErrorEvent
import com.adyen.threeds2.internal.api.challenge.input.CancelledChallengeInput
import com.adyen.threeds2.internal.api.challenge.input.NoEntryChallengeInput
import com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager.GetInstallerPackageName

class ProtocolErrorEventImpl(private val sdkTransactionID: String?, private val errorMessage: ErrorMessage, private val additionalDetails: String) : ProtocolErrorEvent {
    override fun toString(): String {
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val firstPart = arrayOfNulls<Any>(1)
        // Each fragment has its own key char, length and table offset, all computed from platform
        // calls.
        decryptString(
            (elapsedRealtime.compareTo(0L) - 1).toChar(),
            ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 45,
            -1 - ExpandableListView.getPackedPositionChild(0L),
            firstPart
        )
        val secondPart = arrayOfNulls<Any>(1)
        decryptString(
            (KeyEvent.keyCodeFromString("") + 12009).toChar(),
            27 - (ViewConfiguration.getWindowTouchSlop() shr 8),
            TextUtils.indexOf("", '0', 0, 0) + 45,
            secondPart
        )
        val thirdPart = arrayOfNulls<Any>(1)
        decryptString(
            (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
            ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 12,
            android.os.Process.getGidForName("") + 72,
            thirdPart
        )
        // additionalDetails is not part of this text. trimIndent removes the common leading indent
        // and any blank first and last lines from the joined result.
        return StringBuilder().apply {
            append((firstPart[0] as String).intern()).append(sdkTransactionID)
            append((secondPart[0] as String).intern()).append(errorMessage)
            append((thirdPart[0] as String).intern())
        }.toString().trimIndent()
    }

    override fun getSDKTransactionID(): String? = sdkTransactionID

    override fun getErrorMessage(): ErrorMessage = errorMessage

    override fun getAdditionalDetails(): String = additionalDetails

    companion object {
        /**
         * These counters persist between calls, so the branch taken in decryptString depends on
         * earlier calls. cancelKey is passed unchanged for every char.
         */
        private var rotationSlot: Int = 0
        private var rotationIndex: Int = 1
        private var cancelKey: Long = -133715922125717101L

        // Decodes `start` characters of the encoded table, beginning at offset `end`, into result[0].
        private fun decryptString(len: Char, start: Int, end: Int, result: Array<Any?>) {
            val decryptionContext = DecodeCursor()
            val longVal = LongArray(start)
            decryptionContext.index = 0
            // If rotationSlot is 0, rotationIndex becomes 91 and the counter 110, which is even,
            // so the index + end branch is used. rotationIndex stays fixed for the rest of the
            // call, so every char takes that branch.
            rotationIndex = (rotationSlot + 91) % 128
            while (decryptionContext.index < start) {
                val counter = rotationIndex + 19
                rotationSlot = counter % 128
                if (counter % 2 != 0) {
                    val stateCode = GetInstallerPackageName.n(
                        NoEntryChallengeInput.k(encodedChars[end shl decryptionContext.index].code),
                        decryptionContext.index.toLong(), cancelKey, len.code
                    )
                    longVal[decryptionContext.index] = stateCode
                } else {
                    val value = GetInstallerPackageName.n(
                        NoEntryChallengeInput.k(encodedChars[decryptionContext.index + end].code),
                        decryptionContext.index.toLong(), cancelKey, len.code
                    )
                    longVal[decryptionContext.index] = value
                }
                // The loop stops only when index reaches start, so it depends on advance moving
                // index forward.
                CancelledChallengeInput.advance(decryptionContext, decryptionContext)
            }
            val stringDecryptCharArray = CharArray(start)
            decryptionContext.index = 0
            while (decryptionContext.index < start) {
                rotationSlot = (rotationIndex + 107) % 128
                // Keeps the low 32 bits of each long, and then the low 16 bits of that become the
                // char.
                stringDecryptCharArray[decryptionContext.index] = (longVal[decryptionContext.index].toInt()).toChar()
                CancelledChallengeInput.advance(decryptionContext, decryptionContext)
            }
            result[0] = String(stringDecryptCharArray)
        }

        /**
         * Read only by decryptString, at offset end plus the char index.
         */
        private var encodedChars: CharArray = charArrayOf()
    }
}
