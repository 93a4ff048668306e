/*
 * Supplies one device parameter. getDeviceData picks an integer key from a counter and a
 * ViewConfiguration reading and turns it into a lookup string with decryptString. It then reads
 * the value from authParams and reports Success.BooleanValue when
 * getSDKTransactionID.getSDKReferenceNumber returns non-null, and Failure NULL_OR_BLANK otherwise.
 * decryptString mixes each character with a three-argument helper found by reflection, masks the
 * result with decodeKey, keeps the low 16 bits, and relies on another helper to step its shared
 * index. Helpers are resolved once and cached in timedout, and the companion counters are shared
 * by all instances.
 */
package atd.r

import android.app.Application
import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.getSDKReferenceNumber
import java.lang.reflect.Method

class getDeviceData private constructor(
    application: Application,
    private val authParams: atd.q.AuthenticationRequestParameters
) : getSDKReferenceNumber() {

    /**
     * Every instance builds its authParams from application through atd.q.getSDKTransactionID; the
     * primary constructor stays private.
     */
    constructor(application: Application) : this(application, atd.q.getSDKTransactionID(application))

    override fun getDeviceData(): DeviceParameterResult {
        val zero = 2 % 2
        // The init leaves sdkSlot at 112, so the first call computes 201, sets authSlot to 73,
        // and, because 201 is odd, takes the else branch.
        val slot = sdkSlot + 89
        authSlot = slot % 128
        val sdkTransactionID: String?
        if (slot % 2 == 0) {
            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
            // The key is 16564 shifted by the sign of the timeout comparison; a timeout above 1
            // shifts left once, giving 33128.
            val key = 16564 shl (if (zoomControlsTimeout < 1L) -1 else if (zoomControlsTimeout == 1L) 0 else 1)
            val obj = arrayOfNulls<Any>(1)
            decryptString("", key, obj)
            sdkTransactionID = authParams.getSDKTransactionID((obj[0] as String).intern())
        } else {
            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
            // For a positive timeout this gives 3252 - 1 = 3251.
            val key = 3252 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
            val obj = arrayOfNulls<Any>(1)
            decryptString("", key, obj)
            sdkTransactionID = authParams.getSDKTransactionID((obj[0] as String).intern())
        }
        // A null value skips the reference lookup and ends in the failure result.
        if (sdkTransactionID != null) {
            val sdkReferenceNumber = com.adyen.threeds2.internal.deviceinfo.parameter.getSDKTransactionID
                .getSDKReferenceNumber(sdkTransactionID)
            if (sdkReferenceNumber != null) {
                // Only the success path advances sdkSlot: with authSlot 73 it becomes 116.
                val resultSlot = authSlot + 43
                sdkSlot = resultSlot % 128
                val parity = resultSlot % 2
                return DeviceParameterResult.Success.BooleanValue(sdkReferenceNumber)
            }
        }
        // Both a missing value and a null reference lookup end here with the same NULL_OR_BLANK
        // reason.
        return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

    companion object {
        private var nameTable: ByteArray? = null
        private var nameSeed = 0
        private var decodeKey = 0L
        private var decodeSlot = 0
        private var decodeSlotAlt = 0
        private var sdkSlot = 0
        private var authSlot = 0

        /**
         * initNameTable and initDecodeKey run before any decode. With authSlot 1 the slot is 112,
         * so sdkSlot starts at 112 and the odd check below is skipped.
         */
        init {
            initNameTable()
            decodeSlot = 0
            decodeSlotAlt = 1
            sdkSlot = 0
            authSlot = 1
            initDecodeKey()
            ExpandableListView.getPackedPositionType(0L)
            val slot = authSlot + 111
            sdkSlot = slot % 128
            if (slot % 2 != 0) {
                (null as Any?)!!.hashCode()
            }
        }

        // Decodes an obfuscated string with the given key into out[0].
        private fun decryptString(value: String?, key: Int, out: Array<Any?>) {
            // value must be non-null, since chars!! throws otherwise. The key is stored in
            // status.getSDKAppID so that the helpers, which receive status, can read it.
            val zero = 2 % 2
            val chars = value?.toCharArray()
            val status = atd.az.getTransactionStatus()
            status.getSDKAppID = key
            val length = chars!!.size
            // mixed holds one Long per input character; the output always has the same length as
            // value.
            val mixed = LongArray(length)
            status.getSDKTransactionID = 0
            while (status.getSDKTransactionID < chars.size) {
                val slot = decodeSlotAlt + 23
                decodeSlot = slot % 128
                val parity = slot % 2
                val index = status.getSDKTransactionID
                val current = chars[status.getSDKTransactionID]
                val longValue = try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = status
                    args[1] = status
                    args[0] = current.code
                    // A cache hit reuses the Method. On a miss, the class comes from
                    // getMessageVersion.getSDKTransactionID and the name from decodeName with
                    // all-zero arguments, which yields a one-byte name.
                    var method = atd.a.getMessageVersion.timedout.get(962978490)
                    if (method == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val loader = atd.a.getMessageVersion.getSDKTransactionID(
                            689 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                            (16022 - KeyEvent.normalizeMetaState(0)).toChar(),
                            32 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)
                        ) as Class<*>
                        val first: Byte = 0
                        val second = first
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first, second, second.toShort(), name)
                        method = loader.getMethod(name[0] as String, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        atd.a.getMessageVersion.timedout.put(962978490, method)
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Each helper result is XORed with decodeKey XOR a fixed constant; XOR is its own
                // inverse, so applying the same mask again restores the helper's value.
                mixed[index] = longValue xor (decodeKey xor 0xe11577fa8bbdd5beUL.toLong())
                // This loop never increments status.getSDKTransactionID itself; it advances only
                // if this helper, given status twice, updates it.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = status
                    args[0] = status
                    var method = atd.a.getMessageVersion.timedout.get(-46730980)
                    if (method == null) {
                        method = (atd.a.getMessageVersion.getSDKTransactionID(
                            417 - Color.green(0),
                            (TextUtils.indexOf("", "", 0, 0) + 29017).toChar(),
                            Color.argb(0, 0, 0, 0) + 24
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        atd.a.getMessageVersion.timedout.put(-46730980, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val decoded = CharArray(length)
            status.getSDKTransactionID = 0
            // Index stepping works the same way here. Only the low 16 bits of each mixed value
            // survive: 0x10041 becomes 65601 as an Int and U+0041 as a Char.
            while (status.getSDKTransactionID < chars.size) {
                val slot = decodeSlot + 93
                decodeSlotAlt = slot % 128
                if (slot % 2 == 0) {
                    decoded[status.getSDKTransactionID] = mixed[status.getSDKTransactionID].toInt().toChar()
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = status
                        args[0] = status
                        var method = atd.a.getMessageVersion.timedout.get(-46730980)
                        if (method == null) {
                            method = (atd.a.getMessageVersion.getSDKTransactionID(
                                417 - TextUtils.getOffsetAfter("", 0),
                                (ImageFormat.getBitsPerPixel(0) + 29018).toChar(),
                                24 - TextUtils.getCapsMode("", 0, 0)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            atd.a.getMessageVersion.timedout.put(-46730980, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    (null as Any?)!!.hashCode()
                }
                decoded[status.getSDKTransactionID] = mixed[status.getSDKTransactionID].toInt().toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = status
                    args[0] = status
                    var method = atd.a.getMessageVersion.timedout.get(-46730980)
                    if (method == null) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val maxVolume = AudioTrack.getMaxVolume()
                        method = (atd.a.getMessageVersion.getSDKTransactionID(
                            (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 416,
                            (29018 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar(),
                            Color.blue(0) + 24
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        atd.a.getMessageVersion.timedout.put(-46730980, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            out[0] = String(decoded)
        }

        /**
         * decodeKey is set once here and is read only by decryptString's mask.
         */
        private fun initDecodeKey() {
            decodeKey = 4343423204041944057L
        }

        // Builds a reflective method name from the name table into out[0].
        private fun decodeName(offset: Byte, seed: Byte, count: Short, out: Array<Any?>) {
            // Produces count * 2 + 1 bytes. The first byte is seed * 3 + 118, and each later byte
            // subtracts the next nameTable entry, read from offset * 3 + 4 onward. With count 0
            // the loop returns after one byte without reading the table.
            var value = seed * 3 + 118
            val last = count * 2
            var index = offset * 3 + 4
            val table = nameTable
            val result = ByteArray(last + 1)
            var position = -1
            if (table == null) {
                value = index + -value
                index++
            }
            while (true) {
                position++
                result[position] = value.toByte()
                if (position == last) {
                    // ISO-8859-1 maps each byte to exactly one char, so the name has one char per
                    // result byte.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                val step = -table!![index]
                index++
                value += step
            }
        }

        /**
         * Fills the table that decodeName reads; the companion init calls this before any helper
         * lookup can happen.
         */
        private fun initNameTable() {
            nameTable = byteArrayOf()
            nameSeed = 78
        }
    }
}
