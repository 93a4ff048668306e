/*
 * Produces one string-valued device parameter, and in the nested class's companion it runs a
 * series of checks that each return a four-slot array describing the input plus a computed int.
 * Most of the work goes through static methods found by reflection. A class is resolved through
 * ReflectionCache from computed numbers, a method name is built by one of the local byte or char
 * decoders, and the Method is stored in ReflectionCache.entries under a fixed int key so later
 * calls skip the lookup. The decoders read byte arrays and indexes that the companion init blocks
 * assign, so those blocks must run before any decode. Small counters kept modulo 128 advance on
 * most calls, and the parity of a step picks between branches.
 */
package atd.l

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.Build
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import atd.az.ChallengeResultError
import atd.az.ChallengeResultTimeout
import com.adyen.threeds2.internal.ReflectionCache
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * Reports its value as a string obtained from decodedValue in the outer companion.
 */
class completed : DeviceParameter() {

  /**
   * Wraps the string from decodedValue in a Success.StringValue. flagA and flagB here are the
   * outer companion's counters. On the first call flagA is 0, so step is 13 and flagB becomes 13.
   * decodedValue then sets flagB to 77, and the final update gives 77 + 97 = 174, which leaves
   * flagA at 46.
   */
  override fun getDeviceParameterResult(): DeviceParameterResult {
    val step = flagA + 13
    flagB = step % 128
    val parity = step % 2
    val value: DeviceParameterResult = DeviceParameterResult.Success.StringValue(decodedValue())
    val next = flagB + 97
    flagA = next % 128
    return value
  }

  /**
   * Instances carry no state; everything lives in the companion. Constructing one, as the outer
   * companion's init does, makes the JVM initialize this class and so runs the companion init
   * block.
   */
  class getDeviceData private constructor() {

    /**
     * The marker byte is not stored or read; this constructor only delegates to the private one.
     */
    constructor(marker: Byte) : this()

    companion object {
      // Byte source for decodeString in this companion. Each decoded byte after the first
      // subtracts one entry of it. Assigned by initMain.
      private var encodedBytes: ByteArray? = null

      private var keyIndex: Int = 0

      // Byte source for decodeAltString, assigned by initAlt.
      private var encodedBytesAlt: ByteArray? = null

      private var keyIndexAlt: Int = 0

      // Parity counters advanced by decryptChars. Each update takes a sum modulo 128, so the
      // values stay in 0..127.
      private var counterA: Int = 0

      private var counterB: Int = 0

      // Counters advanced by getSDKAppID, kept in 0..127 the same way.
      private var flagA: Int = 0

      private var flagB: Int = 0

      // Three XOR operands for the last step of decryptChars. Each is XORed with the same 64-bit
      // constant before it reaches the output character.
      private var longKey: Long = 0L

      private var intKey: Int = 0

      private var charKey: Char = '\u0000'

      // Runs once when this class is initialized. The alt byte source is set first, then the
      // counters, the main byte source and the XOR operands, so decryptChars and both decoders see
      // assigned values on their first call.
      init {
        initAlt()
        counterA = 0
        counterB = 1
        initMain()
        flagA = 0
        flagB = 1
        longKey = 230918054337398574L
        intKey = 1458778038
        charKey = '\u2fb6'
      }

      // Decodes the encoded string into out[0], one character per position. It mixes a key array
      // and a table array, then XORs each encoded char with a key char and three fixed operands. A
      // ChallengeResultTimeout instance is the shared state: its sdkTransactionId is the loop
      // position, its deviceData supplies the new key char, and four reflected helpers receive it
      // or values derived from it. A null keyText, tableText or encoded reaches a !! and throws
      // NullPointerException.
      private fun decryptChars(
        keyText: String?,
        tableText: String?,
        xorChar: Char,
        encoded: String?,
        shift: Int,
        out: Array<Any?>
      ) {
        // With counterB at 1 on the first call, entry is 112 and counterA becomes 112.
        val entry = counterB + 111
        counterA = entry % 128
        val encodedChars: CharArray? = encoded?.toCharArray()
        val table: CharArray?
        if (tableText != null) {
          val step = counterA + 29
          counterB = step % 128
          if (step % 2 == 0) {
            table = tableText.toCharArray()
            val fault = 39 / 0
          } else {
            table = tableText.toCharArray()
          }
        } else {
          table = null
        }
        val keys: CharArray?
        if (keyText != null) {
          val step = counterA + 71
          counterB = step % 128
          if (step % 2 == 0) {
            keys = keyText.toCharArray()
            val fault = 92 / 0
          } else {
            keys = keyText.toCharArray()
          }
        } else {
          keys = null
        }
        val timeout = ChallengeResultTimeout()
        val keyLength = keys!!.size
        // The mixing below writes only into mixedKeys and mixedTable; the converted arrays stay as
        // they were.
        val mixedKeys = CharArray(keyLength)
        val tableLength = table!!.size
        val mixedTable = CharArray(tableLength)
        System.arraycopy(keys, 0, mixedKeys, 0, keyLength)
        System.arraycopy(table, 0, mixedTable, 0, tableLength)
        mixedKeys[0] = (mixedKeys[0].code xor xorChar.code).toChar()
        // Adds shift, cut to 16 bits by toChar, to the third table char, so the table needs at
        // least three chars. A shift of 0x10001 adds 1.
        mixedTable[2] = (mixedTable[2].code + shift.toChar().code).toChar()
        val encodedLength = encodedChars!!.size
        val decoded = CharArray(encodedLength)
        // The position lives in the shared state object rather than in a local, so it travels with
        // that object into the reflected helpers.
        timeout.sdkTransactionId = 0
        while (timeout.sdkTransactionId < encodedLength) {
          val step = counterA + 53
          counterB = step % 128
          val parity = step % 2
          // First reflected helper: a static method that takes the state object and returns the
          // table index for this position. It is resolved once, with its name from
          // decodeAltString, and then cached under 262890898.
          val tableIndex = try {
            var method: Any? = ReflectionCache.entries.get(262890898)
            if (method == null) {
              val type = ReflectionCache.resolveClass(AndroidCharacter.getMirror('0').code + 1814,
                (ImageFormat.getBitsPerPixel(0) + 1).toChar(),
                TextUtils.getOffsetAfter("", 0) + 21) as Class<*>
              val low = 0.toByte()
              val high = (low + 1).toByte()
              val name = arrayOfNulls<Any>(1)
              decodeAltString(low.toInt(), high.toInt(), (high - 1).toByte().toShort(), name)
              method = type.getMethod(name[0] as String, Any::class.java)
              ReflectionCache.entries.put(262890898, method)
            }
            (method as Method).invoke(null, timeout) as Int
          } catch (e: Throwable) {
            // Rethrows the cause, so an InvocationTargetException is unwrapped and callers see the
            // helper's own exception. A lookup failure has no cause and is rethrown as it is.
            throw e.cause ?: e
          }
          // Second helper, same pattern; it returns keySlot, the index of the key and table
          // entries replaced this round.
          val keySlot = try {
            var method: Any? = ReflectionCache.entries.get(-2032575242)
            if (method == null) {
              method = (ReflectionCache.resolveClass(224 - TextUtils.indexOf("", '0'),
                TextUtils.getTrimmedLength("").toChar(),
                View.MeasureSpec.getMode(0) + 43) as Class<*>).getMethod("", Any::class.java)
              ReflectionCache.entries.put(-2032575242, method)
            }
            (method as Method).invoke(null, timeout) as Int
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
          // Cycles through the first four mixed key chars, so keys needs at least four. Position 5
          // reads mixedKeys[1], and a char of code 2 gives 65436.
          val scaled = mixedKeys[timeout.sdkTransactionId % 4].code * 32718
          val tableChar = mixedTable[tableIndex]
          // Third helper; it takes the state, scaled and the table char, and its return value is
          // not used.
          try {
            var method: Any? = ReflectionCache.entries.get(484986213)
            if (method == null) {
              val type = ReflectionCache.resolveClass(2446 - TextUtils.getOffsetAfter("", 0),
                (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
                TextUtils.indexOf("", "", 0, 0) + 18) as Class<*>
              val low = 0.toByte()
              val name = arrayOfNulls<Any>(1)
              decodeAltString(low.toInt(), low.toInt(), low.toShort(), name)
              method = type.getMethod(name[0] as String, Any::class.java, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType)
              ReflectionCache.entries.put(484986213, method)
            }
            (method as Method).invoke(null, timeout, scaled, tableChar.code)
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
          // Applies the same multiplier to the key char at keySlot and pairs it with the table
          // char at tableIndex for the fourth helper.
          val scaledSlot = mixedKeys[keySlot].code * 32718
          val slotChar = mixedTable[tableIndex]
          // Fourth helper; it returns the char written into the table at keySlot.
          val replaced = try {
            var method: Any? = ReflectionCache.entries.get(-919285918)
            if (method == null) {
              method = (ReflectionCache.resolveClass(2969 - (android.os.Process.myPid() shr 22),
                (ImageFormat.getBitsPerPixel(0) + 9914).toChar(),
                TextUtils.lastIndexOf("", '0') + 38) as Class<*>).getMethod("", Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType)
              ReflectionCache.entries.put(-919285918, method)
            }
            (method as Method).invoke(null, scaledSlot, slotChar.code) as Char
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
          mixedTable[keySlot] = replaced
          // The key slot is overwritten before the XOR below, so each output char uses the char
          // just taken from state.deviceData, not the old key.
          mixedKeys[keySlot] = timeout.deviceData
          val position = timeout.sdkTransactionId
          // XOR is order-independent, so each output char is the encoded char XOR the new key char
          // XOR the three operands. Each operand is first XORed with the same constant, and intKey
          // and charKey are then cut back to 32 and 16 bits.
          val mixed = (encodedChars[timeout.sdkTransactionId].code xor mixedKeys[keySlot].code).toLong() xor
            (longKey xor 0xc5b1da3056f32fb6uL.toLong())
          // The final toInt().toChar() keeps the low 16 bits of the combined Long.
          decoded[position] = (((intKey.toLong() xor 0xc5b1da3056f32fb6uL.toLong()).toInt().toLong() xor mixed) xor
            (charKey.code.toLong() xor 0xc5b1da3056f32fb6uL.toLong()).toInt().toChar().code.toLong()).toInt().toChar()
          timeout.sdkTransactionId++
        }
        // The result is passed back through out[0] rather than returned, the same convention the
        // other decoders use.
        out[0] = String(decoded)
      }

      // Returns [intArrayOf(input), intArrayOf(marked), null, IntArray(1)]. marked is input, input
      // xor 1 or input xor 10, depending on which check fires. Slot 3 holds the int from a
      // reflected three-int static method called with seed, a mode and an argument derived from
      // input. The checks run in order: null context, a bit in a field of an object obtained from
      // the context, set membership of constants combined with API 30, then a property comparison
      // chosen by API level. The first check that decides returns.
      @JvmStatic
      fun getSDKAppID(context: Context?, input: Int, seed: Int): Array<Any?> {
        // All five computed calls share this cache key. Whichever path runs first resolves the
        // three-int method, and later paths reuse it.
        val cacheKey = 552468314
        // Mode passed when a check fires; plainMode 0 is used otherwise.
        val flaggedMode = 16
        val plainMode = 0
        // With no context the remaining checks cannot run, so a plain result with slot 1 equal to
        // input is returned at once.
        if (context == null) {
          val result = arrayOf<Any?>(intArrayOf(input), intArrayOf(input), null, IntArray(1))
          val inverted = input.inv()
          // The argument is a fixed function of input, built from OR, NOT and constant multiples
          // in wrapping 32-bit Int arithmetic. Each branch uses its own constants.
          val argument = 1327381317 + ((0xf0690a6e.toInt() or input).inv() or 0xd110f74d.toInt()) * -318 +
            ((0xd110f74d.toInt() or input).inv() or (inverted or 0x2ffffdb3).inv()) * 318 +
            ((input or 0x2ffffdb3).inv() or (0xdf96f7dd.toInt() or inverted).inv()) * 318
          val computed = try {
            var method: Any? = ReflectionCache.entries.get(cacheKey)
            if (method == null) {
              val type = ReflectionCache.resolveClass(View.resolveSize(0, 0) + 2244,
                (KeyEvent.getModifierMetaStateMask().toByte() + 46665).toChar(),
                26 - (ViewConfiguration.getPressedStateDuration() shr 16)) as Class<*>
              // The method name comes from decodeString seeded by key[6] and key[63], so
              // encodedBytes must hold at least 64 entries here.
              val key = encodedBytes
              val first = (key!![6] - 1).toByte()
              val second = (key[63] - 1).toByte()
              val name = arrayOfNulls<Any>(1)
              decodeString(first, second.toShort(), (second.toInt() or 0x15).toByte(), name)
              method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType)
              ReflectionCache.entries.put(cacheKey, method)
            }
            (method as Method).invoke(null, seed, plainMode, argument) as Int
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
          (result[3] as IntArray)[0] = computed
          return result
        }
        val entry = flagA + 109
        flagB = entry % 128
        // Calls a no-arg method on context, with class and method names from decryptChars, to
        // obtain the object whose field is tested below.
        val target: Any? = try {
          val keyChar = (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
          val keyShift = (ViewConfiguration.getFadingEdgeLength() shr 16) + 1652451182
          val className = arrayOfNulls<Any>(1)
          decryptChars("", "", keyChar,
            "",
            keyShift, className)
          val type = Class.forName((className[0] as String).intern())
          val methodChar = (TextUtils.indexOf("", '0', 0) + 28157).toChar()
          val methodShift = ViewConfiguration.getTapTimeout() shr 16
          val methodName = arrayOfNulls<Any>(1)
          decryptChars("", "", methodChar,
            "",
            methodShift, methodName)
          type.getMethod((methodName[0] as String).intern()).invoke(context)
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
        val friction = ViewConfiguration.getScrollFriction()
        val holderChar = ((if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) - 1).toChar()
        val holderShift = ExpandableListView.getPackedPositionForGroup(0).sign
        val holderName = arrayOfNulls<Any>(1)
        decryptChars("", "", holderChar,
          "",
          holderShift, holderName)
        // The class holding the field read from target; both its name and the field name are
        // decrypted.
        val holderType = Class.forName((holderName[0] as String).intern())
        val fieldChar = (17779 - Color.red(0)).toChar()
        val fieldShift = 851121614 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
        val fieldName = arrayOfNulls<Any>(1)
        decryptChars("", "", fieldChar, "", fieldShift,
          fieldName)
        val result: Array<Any?>
        // Tests the bit of value 2 in the int field; if it is set, the flagged branch runs with
        // mode 16.
        if ((holderType.getField((fieldName[0] as String).intern()).getInt(target) and 2) != 0) {
          // Slot 1 becomes input xor 1; for example 6 becomes 7.
          result = arrayOf(intArrayOf(input), intArrayOf(input xor 1), null, IntArray(1))
          val inverted = input.inv()
          val cleared = (0xf8dd0e02.toInt() or input).inv()
          val argument = -812653114 + ((0xc89cf3b9.toInt() or inverted).inv() or cleared) * 1150 +
            ((0x722f1fd or inverted).inv() or cleared) * -575 +
            ((inverted or 0x37630c46).inv() or (0xc89cf3b9.toInt() or input).inv()) * 575
          val computed = try {
            var method: Any? = ReflectionCache.entries.get(cacheKey)
            if (method == null) {
              val type = ReflectionCache.resolveClass(2244 - KeyEvent.getDeadChar(0, 0),
                (android.os.Process.getGidForName("") + 46665).toChar(),
                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 26) as Class<*>
              val key = encodedBytes
              val first = (key!![6] - 1).toByte()
              val second = (key[63] - 1).toByte()
              val name = arrayOfNulls<Any>(1)
              decodeString(first, second.toShort(), (second.toInt() or 0x15).toByte(), name)
              method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType)
              ReflectionCache.entries.put(cacheKey, method)
            }
            (method as Method).invoke(null, seed, flaggedMode, argument) as Int
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
          (result[3] as IntArray)[0] = computed
        } else {
          // Bit clear: slot 1 stays equal to input and mode 0 is used.
          result = arrayOf(intArrayOf(input), intArrayOf(input), null, IntArray(1))
          val argument = ((0xc40f2130.toInt() or input).inv() or 0x3960c08b) * -283 - 1401235476 +
            (0xfd6fe1bb.toInt() or input).inv() * 283
          val computed = try {
            var method: Any? = ReflectionCache.entries.get(cacheKey)
            if (method == null) {
              val base = (ViewConfiguration.getScrollBarSize() shr 8) + 2244
              val scrollFriction = ViewConfiguration.getScrollFriction()
              val type = ReflectionCache.resolveClass(base,
                (46665 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar(),
                26 - (ViewConfiguration.getLongPressTimeout() shr 16)) as Class<*>
              val key = encodedBytes
              val first = (key!![6] - 1).toByte()
              val second = (key[63] - 1).toByte()
              val name = arrayOfNulls<Any>(1)
              decodeString(first, second.toShort(), (second.toInt() or 0x15).toByte(), name)
              method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType)
              ReflectionCache.entries.put(cacheKey, method)
            }
            (method as Method).invoke(null, seed, plainMode, argument) as Int
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
          (result[3] as IntArray)[0] = computed
        }
        // input xor 1 never equals input, so the flagged branch returns here. Only the plain
        // branch goes on to the later checks.
        if ((result[1] as IntArray)[0] != input) {
          return result
        }
        @Suppress("UNCHECKED_CAST")
        val set = try {
          var method: Any? = ReflectionCache.entries.get(490796978)
          if (method == null) {
            val type = ReflectionCache.resolveClass(1457 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
              ((ViewConfiguration.getPressedStateDuration() shr 16) + 41772).toChar(),
              29 - (ViewConfiguration.getTapTimeout() shr 16)) as Class<*>
            val key = encodedBytes
            val first = key!![29]
            val second = key[7]
            val name = arrayOfNulls<Any>(1)
            decodeString(first, first.toShort(), second, name)
            method = type.getMethod(name[0] as String)
            ReflectionCache.entries.put(490796978, method)
          }
          (method as Method).invoke(null) as Set<Any?>
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
        val maxVolume = AudioTrack.getMaxVolume()
        // The class holding the constant looked up in the set. Its first number is 1456 plus the
        // sign of the maximum track volume.
        val constants = ReflectionCache.resolveClass((if (maxVolume > 0.0f) 1
          else if (maxVolume == 0.0f) 0 else -1) + 1456, (41772 - TextUtils.getOffsetBefore("", 0)).toChar(),
          77 - AndroidCharacter.getMirror('0').code) as Class<*>
        // From here key is the non-null main byte source used by every later name decode in this
        // method. The later decodes index up to key[64], so it needs at least 65 entries.
        val key = encodedBytes!!
        val first = (key[6] - 1).toByte()
        val second = (key[7] - 1).toByte()
        val third = key[61]
        val constantName = arrayOfNulls<Any>(1)
        decodeString(first, second.toShort(), third, constantName)
        var listed = true
        // Reads the named static field and checks whether the set contains its value. If it does
        // not, a second constant is checked, and that result decides listed.
        if (!set.contains(constants.getField(constantName[0] as String).get(null))) {
          val step = flagB + 59
          flagA = step % 128
          if (step % 2 != 0) {
            val otherConstants = ReflectionCache.resolveClass(TextUtils.indexOf("", "") + 1457,
              (41772 - (ViewConfiguration.getPressedStateDuration() shr 16)).toChar(),
              (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 29) as Class<*>
            val otherFirst = key[29]
            val otherSecond = key[7]
            val otherName = arrayOfNulls<Any>(1)
            decodeString(otherFirst, otherFirst.toShort(), otherSecond, otherName)
            set.contains(otherConstants.getField(otherName[0] as String).get(null))
            throw NullPointerException()
          }
          val minVolume = AudioTrack.getMinVolume()
          val otherConstants = ReflectionCache.resolveClass((if (minVolume > 0.0f) 1
            else if (minVolume == 0.0f) 0 else -1) + 1457,
            (41771 - ImageFormat.getBitsPerPixel(0)).toChar(),
            28 - MotionEvent.axisFromString("")) as Class<*>
          val otherFirst = key[29]
          val otherSecond = key[7]
          val otherName = arrayOfNulls<Any>(1)
          decodeString(otherFirst, otherFirst.toShort(), otherSecond, otherName)
          listed = set.contains(otherConstants.getField(otherName[0] as String).get(null))
        }
        // A listed constant on API level 30 ends the method with a plain result whose argument
        // uses its own constants.
        if (listed && Build.VERSION.SDK_INT == 30) {
          val sdkResult = arrayOf<Any?>(intArrayOf(input), intArrayOf(input), null, IntArray(1))
          val inverted = input.inv()
          val argument = -914810883 + ((0x299c7f4 or inverted).inv() or 0x3964300b) * -108 +
            ((inverted or 0x3bec364f).inv() or ((0xc413c9b0.toInt() or input).inv() or 0x11c1b0)) * 54 +
            (input or 0x11c1b0) * 54
          val computed = try {
            var method: Any? = ReflectionCache.entries.get(cacheKey)
            if (method == null) {
              val type = ReflectionCache.resolveClass(2243 - MotionEvent.axisFromString(""),
                (TextUtils.indexOf("", '0') + 46665).toChar(),
                25 - TextUtils.lastIndexOf("", '0')) as Class<*>
              val nameFirst = (key[6] - 1).toByte()
              val nameSecond = (key[63] - 1).toByte()
              val name = arrayOfNulls<Any>(1)
              decodeString(nameFirst, nameSecond.toShort(), (nameSecond.toInt() or 0x15).toByte(), name)
              method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType)
              ReflectionCache.entries.put(cacheKey, method)
            }
            (method as Method).invoke(null, seed, plainMode, argument) as Int
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
          (sdkResult[3] as IntArray)[0] = computed
          return sdkResult
        }
        // Any exception while reading the platform value counts as no match.
        val matches: Boolean = try {
          // Up to API 33 the check reads a value through a static method that takes a String and
          // compares it with a decrypted expected string. Kotlin == on these operands calls
          // equals, so a null value simply does not match.
          if (Build.VERSION.SDK_INT <= 33) {
            val nameChar = (Gravity.getAbsoluteGravity(0, 0) + 28840).toChar()
            val nameShift = (android.os.Process.myPid() shr 22) + 836104322
            val propertyName = arrayOfNulls<Any>(1)
            decryptChars("", "", nameChar,
              "",
              nameShift, propertyName)
            val property = (propertyName[0] as String).intern()
            val value = try {
              var method: Any? = ReflectionCache.entries.get(416364664)
              if (method == null) {
                // The class number is 1487 minus the sign of the elapsed CPU time.
                val cpuTime = android.os.Process.getElapsedCpuTime()
                val type = ReflectionCache.resolveClass(1487 - cpuTime.sign,
                  (TextUtils.getOffsetAfter("", 0) + 16176).toChar(),
                  -16777180 - Color.rgb(0, 0, 0)) as Class<*>
                val nameSecond = key[18]
                val nameThird = key[29]
                val name = arrayOfNulls<Any>(1)
                decodeString(57.toByte(), nameSecond.toShort(), nameThird, name)
                method = type.getMethod(name[0] as String, String::class.java)
                ReflectionCache.entries.put(416364664, method)
              }
              (method as Method).invoke(null, property)
            } catch (e: Throwable) {
              throw e.cause ?: e
            }
            val expectedChar = (61729 - ImageFormat.getBitsPerPixel(0)).toChar()
            val expectedShift = 375680146 - ExpandableListView.getPackedPositionType(0L)
            val expected = arrayOfNulls<Any>(1)
            decryptChars("", "", expectedChar, "", expectedShift, expected)
            value == (expected[0] as String).intern()
          } else {
            // Above API 33 a reflected method returns a Long, and the comparison uses bits derived
            // from that Long and from input.
            val step = flagB + 5
            flagA = step % 128
            val parity = step % 2
            val childPosition = ExpandableListView.getPackedPositionForChild(0, 0)
            val nameChar = (59340 - childPosition.sign).toChar()
            val nameShift = TextUtils.indexOf("", "", 0, 0)
            val propertyName = arrayOfNulls<Any>(1)
            decryptChars("", "", nameChar,
              "",
              nameShift, propertyName)
            val property = (propertyName[0] as String).intern()
            val marker = try {
              var method: Any? = ReflectionCache.entries.get(-1512020881)
              if (method == null) {
                val type = ReflectionCache.resolveClass((ViewConfiguration.getEdgeSlop() shr 16) + 2270,
                  (TextUtils.lastIndexOf("", '0') + 1).toChar(),
                  TextUtils.lastIndexOf("", '0', 0) + 21) as Class<*>
                val nameFirst = (key[6] + 1).toByte()
                val nameSecond = (key[18] - 1).toByte()
                val nameThird = key[64]
                val name = arrayOfNulls<Any>(1)
                decodeString(nameFirst, nameSecond.toShort(), nameThird, name)
                method = type.getMethod(name[0] as String, String::class.java)
                ReflectionCache.entries.put(-1512020881, method)
              }
              // A non-Long result fails the cast. That ClassCastException has no cause, so it is
              // rethrown unchanged and the outer catch turns it into no match. An Error is not an
              // Exception, so it is not caught there.
              val longValue = (method as Method).invoke(null, property) as Long
              val base = -1240752001L
              val allBits = -1L
              // masked simplifies to longValue AND NOT base. inputMask is NOT base AND NOT input,
              // with input sign-extended to 64 bits.
              val masked = ((longValue xor allBits) or base) xor allBits
              val inputMask = allBits xor (base or input.toLong())
              val weight = 658L
              // Combines longValue, base and the two masks with fixed weights in wrapping 64-bit
              // Long arithmetic.
              val mixed = 659 * base + -657 * longValue +
                -658 * (((((base xor allBits) or longValue) xor allBits) or masked) or inputMask) +
                weight * masked + weight * (masked or inputMask) + 1957558249
              val inverted = input.inv()
              // highMask and lowMask are Int masks derived from input. They are applied to the
              // high and low 32 bits of mixed respectively.
              val highMask = 1754752898 + ((0x4da5fb7d or inverted).inv() or 0x8045a2d) * -828 +
                (0x4da5fb7d or inverted) * -828 - 618228616
              val lowMask = -1466593018 + ((inverted or 0x4090db28).inv() or 0xeae6857e.toInt()) * -235 +
                ((0x4090db28 or input).inv() or 0xeae6857e.toInt()) * -470 +
                ((0xeaf6df7e.toInt() or input).inv() or 0x40808128) * 235
              // A match needs the OR of the two masked halves to be exactly 1. In that case the
              // helper yields 56, otherwise 47, and only 56 counts as a match.
              if ((((mixed shr 32).toInt() and highMask) or (mixed.toInt() and lowMask)) == 1) 56 else 47
            } catch (e: Throwable) {
              throw e.cause ?: e
            }
            marker == 56
          }
        } catch (e: Exception) {
          false
        }
        // A match sets slot 1 to input xor 10, for example 3 becomes 9, and uses mode 16.
        if (matches) {
          val step = flagB + 17
          flagA = step % 128
          val parity = step % 2
          val matchResult = arrayOf<Any?>(intArrayOf(input), intArrayOf(input xor 0xa), null, IntArray(1))
          val inverted = input.inv()
          val argument = 1007923210 + ((0xf7011b30.toInt() or inverted).inv() or 0x35871974) * -90 +
            ((0xf7011b30.toInt() or input).inv() or 0xc2000200.toInt()) * -45 +
            ((inverted or 0x35871974).inv() or ((input or 0xca78e68b.toInt()).inv() or 0xf7011b30.toInt())) * 45
          val computed = try {
            var method: Any? = ReflectionCache.entries.get(cacheKey)
            if (method == null) {
              val type = ReflectionCache.resolveClass((ViewConfiguration.getPressedStateDuration() shr 16) + 2244,
                (TextUtils.lastIndexOf("", '0', 0, 0) + 46665).toChar(),
                ExpandableListView.getPackedPositionType(0L) + 26) as Class<*>
              val nameKey = encodedBytes
              val nameFirst = (nameKey!![6] - 1).toByte()
              val nameSecond = (nameKey[63] - 1).toByte()
              val name = arrayOfNulls<Any>(1)
              decodeString(nameFirst, nameSecond.toShort(), (nameSecond.toInt() or 0x15).toByte(), name)
              method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType)
              ReflectionCache.entries.put(cacheKey, method)
            }
            (method as Method).invoke(null, seed, flaggedMode, argument) as Int
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
          (matchResult[3] as IntArray)[0] = computed
          return matchResult
        }
        // No check fired: slot 1 equals input and mode 0 is used.
        val plainResult = arrayOf<Any?>(intArrayOf(input), intArrayOf(input), null, IntArray(1))
        val inverted = input.inv()
        val argument = 1312243227 + ((inverted or 0xf6fffefe.toInt()).inv() or (0xcf8e07bd.toInt() or inverted).inv()) * -184 +
          (0x28a0280 or (0xcd04053d.toInt() or inverted).inv() or (0xf475fc7e.toInt() or inverted).inv()) * 184 +
          488436776
        val computed = try {
          var method: Any? = ReflectionCache.entries.get(cacheKey)
          if (method == null) {
            // The class number is 2244 plus the sign of the minimum track volume.
            val minVolume = AudioTrack.getMinVolume()
            val type = ReflectionCache.resolveClass((if (minVolume > 0.0f) 1
              else if (minVolume == 0.0f) 0 else -1) + 2244,
              (46663 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
              26 - (ViewConfiguration.getPressedStateDuration() shr 16)) as Class<*>
            val nameKey = encodedBytes
            val nameFirst = (nameKey!![6] - 1).toByte()
            val nameSecond = (nameKey[63] - 1).toByte()
            val name = arrayOfNulls<Any>(1)
            decodeString(nameFirst, nameSecond.toShort(), (nameSecond.toInt() or 0x15).toByte(), name)
            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
              Int::class.javaPrimitiveType)
            ReflectionCache.entries.put(cacheKey, method)
          }
          (method as Method).invoke(null, seed, plainMode, argument) as Int
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
        (plainResult[3] as IntArray)[0] = computed
        return plainResult
      }

      // Builds a Latin-1 string of 31 - sizeSeed bytes. The first byte is valueSeed + 65, and each
      // next byte is the previous value minus key[index] plus 6. index starts at 66 - 2 *
      // indexSeed and rises by one per byte. For example, sizeSeed 30 gives one byte, returned
      // without reading the key. Values are kept as Int and cut to a byte when stored.
      private fun decodeString(valueSeed: Byte, sizeSeed: Short, indexSeed: Byte, out: Array<Any?>) {
        var index = 65 - indexSeed * 2
        val key = encodedBytes
        var value = valueSeed + 65
        val result = ByteArray(31 - sizeSeed)
        val last = 30 - sizeSeed
        var position = 0
        // Without a key the start value is replaced by index - last + 6. The first byte is still
        // stored, but any second byte needs the key.
        if (key == null) {
          value = index + -last + 6
        }
        while (true) {
          index++
          result[position] = value.toByte()
          if (position == last) {
            // ISO-8859-1 maps each byte to the char with the same code, so the string has exactly
            // one char per byte.
            out[0] = String(result, Charsets.ISO_8859_1)
            return
          }
          val delta = key!![index]
          position++
          value = value + -delta + 6
        }
      }

      // Same scheme with different seeds. size is 1 - 4 * sizeSeed, the first byte is 106 - 4 *
      // valueSeed, and each next byte subtracts key[index], with index starting at 4 - 3 *
      // indexSeed and no +6 step. sizeSeed 0 gives a single byte, returned before the key is read;
      // sizeSeed -1 gives five bytes.
      private fun decodeAltString(sizeSeed: Int, valueSeed: Int, indexSeed: Short, out: Array<Any?>) {
        val size = 1 - sizeSeed * 4
        val key = encodedBytesAlt
        var index = 4 - indexSeed * 3
        var value = 106 - valueSeed * 4
        val result = ByteArray(size)
        var position = 0
        // With no key the start value becomes size minus that value, and index moves up one.
        if (key == null) {
          value = -value + size
          index++
        }
        while (true) {
          val next = position + 1
          result[position] = value.toByte()
          if (next == size) {
            out[0] = String(result, Charsets.ISO_8859_1)
            return
          }
          value = -key!![index] + value
          index++
          position = next
        }
      }

      // Assigns encodedBytes and keyIndex; init calls it after initAlt and the counter setup.
      private fun initMain() {
        encodedBytes = ByteArray(0)
        keyIndex = 179
      }

      // Assigns the byte source read by decodeAltString; init calls it first.
      private fun initAlt() {
        encodedBytesAlt = ByteArray(0)
        keyIndexAlt = 238
      }
    }
  }

  /**
   * Holds the state behind decodedValue: the byte key for decodeString, the char source for
   * decodeChars, and two counter pairs kept modulo 128.
   */
  companion object {

    /**
     * Byte source read by decodeString below, assigned by initKey.
     */
    private var encodedBytes: ByteArray? = null

    /**
     * Seed for the reflected method names in decodeChars. initKey sets it to 1, so those
     * decodeString calls get sizeSeed 0 and produce single-byte names without reading the key.
     */
    private var keyIndex: Int = 0

    /**
     * Chars that decodeChars maps through a reflected helper and then slices; assigned by
     * initSourceChars.
     */
    private var sourceChars: CharArray? = null

    /**
     * Counters advanced by decodeChars; the parity of a step picks a branch.
     */
    private var counterA: Int = 0

    private var counterB: Int = 0

    /**
     * Counters shared by getDeviceParameterResult, decodedValue and the init block.
     */
    private var flagA: Int = 0

    private var flagB: Int = 0

    /**
     * Runs once when the outer class is initialized. keyIndex is set to 0 and then to 1 by
     * initKey. Constructing getDeviceData last also runs the nested companion's init. With flagA
     * 0, step is 5 and flagB becomes 5, and the odd step skips the throw.
     */
    init {
      keyIndex = 0
      initKey()
      counterA = 0
      counterB = 1
      flagA = 0
      flagB = 1
      initSourceChars()
      getDeviceData(0.toByte())
      val step = flagA + 5
      flagB = step % 128
      if (step % 2 == 0) {
        throw NullPointerException()
      }
    }

    /**
     * Picks reverse from the parity of flagA + 77 and returns the interned result of decodeChars.
     * On the first call flagA is 0, so step 77 is odd, decodeChars runs with reverse false, and
     * flagB is left at 77.
     */
    private fun decodedValue(): String {
      val step = flagA + 77
      flagB = step % 128
      val parity = step % 2
      val params = intArrayOf()
      val decoded: Any?
      if (parity == 0) {
        val out = arrayOfNulls<Any>(1)
        decodeChars("", params, true, out)
        decoded = out[0]
      } else {
        val out = arrayOfNulls<Any>(1)
        decodeChars("", params, false, out)
        decoded = out[0]
      }
      return (decoded as String).intern()
    }

    /**
     * Builds out[0] in stages. Each source char is mapped by a reflected helper, then a window of
     * length chars starting at offset is copied. Positions are optionally transformed against a
     * mask so that each depends on the char decoded before it. The text is then optionally
     * rotated, reversed and shifted down. params holds offset, length, shift and rotation in that
     * order, and a ChallengeResultError instance carries the position in its sdkAppId field.
     */
    private fun decodeChars(text: String?, params: IntArray, reverse: Boolean, out: Array<Any?>) {
      // On the first call counterA is 0, so entry is 7, which is odd, and the throw is skipped.
      val entry = counterA + 7
      counterB = entry % 128
      if (entry % 2 == 0) {
        throw NullPointerException()
      }
      val mask: ByteArray? = if (text != null) (text as java.lang.String).getBytes("") else null
      val state = ChallengeResultError()
      val offset = params[0]
      val length = params[1]
      val shift = params[2]
      val rotation = params[3]
      // Maps into a new array, so sourceChars itself stays unchanged and each call starts from the
      // same chars.
      var source = sourceChars
      if (source != null) {
        val size = source.size
        val mapped = CharArray(size)
        for (index in 0 until size) {
          val step = counterA + 81
          counterB = step % 128
          val parity = step % 2
          val original = source[index]
          val converted = try {
            var method: Any? = ReflectionCache.entries.get(-1708792688)
            if (method == null) {
              val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
              val type = ReflectionCache.resolveClass(2314 - zoomTimeout.sign,
                View.MeasureSpec.getMode(0).toChar(), 24 - View.MeasureSpec.makeMeasureSpec(0, 0)) as Class<*>
              // Method names are derived from keyIndex. The offsets +3, +4 and +1 on the last seed
              // give each of the three helpers a different name.
              val base = keyIndex
              val low = (-base).toByte()
              val name = arrayOfNulls<Any>(1)
              decodeString((base - 1).toByte().toInt(), low.toShort(), (low + 3).toByte().toShort(), name)
              method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
              ReflectionCache.entries.put(-1708792688, method)
            }
            (method as Method).invoke(null, original.code) as Char
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
          mapped[index] = converted
        }
        source = mapped
      }
      // Throws if offset + length exceeds the source size.
      var result = CharArray(length)
      System.arraycopy(source, offset, result, 0, length)
      if (mask != null) {
        val decoded = CharArray(length)
        state.sdkAppId = 0
        val step = counterB + 19
        counterA = step % 128
        if (step % 2 != 0) {
          val half = 5 / 2
        }
        var previous = '\u0000'
        while (state.sdkAppId < length) {
          // A mask byte of 1 selects one helper and any other value selects the other. Both take
          // the current char and the previous decoded char.
          if (mask[state.sdkAppId].toInt() == 1) {
            val index = state.sdkAppId
            val current = result[state.sdkAppId]
            val converted = try {
              var method: Any? = ReflectionCache.entries.get(10570995)
              if (method == null) {
                val type = ReflectionCache.resolveClass((ViewConfiguration.getMaximumDrawingCacheSize()
                  shr 24) + 558, (Color.argb(0, 0, 0, 0) + 5486).toChar(),
                  22 - TextUtils.indexOf("", '0', 0, 0)) as Class<*>
                val base = keyIndex
                val low = (-base).toByte()
                val name = arrayOfNulls<Any>(1)
                decodeString((base - 1).toByte().toInt(), low.toShort(), (low + 4).toByte().toShort(), name)
                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                ReflectionCache.entries.put(10570995, method)
              }
              (method as Method).invoke(null, current.code, previous.code) as Char
            } catch (e: Throwable) {
              throw e.cause ?: e
            }
            decoded[index] = converted
          } else {
            val index = state.sdkAppId
            val current = result[state.sdkAppId]
            val converted = try {
              var method: Any? = ReflectionCache.entries.get(-502074319)
              if (method == null) {
                val base = 201 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                val threadTime = SystemClock.currentThreadTimeMillis()
                method = (ReflectionCache.resolveClass(base,
                  ((if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) - 1).toChar(),
                  23 - TextUtils.lastIndexOf("", '0', 0, 0)) as Class<*>)
                  .getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                ReflectionCache.entries.put(-502074319, method)
              }
              (method as Method).invoke(null, current.code, previous.code) as Char
            } catch (e: Throwable) {
              throw e.cause ?: e
            }
            decoded[index] = converted
            val next = counterB + 101
            counterA = next % 128
            val parity = next % 2
          }
          // The chain uses the decoded output, so changing one position changes how every later
          // position is decoded.
          previous = decoded[state.sdkAppId]
          // Advances the shared position through the reflected helper.
          try {
            var method: Any? = ReflectionCache.entries.get(-399400818)
            if (method == null) {
              val type = ReflectionCache.resolveClass(854 - Color.blue(0),
                (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(),
                24 - View.combineMeasuredStates(0, 0)) as Class<*>
              val base = keyIndex
              val low = (-base).toByte()
              val name = arrayOfNulls<Any>(1)
              decodeString((base - 1).toByte().toInt(), low.toShort(), (low + 1).toByte().toShort(), name)
              method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
              ReflectionCache.entries.put(-399400818, method)
            }
            (method as Method).invoke(null, state, state)
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
        }
        result = decoded
      }
      if (rotation > 0) {
        val step = counterA + 35
        counterB = step % 128
        if (step % 2 == 0) {
          val copy = CharArray(length)
          System.arraycopy(result, 0, copy, 1, length)
          val shifted = length shl rotation
          System.arraycopy(copy, 1, result, shifted, rotation)
          System.arraycopy(copy, rotation, result, 1, shifted)
        } else {
          val copy = CharArray(length)
          System.arraycopy(result, 0, copy, 0, length)
          // Rotates left by rotation; for length 5 and rotation 2, abcde becomes cdeab.
          val remaining = length - rotation
          System.arraycopy(copy, 0, result, remaining, rotation)
          System.arraycopy(copy, rotation, result, 0, remaining)
        }
      }
      // Reverses into a new array, for example abc becomes cba; both parity branches allocate the
      // same size.
      if (reverse) {
        val step = counterB + 91
        counterA = step % 128
        val reversed: CharArray
        if (step % 2 != 0) {
          reversed = CharArray(length)
        } else {
          reversed = CharArray(length)
        }
        state.sdkAppId = 0
        while (state.sdkAppId < length) {
          reversed[state.sdkAppId] = result[length - state.sdkAppId - 1]
          state.sdkAppId++
        }
        result = reversed
      }
      // Subtracts params[2] from each char code, so 'd' (100) with shift 3 becomes 'a' (97).
      if (shift > 0) {
        state.sdkAppId = 0
        while (state.sdkAppId < length) {
          result[state.sdkAppId] = (result[state.sdkAppId].code - params[2]).toChar()
          state.sdkAppId++
        }
      }
      out[0] = String(result)
    }

    /**
     * Assigns the source chars that decodeChars reads; called from init.
     */
    private fun initSourceChars() {
      sourceChars = CharArray(0)
    }

    /**
     * Builds a Latin-1 string of 1 - 3 * sizeSeed bytes. The first byte is 104 - 2 * valueSeed,
     * and each next byte subtracts key[index]. index starts at indexSeed + 4 and is incremented
     * before each read, so the first read is key[indexSeed + 5]. sizeSeed -1 gives four bytes;
     * sizeSeed 0 returns one byte without reading the key.
     */
    private fun decodeString(sizeSeed: Int, indexSeed: Short, valueSeed: Short, out: Array<Any?>) {
      var index = indexSeed + 4
      val key = encodedBytes
      var value = 104 - valueSeed * 2
      val tripled = sizeSeed * 3
      val result = ByteArray(1 - tripled)
      val last = 0 - tripled
      var position = 0
      // With no key the start value becomes index minus that value.
      if (key == null) {
        value = index + -value
      }
      while (true) {
        result[position] = value.toByte()
        val next = position + 1
        if (position == last) {
          out[0] = String(result, Charsets.ISO_8859_1)
          return
        }
        index++
        value += -key!![index]
        position = next
      }
    }

    /**
     * Assigns the byte key and sets keyIndex to 1, which fixes the seeds used for the method names
     * in decodeChars.
     */
    private fun initKey() {
      encodedBytes = ByteArray(0)
      keyIndex = 1
    }
  }
}
