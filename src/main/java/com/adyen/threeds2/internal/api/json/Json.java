/*
 * Builds request header maps for plain JSON and JOSE bodies, and merges two JSON objects. Each
 * header map is a LinkedHashMap with two entries. Their names are rebuilt at call time by
 * decodeString from int arrays, together with a length computed from a platform call. decodeString
 * runs the 18-entry key table through unmaskKey, passes each pair of ints through a 16-round
 * Feistel network, and keeps the first outputLength chars. The static counters step forward on
 * calls, with the sums kept modulo 128.
 */
package com.adyen.threeds2.internal.api.json;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import cipher.core.BlockState;

import com.adyen.threeds2.internal.Charsets;
import com.adyen.threeds2.internal.api.Headers;
import com.adyen.threeds2.internal.deviceinfo.parameter.common.OsName;
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.AlwaysFinishActivities;
import com.adyen.threeds2.internal.exception.NoConstructorException;
import com.adyen.threeds2.internal.util.DestroyableString;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class Json {
    private static int keyCounter;
    private static int baseState = 1;
    private static int keyCopy = 1;
    private static int featureManager = 0;
    // Key schedule for the header-name cipher.
    private static int[] bit = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public static Map<String, List<String>> getJsonHeaders() {
        Map<String, List<String>> map = new LinkedHashMap<>();
        // The first header value carries the UTF-8 charset parameter; the second header omits it.
        List<String> list = Arrays.asList(new String[]{Headers.ContentType.APPLICATION_JSON.withCharset(Charsets.UTF_8)
                .getValue()});
        int[] encodedName = {-416240375, 1107695526, -792510596, 2122634358, 167282675, -206969566};
        // Any jump-tap timeout below 65536 ms shifts to 0, so the length is 12, which is all 12
        // chars that the 6 ints decode to.
        int nameLength = 12 - (ViewConfiguration.getJumpTapTimeout() >> 16);
        Object[] decoded = new Object[1];
        decodeString(encodedName, nameLength, decoded);
        // Interning makes the key the same instance as any equal interned string.
        map.put(((String) decoded[0]).intern(), list);
        List<String> list2 = Arrays.asList(new String[]{Headers.ContentType.APPLICATION_JSON.getValue()});
        int[] encodedName2 = {-1571268153, 607678013, 1887474625, -2126569584};
        // Color.rgb(0, 0, 0) is 0xFF000000, i.e. -16777216, so the length is 6 of the 8 decoded
        // chars.
        int nameLength2 = -16777210 - Color.rgb(0, 0, 0);
        Object[] decoded2 = new Object[1];
        decodeString(encodedName2, nameLength2, decoded2);
        map.put(((String) decoded2[0]).intern(), list2);
        int next = baseState + 97;
        featureManager = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return map;
    }

    public static Map<String, List<String>> getJoseHeaders() {
        Map<String, List<String>> map = new LinkedHashMap<>();
        List<String> list = Arrays.asList(new String[]{Headers.ContentType.APPLICATION_JOSE.withCharset(Charsets.UTF_8)
                .getValue()});
        int[] encodedName = {-416240375, 1107695526, -792510596, 2122634358, 167282675, -206969566};
        // normalizeMetaState(0) returns 0, which gives the same length of 12 as in getJsonHeaders.
        int nameLength = KeyEvent.normalizeMetaState(0) + 12;
        Object[] decoded = new Object[1];
        decodeString(encodedName, nameLength, decoded);
        map.put(((String) decoded[0]).intern(), list);
        // This entry lists JOSE first and JSON second, and the list from Arrays.asList cannot grow
        // or shrink.
        List<String> list2 = Arrays.asList(new String[]{Headers.ContentType.APPLICATION_JOSE.getValue(),
                Headers.ContentType.APPLICATION_JSON.getValue()});
        int[] encodedName2 = {-1571268153, 607678013, 1887474625, -2126569584};
        // lastIndexOf over an empty range returns -1, which gives 6, matching getJsonHeaders.
        int nameLength2 = TextUtils.lastIndexOf("", '0', 0, 0) + 7;
        Object[] decoded2 = new Object[1];
        decodeString(encodedName2, nameLength2, decoded2);
        map.put(((String) decoded2[0]).intern(), list2);
        int next = featureManager + 57;
        baseState = next % 128;
        return map;
    }

    public static JSONObject merge(JSONObject jSONObject, JSONObject jSONObject2) throws JSONException {
        // Builds a new object and leaves both inputs as they are. The first object's keys are
        // copied, then the second's, so on a duplicate key the second value wins: {a:1,b:2} merged
        // with {b:3} gives {a:1,b:3}.
        JSONObject jSONObject3 = new JSONObject();
        Iterator<String> keys = jSONObject.keys();
        while (keys.hasNext()) {
            int i = baseState + 65;
            featureManager = i % 128;
            if (i % 2 != 0) {
                String next = keys.next();
                jSONObject3.put(next, jSONObject.get(next));
                throw null;
            }
            String next = keys.next();
            jSONObject3.put(next, jSONObject.get(next));
        }
        Iterator<String> keys2 = jSONObject2.keys();
        while (keys2.hasNext()) {
            String next2 = keys2.next();
            jSONObject3.put(next2, jSONObject2.get(next2));
            int i2 = baseState + 107;
            featureManager = i2 % 128;
        }
        return jSONObject3;
    }

    private Json() {
        // Always throws, so the class is used only through its static methods.
        throw new NoConstructorException();
    }

    // Decodes an obfuscated string with a 16-round Feistel cipher.
    private static void decodeString(int[] encoded, int outputLength, Object[] result) {
        // The string is returned through result[0]. The encoded array must have even length, since
        // each step reads encoded[index] and encoded[index + 1].
        BlockState block = new BlockState();
        char[] chars = new char[4];
        char[] output = new char[encoded.length * 2];
        int[] keys = bit;
        if (keys != null) {
            int counter = keyCopy + 45;
            keyCounter = counter % 128;
            int keyLength = keys.length;
            int[] unmasked = new int[keyLength];
            int index = 0;
            while (index < keyLength) {
                // Each table entry goes through unmaskKey before use, and this unmasked copy's
                // length sets the size of roundKeys.
                unmasked[index] = AlwaysFinishActivities.Companion.unmaskKey(keys[index]);
                index++;
                int step = keyCounter + 35;
                keyCopy = step % 128;
            }
            keys = unmasked;
        }
        int roundKeyLength = keys.length;
        int[] roundKeys = new int[roundKeyLength];
        int[] sourceKeys = bit;
        if (sourceKeys != null) {
            int counter = keyCounter + 45;
            keyCopy = counter % 128;
            int sourceLength;
            int[] unmasked;
            int start;
            // The parity of the counter decides whether unmasking starts at entry 0 or entry 1.
            if (counter % 2 == 0) {
                sourceLength = sourceKeys.length;
                unmasked = new int[sourceLength];
                start = 1;
            } else {
                sourceLength = sourceKeys.length;
                unmasked = new int[sourceLength];
                start = 0;
            }
            for (; start < sourceLength; start++) {
                unmasked[start] = AlwaysFinishActivities.Companion.unmaskKey(sourceKeys[start]);
            }
            sourceKeys = unmasked;
        }
        // Copies only roundKeyLength entries, the length of the table unmasked in the first block.
        System.arraycopy(sourceKeys, 0, roundKeys, 0, roundKeyLength);
        block.index = 0;
        while (block.index < encoded.length) {
            // Each int is split into a high and a low 16-bit char, and the chars are joined back
            // into 32-bit left and right halves.
            chars[0] = (char) (encoded[block.index] >> 16);
            chars[1] = (char) encoded[block.index];
            chars[2] = (char) (encoded[block.index + 1] >> 16);
            chars[3] = (char) encoded[block.index + 1];
            block.left = (chars[0] << 16) + chars[1];
            block.right = (chars[2] << 16) + chars[3];
            BlockState.mixKeys(roundKeys);
            int step = keyCounter + 103;
            keyCopy = step % 128;
            // In each round, left is XORed with its key and fed to mixRound; the old right becomes
            // the new left and the mix result becomes the new right.
            for (int round = 0; round < 16; round++) {
                block.left ^= roundKeys[round];
                int mixed = OsName.Companion.mixRound(block, BlockState.expand(block.left), block, block);
                block.left = block.right;
                block.right = mixed;
            }
            // Undoes the swap from the last round before the two closing key XORs, which is the
            // usual way a Feistel network finishes.
            int swap = block.left;
            block.left = block.right;
            block.right = swap;
            block.right ^= roundKeys[16];
            block.left ^= roundKeys[17];
            int left = block.left;
            int right = block.right;
            chars[0] = (char) (block.left >>> 16);
            chars[1] = (char) block.left;
            chars[2] = (char) (block.right >>> 16);
            chars[3] = (char) block.right;
            BlockState.mixKeys(roundKeys);
            // Output is written at index * 2, so the int pair at index i fills chars 2i to 2i+3.
            output[block.index * 2] = chars[0];
            output[block.index * 2 + 1] = chars[1];
            output[block.index * 2 + 2] = chars[2];
            output[block.index * 2 + 3] = chars[3];
            DestroyableString.l(block, block);
        }
        // Chars past outputLength are dropped; if outputLength exceeds output.length, the String
        // constructor throws.
        result[0] = new String(output, 0, outputLength);
    }
}
