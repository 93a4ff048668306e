package com.adyen.threeds2.internal.util

import android.graphics.Color
import android.text.AndroidCharacter
import android.util.Log
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import shared.counter.IndexCounter
import com.adyen.threeds2.internal.api.challenge.input.CancelledChallengeInput
import com.adyen.threeds2.internal.api.challenge.input.NoEntryChallengeInput
import com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager.GetInstallerPackageName

/**
 * PublicLogger
 *
 * Logger that writes messages to logcat under a prefixed tag.
 */
object PublicLogger {
    /**
     * Info
     *
     * Info level logging
     *
     * @param sourceTag tag appended to the logger's prefix
     * @param message text to log
     */
    fun i(sourceTag: String, message: String) {
        printChunked(Log.INFO, sourceTag, message)
    }

    /**
     * Warn
     *
     * Warn level logging
     *
     * @param sourceTag tag appended to the logger's prefix
     * @param message text to log
     */
    fun w(sourceTag: String, message: String) {
        printChunked(Log.WARN, sourceTag, message)
    }

    /**
     * Error
     *
     * Error level logging
     *
     * @param sourceTag tag appended to the logger's prefix
     * @param message text to log
     */
    fun e(sourceTag: String, message: String) {
        printChunked(Log.ERROR, sourceTag, message)
    }

    // Logs the message in pieces of at most 3950 characters, trimming each remainder.
    private fun printChunked(logLevel: Int, tag: String, msg: String)  {
        // The prefix is rebuilt on every call from all six encoded characters, starting at offset
        // 0, and then interned.
        val logTag = "${decode(ExpandableListView.getPackedPositionGroup(0L).toChar(), 6 - View.getDefaultSize(0, 0), Color.red(0)).intern()}$tag"
        var message = msg
        // Splits long messages into 3950-character pieces. For example, 9000 characters log as
        // 3950, then 3950, then about 1100 once leading whitespace is trimmed.
        while (message.length > 3950) {
            val chunkSize = 3950
            Log.println(logLevel, logTag, message.substring(0, chunkSize))
            // Trimming drops control and space characters at both ends of the remainder, so a
            // piece never starts with leftover whitespace.
            message = message.substring(chunkSize).trim { it <= ' ' }
        }
        // The final piece is always logged, so an empty message still prints one empty line.
        Log.println(logLevel, logTag, message)
    }

    // Decodes `length` characters of encodedChars starting at `offset`.
    private fun decode(key: Char, length: Int, offset: Int): String {
        val counter = IndexCounter()
        val values = LongArray(length)
        counter.index = 0
        // The first pass produces one numeric value per position. The character index is passed
        // along, so the same encoded char decodes differently at different positions.
        while (counter.index < length) {
            values[counter.index] = GetInstallerPackageName.n(
                NoEntryChallengeInput.k(encodedChars[counter.index + offset].code),
                counter.index.toLong(),
                decodeKey,
                key.code
            )
            CancelledChallengeInput.advance(counter, counter)
        }
        val chars = CharArray(length)
        counter.index = 0
        // The second pass narrows each value to a Char, keeping only its low 16 bits.
        while (counter.index < length) {
            chars[counter.index] = values[counter.index].toInt().toChar()
            CancelledChallengeInput.advance(counter, counter)
        }
        return String(chars)
    }

    private var decodeKey: Long = 0L
    private var encodedChars: CharArray = CharArray(0)
    init {
        // This must run before any decode call, because both fields start as zero and empty
        // values.
        initDecodeData()
        android.os.Process.myTid()
        AndroidCharacter.getMirror('0')
        ViewConfiguration.getKeyRepeatDelay()
    }
    private fun initDecodeData() {
        decodeKey = -7195115134577801015L
        encodedChars = charArrayOf('\uaa29', '\u08fa', '\uef2e', '\u4db8', '\u207e', '\u86e3')
    }
}
