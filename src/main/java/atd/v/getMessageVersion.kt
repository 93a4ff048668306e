/*
 * Produces a device parameter as a list of strings. getDeviceData decodes a lookup key with
 * decryptString, asks the injected parameters object for the value under that key, and returns the
 * value's non-blank pieces or a NULL_OR_BLANK failure. All decoding state lives in the companion
 * object, and its initializer must run initTables and initKeys before decryptString can read the
 * key characters. decryptString resolves its helper methods by reflection, builds their names with
 * decryptBytes, and caches each Method in atd.a.getMessageVersion.timedout so later calls skip the
 * lookup. The companion counters are shared by every instance and change on each call.
 */
package atd.v

import android.app.Application
import android.graphics.Color
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.getSDKReferenceNumber
import java.lang.reflect.Method

/**
 * The parameters object is fixed at construction and is the only source getDeviceData reads from.
 * The primary constructor is private, so callers go through the Application-only constructor.
 */
class getMessageVersion private constructor(
    application: Application,
    private val parameters: atd.q.AuthenticationRequestParameters
) : getSDKReferenceNumber() {

    /**
     * Derives the parameters from the application through atd.q.getDeviceData before delegating to
     * the private constructor.
     */
    constructor(application: Application) : this(application, atd.q.getDeviceData(application))

    /**
     * Returns Success with the kept pieces, or Failure with NULL_OR_BLANK when the lookup yields
     * null. The list can be empty when every piece is blank.
     */
    override fun getDeviceData(): DeviceParameterResult {
        // The lookup key is decoded again on each call and then interned, so equal keys share one
        // String instance.
        val sdkTransactionID: String? = parameters.getSDKTransactionID(
            decryptString(
                21 - (ViewConfiguration.getEdgeSlop() shr 16),
                "",
                (6 - KeyEvent.getDeadChar(0, 0)).toByte()
            ).intern()
        )
        if (sdkTransactionID != null) {
            val filtered = ArrayList<String>()
            // Pieces are visited in order, and blank ones are dropped without touching
            // deviceStateBase.
            for (item in sdkTransactionID.split(*charArrayOf())) {
                if (!item.isBlank()) {
                    // Each non-blank piece advances the shared state. For example, with
                    // deviceStateBase 1 from the initializer, step is 12 and deviceState becomes
                    // 12. Since 12 is even, the piece is kept and deviceStateBase becomes (12 +
                    // 97) % 128 = 109.
                    val step = deviceStateBase + 11
                    var next = step % 128
                    deviceState = next
                    // An odd step skips the piece; only an even step keeps it and updates
                    // deviceStateBase.
                    if (step % 2 != 0) {
                        continue
                    }
                    next += 97
                    deviceStateBase = next % 128
                    filtered.add(item)
                    continue
                }
                // A blank piece only rewrites deviceState from the current base, so it neither
                // changes the base nor appears in the result.
                deviceState = (deviceStateBase + 47) % 128
            }
            return DeviceParameterResult.Success.StringsListValue(filtered)
        }
        return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

    /**
     * Holds no state. The companion initializer builds one instance with a zero marker and
     * discards it, and the marker argument is not kept.
     */
    class AuthenticationRequestParameters private constructor() {
        constructor(marker: Byte) : this()
    }

    private companion object {
        /**
         * Byte table that decryptBytes subtracts from when building a method name; it is filled
         * once by initTables.
         */
        private var decodeTable: ByteArray? = null
        private var decodeOffset: Int = 0
        /**
         * keyChars and keyChar are the inputs decryptString maps through the cached reflective
         * method to get its lookup grid and the grid width.
         */
        private var keyChars: CharArray? = null
        private var keyChar: Char = '\u0000'
        /**
         * Both counters are rewritten by decryptString. The parity of counterB + 9 picks the
         * branch taken for a pair of equal chars.
         */
        private var counterA = 0
        private var counterB = 0
        /**
         * These carry the filtering state across getDeviceData calls, so whether a piece is kept
         * depends on how many pieces earlier calls kept.
         */
        private var deviceState = 0
        private var deviceStateBase = 0

        /**
         * Runs once, when the class is first used, so the tables and key are filled before any
         * getDeviceData call can reach decryptString.
         */
        init {
            initTables()
            counterA = 0
            counterB = 1
            deviceState = 0
            deviceStateBase = 1
            initKeys()
            ExpandableListView.getPackedPositionForGroup(0)
            Process.myTid()
            getMessageVersion.AuthenticationRequestParameters(0.toByte())
            // With deviceStateBase 1, deviceState starts at (1 + 83) % 128 = 84, while
            // deviceStateBase stays 1.
            val step = deviceStateBase + 83
            deviceState = step % 128
        }

        // Builds a reflective method name from the byte table.
        private fun decryptBytes(seed: Byte, count: Int, offset: Int, out: Array<Any?>) {
            // The read position starts at 3 - 2 * offset and is incremented before each table
            // read, so with offset 0 the first entry read is at index 4.
            var position = 3 - (offset * 2)
            val lastIndex = count * 3
            // The first output byte is seed + 67 truncated to a byte. Each later byte is the
            // running Int value minus the next table entry, truncated only when written.
            var wrappedByte = seed + 67
            val table = decodeTable
            // The result has count * 3 + 1 bytes. With count 0 it has one byte, so the loop stops
            // after its first write and reads no table entry.
            val byteArray = ByteArray(lastIndex + 1)
            var i = -1
            // When the table is null, the start value is lowered by lastIndex instead; for count 0
            // this subtracts nothing.
            if (table == null) {
                wrappedByte += -lastIndex
            }
            while (true) {
                i++
                byteArray[i] = wrappedByte.toByte()
                position++
                if (i == lastIndex) {
                    break
                }
                wrappedByte += -table!![position]
            }
            // The String(bytes, hibyte) constructor turns each byte into one char with high byte
            // 0. The caller reads the resulting name from out[0].
            out[0] = java.lang.String(byteArray, 0).toString()
        }

        /**
         * Must run before decryptBytes reads decodeTable; the companion initializer calls it
         * first.
         */
        private fun initTables() {
            decodeTable = byteArrayOf()
            decodeOffset = 74
        }

        /**
         * Sets the key material that decryptString maps into its lookup grid and grid width.
         */
        private fun initKeys() {
            keyChars = charArrayOf()
            keyChar = '\uf941'
        }

        // Pairwise substitution over the key table, followed by an XOR pass.
        private fun decryptString(length: Int, encoded: String?, key: Byte): String {
            counterB = (counterA + 105) % 128
            val chars = encoded?.toCharArray()
            val scope = atd.az.completed()
            // Each key char is replaced by the char the cached method returns for its code, giving
            // the grid that pair substitution indexes into. When keyChars is null, the grid stays
            // null.
            var chArr = keyChars
            if (chArr != null) {
                val charArray = CharArray(chArr.size)
                for (i in chArr.indices) {
                    val decodedChar: Char
                    try {
                        val args = arrayOf<Any?>(chArr[i].code)
                        // The Method is looked up once under this cache key and reused afterwards.
                        // The key-char mapping and the width lookup share this entry.
                        var method: Any? = atd.a.getMessageVersion.timedout.get(-1709775791)
                        if (method == null) {
                            val cls = atd.a.getMessageVersion.getSDKTransactionID(
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 2313,
                                (TextUtils.indexOf("", '0', 0, 0) + 1).toChar(),
                                24 - (Process.myPid() shr 22)
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decryptBytes(0.toByte(), 0, 0, nameOut)
                            method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            atd.a.getMessageVersion.timedout.put(-1709775791, method)
                        }
                        decodedChar = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps failures, so the cause is rethrown to let callers see
                        // the invoked method's own exception. An exception without a cause is
                        // rethrown as is.
                        throw e.cause ?: e
                    }
                    charArray[i] = decodedChar
                }
                chArr = charArray
            }
            // intValue is the grid width; every grid index below is row * intValue + column.
            val intValue: Int
            try {
                val args = arrayOf<Any?>(keyChar.code)
                var method: Any? = atd.a.getMessageVersion.timedout.get(-1709775791)
                if (method == null) {
                    val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                    val cls = atd.a.getMessageVersion.getSDKTransactionID(
                        Process.getGidForName("") + 2314,
                        KeyEvent.getDeadChar(0, 0).toChar(),
                        (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 25
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decryptBytes(0.toByte(), 0, 0, nameOut)
                    method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    atd.a.getMessageVersion.timedout.put(-1709775791, method)
                }
                intValue = ((method as Method).invoke(null, *args) as Char).code
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The output length comes from the length argument, so encoded must hold at least
            // length chars.
            val charArray2 = CharArray(length)
            val pairedLength: Int
            // An odd length leaves one unpaired last char, which is shifted down by key on its
            // own. For length 5, the pairs cover indices 0 to 3 and index 4 is handled here.
            if (length % 2 != 0) {
                counterA = (counterB + 115) % 128
                pairedLength = length - 1
                charArray2[pairedLength] = (chars!![pairedLength].code - key).toChar()
            } else {
                pairedLength = length
            }
            // Chars are handled two at a time from index 0, with the current pair position held in
            // scope.getSDKTransactionID.
            if (pairedLength > 1) {
                scope.getSDKTransactionID = 0
                while (scope.getSDKTransactionID < pairedLength) {
                    scope.getSDKAppID = chars!![scope.getSDKTransactionID]
                    scope.getSDKReferenceNumber = chars[scope.getSDKTransactionID + 1]
                    // A pair of equal chars is not looked up in the grid; each char is shifted by
                    // key directly.
                    if (scope.getSDKAppID == scope.getSDKReferenceNumber) {
                        val i5 = counterB + 9
                        counterA = i5 % 128
                        if (i5 % 2 != 0) {
                            charArray2[scope.getSDKTransactionID] =
                                (scope.getSDKAppID.code - key).toChar()
                            charArray2[scope.getSDKTransactionID / 0] =
                                (scope.getSDKReferenceNumber.code + key).toChar()
                        } else {
                            charArray2[scope.getSDKTransactionID] =
                                (scope.getSDKAppID.code - key).toChar()
                            charArray2[scope.getSDKTransactionID + 1] =
                                (scope.getSDKReferenceNumber.code - key).toChar()
                        }
                    } else {
                        // For unequal chars, a reflective helper receives scope and intValue and
                        // returns a value. That value is compared with
                        // scope.getSDKEphemeralPublicKey to choose one of three substitution
                        // rules.
                        val pairIndex: Int
                        try {
                            val args = arrayOf<Any?>(
                                scope, scope, intValue, scope, scope, intValue, scope,
                                scope, intValue, scope, scope, intValue, scope
                            )
                            var method: Any? = atd.a.getMessageVersion.timedout.get(700818725)
                            if (method == null) {
                                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                val cls = atd.a.getMessageVersion.getSDKTransactionID(
                                    1918 - TextUtils.indexOf("", '0', 0, 0),
                                    Color.green(0).toChar(),
                                    29 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decryptBytes(55.toByte(), 0, 0, nameOut)
                                method = cls.getMethod(
                                    nameOut[0] as String,
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Any::class.java
                                )
                                atd.a.getMessageVersion.timedout.put(700818725, method)
                            }
                            pairIndex = (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // In this case the first grid index comes from a second reflective helper.
                        // The second index is computed locally from
                        // scope.AuthenticationRequestParameters and
                        // scope.getSDKEphemeralPublicKey.
                        if (pairIndex == scope.getSDKEphemeralPublicKey) {
                            counterB = (counterA + 41) % 128
                            val codeA: Int
                            try {
                                val args = arrayOf<Any?>(
                                    scope, scope, intValue, intValue, scope, scope,
                                    intValue, intValue, scope, intValue, scope
                                )
                                var method: Any? = atd.a.getMessageVersion.timedout.get(-248084636)
                                if (method == null) {
                                    val cls = atd.a.getMessageVersion.getSDKTransactionID(
                                        1721 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                                        ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 48634).toChar(),
                                        (Process.myTid() shr 22) + 24
                                    ) as Class<*>
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decryptBytes(6.toByte(), 0, 0, nameOut)
                                    method = cls.getMethod(
                                        nameOut[0] as String,
                                        Any::class.java, Any::class.java,
                                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                        Any::class.java, Any::class.java,
                                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                        Any::class.java, Int::class.javaPrimitiveType, Any::class.java
                                    )
                                    atd.a.getMessageVersion.timedout.put(-248084636, method)
                                }
                                codeA = (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val codeB = scope.AuthenticationRequestParameters * intValue +
                                scope.getSDKEphemeralPublicKey
                            charArray2[scope.getSDKTransactionID] = chArr!![codeA]
                            charArray2[scope.getSDKTransactionID + 1] = chArr[codeB]
                        } else if (scope.getDeviceData == scope.AuthenticationRequestParameters) {
                            // These writes persist in scope, so the shifted columns remain for any
                            // later read of those fields.
                            scope.getMessageVersion = (scope.getMessageVersion + intValue - 1) % intValue
                            scope.getSDKEphemeralPublicKey =
                                (scope.getSDKEphemeralPublicKey + intValue - 1) % intValue
                            val codeA = scope.getDeviceData * intValue + scope.getMessageVersion
                            val codeB = scope.AuthenticationRequestParameters * intValue +
                                scope.getSDKEphemeralPublicKey
                            charArray2[scope.getSDKTransactionID] = chArr!![codeA]
                            charArray2[scope.getSDKTransactionID + 1] = chArr[codeB]
                        } else {
                            // Otherwise the columns are swapped between the two chars: each keeps
                            // its own row but takes the other's column.
                            val codeA = scope.getDeviceData * intValue + scope.getSDKEphemeralPublicKey
                            val codeB = scope.AuthenticationRequestParameters * intValue +
                                scope.getMessageVersion
                            charArray2[scope.getSDKTransactionID] = chArr!![codeA]
                            charArray2[scope.getSDKTransactionID + 1] = chArr[codeB]
                        }
                    }
                    // Advances to the next pair; the loop ends once the index reaches
                    // pairedLength.
                    scope.getSDKTransactionID = scope.getSDKTransactionID + 2
                }
            }
            counterB = (counterA + 19) % 128
            // After substitution, every char is XORed with 13722, including an unpaired last one.
            // XOR undoes itself, so applying it twice restores a char.
            for (i2 in 0 until length) {
                charArray2[i2] = (charArray2[i2].code xor 13722).toChar()
            }
            // The result is built from the whole char array, so its length is exactly length.
            return String(charArray2)
        }
    }
}
