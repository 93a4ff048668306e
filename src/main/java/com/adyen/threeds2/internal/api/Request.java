/*
 * Holds an HTTP request (URL, method, headers, body) that is only assembled through the nested
 * Builder. The Builder starts with GET, no body and an empty HashMap of headers. Its setters check
 * their input and return the same builder for chaining, and build() hands the builder to the
 * Request constructor once a URL is set. Every accessor and setter also updates static counter
 * fields, which are shared by all instances and are not synchronized. Messages for rejected input
 * are produced at runtime by decodeString from int arrays and a static key table.
 */
package com.adyen.threeds2.internal.api;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.Process;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewConfiguration;

import codec.cipher.CipherState;

import com.adyen.threeds2.internal.deviceinfo.parameter.common.OsName;
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.AlwaysFinishActivities;
import com.adyen.threeds2.internal.util.DestroyableString;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A request to send over the network.
 */
public final class Request {

    static {
        // Runs once when the class is initialized. If the library cannot be loaded, loadLibrary
        // throws UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("aa867d");
    }

    /**
     * Implemented in the native library loaded above; nothing in this class calls it.
     */
    public static native int v(int value);

    // Control-flow counters updated on every accessor call.
    private static int flowCounter = 1;
    /**
     * Static, so every Request updates the same two counters; each update keeps only the value
     * modulo 128.
     */
    private static int flowStep = 0;

    private final String url;
    
    
    private final HttpMethod method;
    
    
    /**
     * Same map reference the builder held, not a copy, so later changes to that map are visible
     * through getHeaders.
     */
    private final Map<String, List<String>> headers;
    
    
    /**
     * Already a private copy made by Builder.method(HttpMethod, byte[]); null when no body was
     * set.
     */
    private final byte[] body;

    /**
     * Reached only from Builder.build, which has already rejected a null URL.
     */
    Request(Builder builder) {
        url = builder.url;
        method = builder.method;
        headers = builder.headers;
        body = builder.body;
    }

    /**
     * Returns the stored URL; the arithmetic only advances the shared counters. Starting from
     * flowStep 0, next is (0 + 7) % 128 = 7, and total is 7 + 79 = 86, which is stored in
     * flowStep.
     */
    public final String getUrl() {
        int current = flowStep;
        int xorPart = current ^ 7;
        int carry = (current & 7) << 1;
        // Bit identities that compute flowStep + 7, since a + b equals 2(a | b) - (a ^ b) and x +
        // 7 equals (x ^ 7) + 2(x & 7).
        int sum = ((xorPart | carry) << 1) - (carry ^ xorPart);
        int next = sum % 128;
        flowCounter = next;
        String url = this.url;
        int andPart = next & 0x4f;
        int orPart = -(-(next ^ 0x4f | andPart));
        // andPart + orPart, which equals next + 0x4f (79).
        int total = (andPart ^ orPart) + ((orPart & andPart) << 1);
        flowStep = total % 128;
        if (total % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return url;
    }

    
    public final HttpMethod getMethod() {
        int current = flowCounter;
        int andPart = current & 0x17;
        // Computes flowCounter + 23. The inner expression is flowCounter | 0x17, and ~ of that
        // adds one and negates, so the subtraction becomes an addition. For flowCounter 1 the
        // result is 24.
        int total = andPart - ~-(-(current ^ 0x17 | andPart)) - 1;
        flowStep = total % 128;
        if (total % 2 != 0) {
            throw null;
        }
        HttpMethod method = this.method;
        System.identityHashCode(this);
        System.identityHashCode(this);
        return method;
    }

    
    public final Map<String, List<String>> getHeaders() {
        int current = flowCounter;
        // Computes flowCounter + 41, written as (c ^ 42) + 2(c & 42) - 1.
        int total = (current ^ 0x2a) + ((current & 0x2a) << 1) - 1;
        flowStep = total % 128;
        if (total % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        // The same map instance the builder passed in, not a copy.
        return this.headers;
    }

    
    public final byte[] getBody() {
        int current = flowStep;
        // Computes flowStep + 107, since 2(c | 107) - (c ^ 107) equals c + 107.
        int total = ((current | 0x6b) << 1) - ~-(current ^ 0x6b) - 1;
        int next = total % 128;
        flowCounter = next;
        byte[] body = this.body;
        if (body != null) {
            next += 45;
            flowStep = next % 128;
            int branch = next % 2;
            int length = body.length;
            if (branch != 0) {
                Arrays.copyOf(body, length);
                throw null;
            }
            // A fresh copy each call, so a caller that edits the returned array does not change
            // this request.
            byte[] copy = Arrays.copyOf(body, length);
            int counter = flowCounter;
            // (counter & 5) + (counter | 5) equals counter + 5.
            int step = (counter & 5) + (counter | 5);
            flowStep = step % 128;
            if (step % 2 != 0) {
                int crash = 43 / 0;
            }
            return copy;
        }
        // Reached when there is no body. It uses the flowStep value read on entry, not the value
        // updated above, and the step works out to that value + 95.
        int xorPart = current ^ 0x5f;
        int step = ((current & 0x5f | xorPart) << 1) - ~-xorPart - 1;
        flowCounter = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        // No body was set, for example after get() or when only method(HttpMethod) was used.
        return null;
    }

    /**
     * Mutable and unsynchronized. Its fields are package-private so the Request constructor can
     * read them directly, and its static counters are separate from Request's.
     */
    public static final class Builder {
        String url;
        HttpMethod method;
        Map<String, List<String>> headers;
        byte[] body;

        private static int decodeCounter;
        private static int decodeStep = 1;
        private static int flowCounter = 1;
        private static int flowStep;
        // placeholder for the string decoding key
        private static int[] decodeKeys = new int[18];

        
        /**
         * Defaults to GET with no body and an empty HashMap, so url() is the only call needed
         * before build().
         */
        public Builder() {
            headers = new HashMap<>();
            method = HttpMethod.GET;
        }

        
        /**
         * Rejects null and empty URLs with a NullPointerException, decoding a different message
         * for each case.
         */
        public final Builder url(String url) {
            int step = flowStep + 49;
            flowCounter = step % 128;
            if (step % 2 == 0) {
                ((Object) null).hashCode();
                throw null;
            }
            if (url != null) {
                if (!url.isEmpty()) {
                    this.url = url;
                    int next = flowCounter + 49;
                    flowStep = next % 128;
                    if (next % 2 != 0) {
                        throw null;
                    }
                    return this;
                } else {
                    Object[] results = new Object[1];
                    // Eight ints decode to 16 chars. The second argument is how many of those
                    // chars become the message.
                    decodeString(new int[]{907839020,1384826605,1467858964,-1396320185,-2090262277,-1509722070,1104901725,-527807554},13 + (Process.myPid() >> 22),results);
                    throw new NullPointerException(((String)results[0]).intern());
                }
            } else {
                Object[] results = new Object[1];
                // TextUtils.indexOf over an empty range finds nothing and returns -1, so the
                // length is 12, all chars decoded from the six ints.
                decodeString(new int[]{907839020,1384826605,2114499133,554684630,-1480965799,1549457056},11-TextUtils.indexOf("",'0',0,0),results);
                throw new NullPointerException(((String)results[0]).intern());
            }
        }

        
        /**
         * Sets only the method; it neither checks nor clears a body set earlier, unlike
         * method(HttpMethod, byte[]).
         */
        public final Builder method(HttpMethod method) {
            int step = flowCounter + 19;
            int next = step % 128;
            flowStep = next;
            if (step % 2 != 0) {
                int crash = 6 / 0;
            }
            if (method == null) {
                Object[] results = new Object[1];
                decodeString(new int[]{-2141295421,-2105487595,-229267982,-1971697218,919221179,1651714308,1830610408,-707662112},TextUtils.indexOf("","",0) + 15,results);
                throw new NullPointerException(((String)results[0]).intern());
            }

            this.method = method;
            next += 57;
            flowCounter = next % 128;
            return this;
        }

        
        // Decodes an encoded string constant and stores it in arrResults[0].
        private static void decodeString(int[] decodeStrTemp, int strLength, Object[] arrResults) {
            // Treats each pair of ints as one 64-bit block split into left and right halves. Each
            // block runs 16 rounds with the first 16 round keys, is whitened with the last two,
            // and is written out as four chars. The result is truncated to strLength.
            CipherState state = new CipherState();
            char[] block = new char[4];
            // Two chars per int. Every step reads index and index + 1, so the input length must be
            // even, as all arrays passed in this class are.
            char[] output = new char[decodeStrTemp.length * 2];
            int[] keys = decodeKeys;
            if (keys != null) {
                int counter = decodeCounter;
                int step = counter + 3;
                decodeStep = step % 128;
                int decodedCount;
                int[] decodedKeys;
                if (step % 2 == 0) {
                    decodedCount = keys.length;
                    decodedKeys = new int[decodedCount];
                } else {
                    decodedCount = keys.length;
                    decodedKeys = new int[decodedCount];
                }

                counter += 109;
                decodeStep = counter % 128;

                // The key table is unmasked into a new array, so the static decodeKeys is never
                // modified.
                for (int i = 0; i < decodedCount; ++i) {
                    decodedKeys[i] = AlwaysFinishActivities.Companion.unmaskKey(keys[i]);
                }
                keys = decodedKeys;
            }

            // roundKeys gets its own unmasked copy, which reverseKeys reorders during decoding
            // while decodeKeys stays intact.
            int keyCount = keys.length;
            int[] roundKeys = new int[keyCount];
            int[] sourceKeys = decodeKeys;
            if (sourceKeys != null) {
                int sourceCount = sourceKeys.length;
                int[] decodedSource = new int[sourceCount];

                for (int i = 0; i < sourceCount; ++i) {
                    decodedSource[i] = AlwaysFinishActivities.Companion.unmaskKey(sourceKeys[i]);
                }
                sourceKeys = decodedSource;
            }

            // Both arrays come from the same table, so keyCount fits sourceKeys.
            System.arraycopy(sourceKeys,0,roundKeys,0,keyCount);
            state.index = 0;
            int loopStep = decodeCounter + 85;
            decodeStep = loopStep % 128;

            while (state.index < decodeStrTemp.length) {
                // Splits each int into its high and low 16-bit halves.
                block[0] = (char)(decodeStrTemp[state.index] >> 16);
                block[1] = (char)decodeStrTemp[state.index];
                block[2] = (char)(decodeStrTemp[state.index + 1] >> 16);
                block[3] = (char)decodeStrTemp[state.index + 1];
                // Rebuilds the ints exactly because chars are unsigned. For example, 0x12345678
                // gives chars 0x1234 and 0x5678, and 0x12340000 + 0x5678 restores it.
                state.left = (block[0] << 16) + block[1];
                state.right = (block[2] << 16) + block[3];
                // reverseKeys is called once before and once after each block's rounds.
                CipherState.reverseKeys(roundKeys);

                // Each round XORs left with roundKeys[round], then the halves swap and the
                // mixRound result becomes the new right.
                for (int round = 0; round < 16; ++round) {
                    state.left ^= roundKeys[round];
                    int mixed = OsName.Companion.mixRound(state, CipherState.feistel(state.left), state, state);
                    state.left = state.right;
                    state.right = mixed;
                }

                // Undoes the final round's swap before XORing in roundKeys[16] and roundKeys[17].
                int swapped = state.left;
                state.left = state.right;
                state.right = swapped;
                state.right ^= roundKeys[16];
                state.left ^= roundKeys[17];
                int finalLeft = state.left;
                int finalRight = state.right;
                block[0] = (char)(state.left >>> 16);
                block[1] = (char)state.left;
                block[2] = (char)(state.right >>> 16);
                block[3] = (char)state.right;
                CipherState.reverseKeys(roundKeys);
                // Writes four chars at offset index * 2, so blocks sit next to each other when
                // index advances by 2 per block.
                output[state.index * 2] = block[0];
                output[state.index * 2 + 1] = block[1];
                output[state.index * 2 + 2] = block[2];
                output[state.index * 2 + 3] = block[3];
                // Nothing else in the loop changes state.index, so ending the loop depends on this
                // call moving it forward.
                DestroyableString.l(state, state);
            }

            // Keeps only the first strLength chars. A length greater than the buffer throws
            // StringIndexOutOfBoundsException.
            arrResults[0] = new String(output,0,strLength);
        }

        /**
         * Stores the caller's map as is, without a null check or copy. Passing null replaces the
         * default empty map, and later edits to the map reach every Request built afterwards.
         */
        public final Builder headers(Map<String, List<String>> headers) {
            int step = flowCounter + 31;
            flowStep = step % 128;
            this.headers = headers;
            step = flowCounter + 25;
            flowStep = step % 128;
            return this;
        }

        
        /**
         * Goes through method(GET, null), so the same checks apply, and an accepted call resets
         * any earlier body to null.
         */
        public final Builder get() {
            int step = flowStep + 77;
            flowCounter = step % 128;
            Builder header = method(HttpMethod.GET, null);
            step = flowCounter + 21;
            flowStep = step % 128;
            if (step % 2 != 0) {
                throw null;
            }
            return header;
        }

        
        /**
         * Delegates to method(POST, body). Whether a null body is rejected depends on
         * HttpMethod.requiresRequestBody.
         */
        public final Builder post(byte[] body) {
            int step = flowCounter + 49;
            flowStep = step % 128;
            Builder builder =  method(HttpMethod.POST, body);
            step = flowStep + 119;
            flowCounter = step % 128;
            return builder;
        }

        
        /**
         * Checks in order: a null method throws NullPointerException, then a body the method does
         * not permit and a missing body the method requires each throw IllegalArgumentException.
         * Only if all checks pass are the method and a copy of the body stored.
         */
        public final Builder method(HttpMethod method, byte[] body) {
            int step = flowCounter + 83;
            flowStep = step % 128;
            if (step % 2 != 0) {
                int crash = 9 / 0;
            }
            if (method == null) {
                Object[] results = new Object[1];
                float maxVolume = AudioTrack.getMaxVolume();
                // The sign of the volume (-1, 0 or 1) is added to 14 to choose how many of the 16
                // decoded chars are used.
                decodeString(new int[]{-2141295421,-2105487595,-229267982,-1971697218,919221179,1651714308,1830610408,-707662112},(maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 14,results);
                throw new NullPointerException(((String)results[0]).intern());
            }

            if(body != null && !HttpMethod.permitsRequestBody(method)) {
                StringBuilder message = new StringBuilder();
                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                Object[] prefix = new Object[1];
                decodeString(new int[]{-2141295421,-2105487595,302502874,805114028},(globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 6,prefix);
                // The message is a decoded prefix, then the method name, then a decoded suffix,
                // each decoded separately.
                message = message.append(((String)prefix[0]).intern()).append(method);
                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                Object[] suffix = new Object[1];
                // Sixteen ints give 32 chars; the length is 31 minus the sign of the timeout.
                decodeString(new int[]{-1783337077,1720954924,-787144648,-1553640935,92373434,-1874488061,-1923955844,-1975084410,-1889972576,-1024314347,-1868453166,-1353134038,1559263418,1693729439,296670586,-1823451234},31 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1),suffix);
                throw new IllegalArgumentException(message.append(((String)suffix[0]).intern()).toString());
            } else if(body == null && HttpMethod.requiresRequestBody(method)) {
                StringBuilder message = new StringBuilder();
                Object[] prefix = new Object[1];
                decodeString(new int[]{-2141295421,-2105487595,302502874,805114028},TextUtils.getCapsMode("",0,0) + 7,prefix);
                message = message.append(((String)prefix[0]).intern()).append(method);
                Object[] suffix = new Object[1];
                // Color.alpha(0) is 0, so 26 of the 28 chars decoded from these 14 ints are used.
                decodeString(new int[]{-1783337077,1720954924,92373434,-1874488061,-1923955844,-1975084410,-1889972576,-1024314347,-1868453166,-1353134038,1559263418,1693729439,296670586,-1823451234},Color.alpha(0) + 26,suffix);
                throw new IllegalArgumentException(message.append(((String)suffix[0]).intern()).toString());
            } else {
                this.method = method;
                byte[] bodyCopy;
                if(body != null) {
                    // Copied so that changes the caller makes to its array after this call affect
                    // neither the builder nor any built Request.
                    bodyCopy = Arrays.copyOf(body,body.length);
                    int next = flowStep + 43;
                    flowCounter = next % 128;
                } else {
                    bodyCopy = null;
                }

                this.body = bodyCopy;
                return this;
            }
        }

        
        /**
         * Requires a URL and otherwise throws IllegalStateException. The Request takes the
         * builder's headers map reference, so both refer to one map.
         */
        public final Request build() {
            int step = flowStep + 113;
            flowCounter = step % 128;
            if(step % 2 == 0) {
                int crash = 13 / 0;
            }
            if(this.url != null) {
                Request request = new Request(this);
                int next = flowStep + 49;
                flowCounter = next % 128;
                if(next % 2 == 0) {
                    int crash = 25 / 0;
                }

                return request;
            }

            Object[] results = new Object[1];
            float complexToFraction = TypedValue.complexToFraction(0,0.0F,0.0F);
            // With all-zero input complexToFraction gives 0.0F, so the sign is 0 and the length is
            // 12, the full buffer from the six ints.
            decodeString(new int[]{907839020,1384826605,2114499133,554684630,-1480965799,1549457056},(complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 12,results);
            throw new IllegalStateException(((String)results[0]).intern());
        }
    }
}
