package com.adyen.threeds2.internal

import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import atd.stream.DecodedInputStream
import atd.stream.KeyedInputStream
import atd.stream.LoopCounter

import com.adyen.threeds2.internal.api.challenge.input.CancelledChallengeInput
import com.adyen.threeds2.internal.api.challenge.input.NoEntryChallengeInput
import com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager.GetInstallerPackageName
import com.adyen.threeds2.internal.persistence.PersistenceManager
import com.adyen.threeds2.internal.util.StringObfuscator

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.util.UUID

/**
 * Each instance holds only the application context and the persistence manager; all the decoding
 * state is in the companion.
 */
internal class SdkIdentifier(context: Context, private val persistenceManager: PersistenceManager) {

    companion object {
        @JvmStatic
        external fun q(
            input: Any?,
            mode: Int,
            offset: Int,
            extra: Any?,
        ): Any?

        private var decodeCounter: Int = 0
        private var decodeCounterNext: Int = 1
        private var encodedChars: CharArray? = null
        /**
         * getInputStream splits this into its high and low 32 bits, one for each half of the
         * stream key.
         */
        private var streamKey: Long = 0
        /**
         * getSdkReferenceNumber combines this with 0x15 to get the end argument of its first
         * decode.
         */
        private var byteSeed: Int = 0
        private var charKey: Long = 0
        private var stateIndexNext: Int = 0
        private var streamMode: Int = 0
        private var streamOffset: Int = 0
        /**
         * decodeByteString reads successive bytes of this table as deltas, and
         * getSdkReferenceNumber takes its seeds from slots 10 and 33.
         */
        private var encodedBytes: ByteArray? = null
        private var encodedTable: ByteArray? = null
        private var stateIndex: Int = 0

        init {
            stateIndex = 1
            byteSeed = 0
            encodedBytes = null
            initByteTable()
            initCharTable()
            // initStreamKey derives stateIndexNext from stateIndex, so stateIndex must be set
            // first; starting from 1 it leaves stateIndexNext at 6 and stateIndex at 113.
            initStreamKey()
            SystemClock.elapsedRealtimeNanos()
            ViewConfiguration.getLongPressTimeout()
            ViewConfiguration.getMinimumFlingVelocity()
            System.loadLibrary("")
            val i = stateIndexNext + 121
            stateIndex = i % 128
            if (i % 2 == 0) {
                68 / 0
            }
        }

        /**
         * Decodes [length] characters of the encoded char table, starting at [offset], into out[0].
         */
        private fun decodeCharString(length: Int, offset: Int, key: Char, out: Array<Any?>) {
            val counter = LoopCounter()
            val values = LongArray(length)
            counter.index = 0
            val i2 = decodeCounter + 125
            decodeCounterNext = i2 % 128
            while (counter.index < length) {
                // Each value comes from the source code unit at offset plus position, together
                // with the position itself, charKey and the caller's key.
                values[counter.index] = GetInstallerPackageName.Companion.n(
                    NoEntryChallengeInput.k(encodedChars!![counter.index + offset].code),
                    counter.index.toLong(),
                    charKey,
                    key.code
                )
                // The loop ends only once this call has moved counter.index up to length.
                CancelledChallengeInput.advance(counter, counter)
                decodeCounter = (decodeCounterNext + 99) % 128
            }
            val chars = CharArray(length)
            counter.index = 0
            while (counter.index < length) {
                val i3 = decodeCounterNext + 111
                decodeCounter = i3 % 128
                // Narrowing to Char keeps the low 16 bits of each computed value.
                chars[counter.index] = values[counter.index].toInt().toChar()
                CancelledChallengeInput.advance(counter, counter)
            }
            // The result goes out through the one-slot array because the function returns nothing.
            out[0] = String(chars)
        }

        /**
         * Decodes a string from the encoded byte table into out[0]; each byte becomes one char.
         */
        private fun decodeByteString(seed: Byte, start: Short, end: Short, out: Array<Any?>) {
            // The output has 32 - end bytes, and the table is read from index 43 - start. For
            // example, end 23 gives 9 bytes and a last position of 8. An end above 32 makes the
            // array size negative and throws.
            var index = 43 - start
            // Only the first byte comes from the seed: seed * 14 + 97, truncated to a byte. Each
            // later byte is the previous value plus the next table byte minus 1.
            var current = seed * 14 + 97
            val table = encodedBytes
            val bytes = ByteArray(32 - end)
            val last = 31 - end
            var position: Int
            if (table == null) {
                val previous = index
                position = -1
                index++
                current = current + previous - 1
            } else {
                position = -1
            }
            while (true) {
                position++
                bytes[position] = current.toByte()
                if (position == last) {
                    // ISO-8859-1 maps each byte to the char with the same unsigned code, so the
                    // string has exactly one char per byte.
                    out[0] = String(bytes, kotlin.text.Charsets.ISO_8859_1)
                    return
                }
                val next = table!![index]
                index++
                current = current + next - 1
            }
        }

        private fun initStreamKey() {
            val i = stateIndex + 5
            val i1 = i % 128
            stateIndexNext = i1
            streamOffset = 0
            streamMode = 2
            streamKey = -4368967152073319864L
            val i3 = i1 + 107
            stateIndex = i3 % 128
        }

        private fun initCharTable() {
            charKey = -7420888623911490277L
            encodedChars = charArrayOf()
        }

        private fun initByteTable() {
            encodedBytes = byteArrayOf()
            byteSeed = 2
        }
    }

    private val appContext = context.applicationContext

    /**
     * Retrieve the SdkReferenceNumber
     */
    fun getSdkReferenceNumber(): String {
        val i = stateIndex + 61
        stateIndexNext = i % 128
        val assets = appContext.assets
        val table = encodedBytes!!
        val seed = table[10]
        // byteSeed is 2 after init, so this is 2 or 0x15 = 23, which yields a 9-character asset
        // name.
        val length = (byteSeed or 0x15).toByte()
        val nameOut = arrayOfNulls<Any>(1)
        decodeByteString(seed, (seed.toInt() or 0x27).toByte().toShort(), length.toShort(), nameOut)
        val assetName = nameOut[0] as String
        val stream: InputStream
        try {
            val classSeed = table[10]
            val classOut = arrayOfNulls<Any>(1)
            decodeByteString(classSeed, (classSeed.toInt() or 0x1f).toByte().toShort(), classSeed.toShort(), classOut)
            val assetClass = Class.forName(classOut[0] as String)
            val methodSeed = table[33]
            val methodStart = table[10]
            val methodOut = arrayOfNulls<Any>(1)
            decodeByteString(methodSeed, methodStart.toShort(), (methodStart.toInt() or 0x1c).toByte().toShort(), methodOut)
            // The decoded method must take a single String parameter; it is called on the
            // AssetManager with the asset name and must return an InputStream.
            stream = assetClass.getMethod(methodOut[0] as String, String::class.java).invoke(assets, assetName) as InputStream
        } catch (e: Throwable) {
            // Reflection wraps failures; surface the underlying cause
            val cause = e.cause
            // invoke wraps any exception thrown by the target in an InvocationTargetException, so
            // rethrowing the cause gives callers the original exception, for example an
            // IOException.
            if (cause != null) {
                throw cause
            }
            throw e
        }
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        // Elapsed time since boot is positive, so compareTo gives 1 and the seed is 2001799573;
        // normalizing meta state 0 gives 0, so the mode is 16.
        val decodedStream = getInputStream(
            stream,
            elapsedRealtimeNanos.compareTo(0L) + 2001799572,
            (KeyEvent.normalizeMetaState(0) + 16).toShort()
        )
        // use closes the reader, and with it the asset stream, even if reading fails; readText
        // returns the whole decoded content.
        val referenceNumber = BufferedReader(InputStreamReader(decodedStream, Charsets.UTF_8), 8192).use { it.readText() }
        val i2 = stateIndexNext + 1
        stateIndex = i2 % 128
        return referenceNumber
    }

    /**
     * Retrieves the SDK AppID, generating and storing a new one if none is stored.
     */
    fun getSdkAppId(): String {
        val i = stateIndex + 3
        stateIndexNext = i % 128
        val length = android.os.Process.getGidForName("") + 32
        val offset = TextUtils.getOffsetBefore("", 0)
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        // The zoom-controls timeout is positive, so compareTo gives 1 and the key char is 11889.
        val key = (11890 - zoomControlsTimeout.compareTo(0L)).toChar()
        val keyOut = arrayOfNulls<Any>(1)
        decodeCharString(length, offset, key, keyOut)
        var value = persistenceManager.getValue(appContext, (keyOut[0] as String).intern())
        if (value == null) {
            val i3 = stateIndex + 13
            stateIndexNext = i3 % 128
            value = generateSdkAppId()
        }
        return StringObfuscator.deobfuscate(value)
    }

    /**
     * Generates and stores a new SDK AppID.
     */
    fun refreshSdkAppId() {
        val i = stateIndex + 1
        stateIndexNext = i % 128
        if (i % 2 != 0) {
            generateSdkAppId()
            throw NullPointerException()
        }
        // The returned ID is discarded; the call is made only to store a fresh one.
        generateSdkAppId()
        val i1 = stateIndex + 107
        stateIndexNext = i1 % 128
        if (i1 % 2 != 0) {
            throw NullPointerException()
        }
    }

    /**
     * Generate a random SdkAppId and store it.
     *
     * @return the newly generated SDK AppId in obfuscated form.
     */
    private fun generateSdkAppId(): String {
        val i = stateIndexNext + 65
        stateIndex = i % 128
        val obfuscate = StringObfuscator.obfuscate(UUID.randomUUID().toString())
        // Process IDs on Linux stay below 2^22, so the shift gives 0 and the length is 31.
        val length = (android.os.Process.myPid() shr 22) + 31
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        // The timeout is positive, so compareTo gives 1 and the offset is 0.
        val offset = zoomControlsTimeout.compareTo(0L) - 1
        val key = (ExpandableListView.getPackedPositionGroup(0L) + 11889).toChar()
        val keyOut = arrayOfNulls<Any>(1)
        decodeCharString(length, offset, key, keyOut)
        // The value is stored before it is returned, so the next getSdkAppId finds it instead of
        // generating another.
        persistenceManager.setValue(appContext, (keyOut[0] as String).intern(), obfuscate)
        obfuscate!!
        val i4 = stateIndex + 125
        stateIndexNext = i4 % 128
        return obfuscate
    }

    /**
     * Wraps [stream] in a decoding stream keyed by [seed] and the stream key.
     */
    private fun getInputStream(
        stream: InputStream,
        seed: Int,
        mode: Short,
    ): InputStream {
        val key = IntArray(2)
        val streamKey = streamKey
        key[0] = (streamKey ushr 32).toInt() xor seed
        key[1] = seed xor streamKey.toInt()
        // Bytes flow from the asset stream through KeyedInputStream, which receives the key pair,
        // offset, table, mode and stream mode, and then through DecodedInputStream.
        val decoded = DecodedInputStream(
            KeyedInputStream(stream, key, streamOffset, encodedTable, mode, streamMode)
        )
        val i1 = stateIndexNext + 21
        stateIndex = i1 % 128
        return decoded
    }
}
