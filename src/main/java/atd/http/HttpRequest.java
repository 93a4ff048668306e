/*
 * Holds an HTTP request (URL, method, header map and optional body) that is assembled through the
 * nested Builder and read back through four public getters. Each getter hands its own instance and
 * a fixed key pair to the static dispatch, which computes a selector and routes to one private
 * reader that returns the matching field. Builder collects the URL, headers, method and body,
 * checks in buildRequest that the method and body fit together, and build() copies the collected
 * references into a new HttpRequest once a URL is set. Error messages thrown by Builder are
 * produced at run time by decrypt rather than written as literals.
 */
package atd.http;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import atd.reflect.ReflectionCache;
import atd.support.BuildConfig;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Immutable after construction in the sense that all four instance fields are final, though the
 * header map itself is the same object the builder held.
 */
public final class HttpRequest {
   /**
    * Class-wide counters shared by every instance; each reader rewrites them on every call, so
    * they carry no per-request meaning.
    */
   private static int flowState = 1;
   private static int flowIndex;
   /**
    * Set only from Builder.url, which rejects null and empty strings, and build() refuses to run
    * without it, so this is never null.
    */
   private final String url;
   private final RequestMethod method;
   /**
    * Same map reference the builder held, not a copy, so changes made through the map passed to
    * Builder.headers remain visible here.
    */
   private final Map<String, List<String>> headers;
   /**
    * Already a private copy made by buildRequest; readData copies it again so callers cannot alter
    * the stored bytes.
    */
   private final byte[] data;

   /**
    * Package-private so requests are created only through Builder.build, which has already checked
    * the URL and the method and body pair.
    */
   HttpRequest(Builder builder) {
      this.url = builder.url;
      this.method = builder.method;
      this.headers = builder.headers;
      this.data = builder.data;
   }

   /**
    * Reader reached through dispatch with selector 1; args[0] must be the HttpRequest whose URL is
    * wanted.
    */
   private static Object readUrl(Object[] args) {
      HttpRequest request = (HttpRequest) args[0];
      int zero = 2 % 2;
      int state = flowState;
      int next = ((state | 1) << 1) - (state ^ 1);
      int index = next % 128;
      flowIndex = index;
      int parity = next % 2;
      String url = request.url;
      if (parity != 0) {
         ((Object) null).hashCode();
         throw null;
      }
      int shared = index & 0x2d;
      int mixed = (index | 0x2d) & ~shared;
      int doubled = -(-(shared << 1));
      int sum = (mixed & doubled) + (mixed | doubled);
      flowState = sum % 128;
      int sumParity = sum % 2;
      return url;
   }

   /**
    * Reader reached through dispatch with selector 3; returns the method chosen by get(), post()
    * or the builder's default of GET.
    */
   private static Object readMethod(Object[] args) {
      HttpRequest request = (HttpRequest) args[0];
      int zero = 2 % 2;
      int index = flowIndex;
      int shifted = index + 6;
      int next = ~shifted + (shifted << 1);
      flowState = next % 128;
      int parity = next % 2;
      RequestMethod method = request.method;
      if (parity == 0) {
         throw null;
      }
      int sum = (index & ~0x35 | ~index & 0x35) - ~-(-((index & 0x35) << 1)) - 1;
      flowState = sum % 128;
      if (sum % 2 == 0) {
         int trap = 10 / 0;
      }
      return method;
   }

   /**
    * Reader for any selector other than 1, 2 or 3; returns the stored map itself, so a caller that
    * edits it edits the request.
    */
   private static Object readHeaders(Object[] args) {
      HttpRequest request = (HttpRequest) args[0];
      int zero = 2 % 2;
      int index = flowIndex;
      int left = (index ^ 0x31 | index & 0x31) << 1;
      int right = -(~index & 0x31 | index & ~0x31);
      int next = (left ^ right) + ((right & left) << 1);
      flowState = next % 128;
      int parity = next % 2;
      Map<String, List<String>> headers = request.headers;
      if (parity == 0) {
         throw null;
      }
      return headers;
   }

   /**
    * Reader reached through dispatch with selector 2; returns a fresh copy of the body, or null
    * when no body was set.
    */
   private static Object readData(Object[] args) {
      HttpRequest request = (HttpRequest) args[0];
      int zero = 2 % 2;
      int index = flowIndex;
      int next = ((index ^ 0x27 | index & 0x27) << 1) - ~-(~index & 0x27 | index & ~0x27) - 1;
      int state = next % 128;
      flowState = state;
      int parity = next % 2;
      byte[] data = request.data;
      // Both branches make the same full-length copy with Arrays.copyOf, so a caller's edits to
      // the returned array never reach the stored body.
      if (data != null) {
         int sum = (state & 0x1f) + (state | 0x1f);
         flowIndex = sum % 128;
         byte[] copy;
         if (sum % 2 != 0) {
            copy = Arrays.copyOf(data, data.length);
            int trap = 70 / 0;
         } else {
            copy = Arrays.copyOf(data, data.length);
         }
         int current = flowState;
         int after = (current & ~3 | ~current & 3) - ~-(-((current & 3) << 1)) - 1;
         flowIndex = after % 128;
         int afterParity = after % 2;
         return copy;
      }
      int sum = (state & ~0x49 | ~state & 0x49) - ~-(-((state & 0x49) << 1)) - 1;
      flowIndex = sum % 128;
      if (sum % 2 != 0) {
         int trap = 77 / 0;
      }
      return null;
   }

   /**
    * Passes its own identity hash as the third key, so the key pair alone must settle which reader
    * runs.
    */
   public final byte[] getBody() {
      return (byte[]) dispatch(new Object[]{this}, -857678302, 857678304, System.identityHashCode(this));
   }

   public final Map<String, List<String>> getHeaders() {
      return (Map) dispatch(new Object[]{this}, -194309084, 194309084, System.identityHashCode(this));
   }

   public final RequestMethod getMethod() {
      return (RequestMethod) dispatch(new Object[]{this}, -1520224174, 1520224177, System.identityHashCode(this));
   }

   public final String getUrl() {
      return (String) dispatch(new Object[]{this}, -701491070, 701491071, System.identityHashCode(this));
   }

   // Picks the field reader from a selector derived from the three keys.
   public static Object dispatch(Object[] args, int first, int second, int third) {
      // The selector mixes products and bitwise terms of the keys; only its final value matters,
      // and the chain below compares it against 1, 2 and 3 in that order.
      int selector = first * 306 + 610 + second * 306 + (~(first | second) | ~(first | third)) * 305
            + (~(first | ~third) | ~second) * 305;
      // Selector 1 returns the URL, 2 the body copy, 3 the method, and every other value falls
      // through to the header map.
      if (selector != 1) {
         if (selector != 2) {
            if (selector != 3) {
               return readHeaders(args);
            }
            return readMethod(args);
         }
         return readData(args);
      }
      return readUrl(args);
   }

   /**
    * Mutable collector for request parts; its setters return this so calls can be chained before
    * build().
    */
   public static final class Builder {
      /**
       * Byte table read by decodeString; filled by initKeys before any other static field is set.
       */
      private static byte[] keyData;
      private static int keyOffset;
      /**
       * decodeCounter and decodeSeed are rewritten by decrypt on each call, while stateIndex and
       * counter are rewritten by the builder setters; all are shared across builders.
       */
      private static int decodeCounter;
      private static int decodeSeed;
      private static int stateIndex;
      private static int counter;
      private static char[] chars;
      private static long key;
      byte[] data;
      String url;
      /**
       * Defaults to GET, so build() succeeds with only a URL set.
       */
      RequestMethod method = RequestMethod.GET;
      /**
       * A new empty map per builder; headers() replaces it outright instead of merging entries.
       */
      Map<String, List<String>> headers = new HashMap<>();

      static {
         // Runs first so keyData exists before decodeString can read it.
         initKeys();
         decodeCounter = 0;
         decodeSeed = 1;
         stateIndex = 0;
         counter = 1;
         chars = new char[]{};
         key = -6325108501164511084L;
      }

      /**
       * Ignores all three keys and always runs buildRequest, so get(), post() and method() share
       * one validation path.
       */
      public static Object dispatch(Object[] args, int first, int second, int third) {
         return buildRequest(args);
      }

      // Decodes a string from the chars table through reflectively loaded helper methods.
      private static void decrypt(char seed, int offset, int length, Object[] out) {
         // Two passes: the first turns each char from chars starting at offset into a long through
         // two reflective helpers, and the second narrows those longs to chars and joins them into
         // out[0].
         try {
            int zero = 2 % 2;
            BuildConfig position = new BuildConfig();
            // Holds the first-pass results indexed by position.index until the second pass
            // converts them.
            long[] values = new long[length];
            position.index = 0;
            int next = decodeSeed + 79;
            decodeCounter = next % 128;
            int parity = next % 2;
            Throwable failure;
            while (true) {
               // position.index is changed in this method only by the reflective advance call, so
               // both loops depend on that call to reach length.
               if (position.index >= length) {
                  char[] result = new char[length];
                  position.index = 0;
                  int step = decodeCounter + 105;
                  decodeSeed = step % 128;
                  int stepParity = step % 2;
                  while (true) {
                     if (position.index >= length) {
                        // The decoded text is returned through out[0] because the method itself
                        // returns nothing.
                        out[0] = new String(result);
                        return;
                     }
                     result[position.index] = (char) (int) values[position.index];
                     try {
                        Object[] advanceArgs = new Object[2];
                        advanceArgs[1] = position;
                        advanceArgs[0] = position;
                        // Each helper Method is looked up once and then kept in
                        // ReflectionCache.methodCache under a fixed key, so later calls skip class
                        // loading and getMethod.
                        Object advance = ReflectionCache.methodCache.get(1947342796);
                        if (advance == null) {
                           Class owner = (Class) ReflectionCache.loadClass((ViewConfiguration.getPressedStateDuration()
                                 >> 16) + 1919, (char) View.MeasureSpec.getMode(0),
                                 29 - TextUtils.getOffsetAfter("", 0));
                           byte low = (byte) 0;
                           byte high = (byte) (low + 1);
                           Object[] name = new Object[1];
                           decodeString(low, high, (byte) (high - 1), name);
                           advance = owner.getMethod((String) name[0], Object.class, Object.class);
                           ReflectionCache.methodCache.put(1947342796, advance);
                        }
                        ((Method) advance).invoke(null, advanceArgs);
                     } catch (Throwable thrown) {
                        failure = thrown;
                        break;
                     }
                  }
                  break;
               }
               int round = decodeCounter + 65;
               decodeSeed = round % 128;
               int roundParity = round % 2;
               int index = position.index;
               // Reads chars at offset plus the current index, so offset plus length must not run
               // past the end of the table.
               char encoded = chars[offset + position.index];
               long decoded;
               try {
                  Object[] decodeArgs = {(int) encoded};
                  Object decode = ReflectionCache.methodCache.get(1019086628);
                  if (decode == null) {
                     int classId = Drawable.resolveOpacity(0, 0) + 1774;
                     char classKey = (char) (KeyEvent.getMaxKeyCode() >> 16);
                     float fraction = TypedValue.complexToFloat(0);
                     Class owner = (Class) ReflectionCache.loadClass(classId, classKey,
                           32 - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1));
                     byte low = (byte) 0;
                     byte high = (byte) low;
                     Object[] name = new Object[1];
                     decodeString(low, high, (byte) high, name);
                     decode = owner.getMethod((String) name[0], int.class);
                     ReflectionCache.methodCache.put(1019086628, decode);
                  }
                  // The helper returns a boxed Long that is unboxed here; a null return would fail
                  // the unboxing and end the loop through the catch.
                  decoded = (Long) ((Method) decode).invoke(null, decodeArgs);
               } catch (Throwable thrown) {
                  failure = thrown;
                  break;
               }
               long counterValue = position.index;
               long mixKey = key;
               long mixed;
               try {
                  Object[] mixArgs = new Object[4];
                  mixArgs[3] = (int) seed;
                  mixArgs[2] = mixKey;
                  mixArgs[1] = counterValue;
                  mixArgs[0] = decoded;
                  Object mix = ReflectionCache.methodCache.get(-1106061844);
                  if (mix == null) {
                     float fraction = TypedValue.complexToFloat(0);
                     mix = ((Class) ReflectionCache.loadClass((fraction > 0.0F ? 1
                           : fraction == 0.0F ? 0 : -1) + 441,
                           (char) (ViewConfiguration.getFadingEdgeLength() >> 16),
                           (ViewConfiguration.getScrollBarSize() >> 8) + 37))
                           .getMethod("", long.class, long.class, long.class, int.class);
                     ReflectionCache.methodCache.put(-1106061844, mix);
                  }
                  mixed = (Long) ((Method) mix).invoke(null, mixArgs);
               } catch (Throwable thrown) {
                  failure = thrown;
                  break;
               }
               // Stored at the index captured before the advance call, so the result lines up with
               // the char it came from.
               values[index] = mixed;
               try {
                  Object[] advanceArgs = new Object[2];
                  advanceArgs[1] = position;
                  advanceArgs[0] = position;
                  Object advance = ReflectionCache.methodCache.get(1947342796);
                  if (advance == null) {
                     Class owner = (Class) ReflectionCache.loadClass(1919
                           - Color.alpha(0), (char) (ViewConfiguration.getKeyRepeatDelay() >> 16),
                           (byte) KeyEvent.getModifierMetaStateMask() + 30);
                     byte low = (byte) 0;
                     byte high = (byte) (low + 1);
                     Object[] name = new Object[1];
                     decodeString(low, high, (byte) (high - 1), name);
                     advance = owner.getMethod((String) name[0], Object.class, Object.class);
                     ReflectionCache.methodCache.put(1947342796, advance);
                  }
                  ((Method) advance).invoke(null, advanceArgs);
                  continue;
               } catch (Throwable thrown) {
                  failure = thrown;
               }
               break;
            }
            // Reflective calls wrap helper failures in InvocationTargetException, so the wrapped
            // cause is thrown when present instead of the wrapper.
            Throwable cause = failure.getCause();
            if (cause != null) {
               throw cause;
            }
            throw failure;
         } catch (Throwable undeclared) {
            // rethrow lets checked throwables leave a method that declares none.
            throw rethrow(undeclared);
         }
      }

      /**
       * Rejects null and empty URLs by throwing NullPointerException, each with its own decoded
       * message, and leaves this.url untouched on failure.
       */
      public final Builder url(String url) {
         int zero = 2 % 2;
         int next = counter + 69;
         stateIndex = next % 128;
         int parity = next % 2;
         if (url != null) {
            // The empty check needs the null check above it to have passed, since isEmpty on null
            // would fail first.
            if (!url.isEmpty()) {
               this.url = url;
               int after = counter + 23;
               stateIndex = after % 128;
               int afterParity = after % 2;
               return this;
            }
            long uptime = SystemClock.uptimeMillis();
            char seed = (char) ((uptime < 0L ? -1 : uptime == 0L ? 0 : 1) + 59426);
            float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            int offset = 12 - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1);
            int length = 13 - TextUtils.getTrimmedLength("");
            Object[] decoded = new Object[1];
            decrypt(seed, offset, length, decoded);
            String message = ((String) decoded[0]).intern();
            throw new NullPointerException(message);
         }
         float maxVolume = AudioTrack.getMaxVolume();
         char seed = (char) ((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) - 1);
         int offset = TextUtils.lastIndexOf("", '0') + 1;
         int length = (ViewConfiguration.getWindowTouchSlop() >> 8) + 12;
         Object[] decoded = new Object[1];
         decrypt(seed, offset, length, decoded);
         String message = ((String) decoded[0]).intern();
         throw new NullPointerException(message);
      }

      /**
       * Stores the caller's map directly; null is accepted here and is not checked by build()
       * either.
       */
      public final Builder headers(Map<String, List<String>> headers) {
         int zero = 2 % 2;
         int index = stateIndex;
         int next = index + 111;
         counter = next % 128;
         int parity = next % 2;
         this.headers = headers;
         int after = index + 57;
         counter = after % 128;
         if (after % 2 == 0) {
            ((Object) null).hashCode();
            throw null;
         }
         return this;
      }

      /**
       * Sets GET with a null body, so the body-permitted check in buildRequest is skipped and only
       * requiresRequestBody(GET) can reject it.
       */
      public final Builder get() {
         int zero = 2 % 2;
         int next = counter + 109;
         stateIndex = next % 128;
         if (next % 2 != 0) {
            Builder builder = (Builder) dispatch(new Object[]{this, RequestMethod.GET, null}, -886872425,
                  886872425, System.identityHashCode(this));
            ((Object) null).hashCode();
            throw null;
         }
         return (Builder) dispatch(new Object[]{this, RequestMethod.GET, null}, -886872425, 886872425,
               System.identityHashCode(this));
      }

      /**
       * Sets POST with the given body; if buildRequest rejects the pair, the builder's method and
       * data keep their earlier values.
       */
      public final Builder post(byte[] body) {
         int zero = 2 % 2;
         int next = stateIndex + 103;
         counter = next % 128;
         if (next % 2 == 0) {
            Builder builder = (Builder) dispatch(new Object[]{this, RequestMethod.POST, body}, -886872425,
                  886872425, System.identityHashCode(this));
            ((Object) null).hashCode();
            throw null;
         }
         return (Builder) dispatch(new Object[]{this, RequestMethod.POST, body}, -886872425, 886872425,
               System.identityHashCode(this));
      }

      /**
       * Shared by get(), post() and method(); args holds the builder, the method and the body, in
       * that order.
       */
      private static Object buildRequest(Object[] args) {
         Builder builder = (Builder) args[0];
         RequestMethod method = (RequestMethod) args[1];
         byte[] body = (byte[]) args[2];
         int zero = 2 % 2;
         // A null method skips every check and reaches the NullPointerException at the end.
         if (method != null) {
            check: {
               // A non-null body is accepted only if RequestMethod.permitsRequestBody(method) is
               // true; otherwise the message joins a decoded prefix, the method and a decoded
               // suffix.
               if (body != null) {
                  int next = counter + 49;
                  stateIndex = next % 128;
                  if (next % 2 != 0) {
                     boolean permitted = RequestMethod.permitsRequestBody(method);
                     int trap = 36 / 0;
                     if (permitted) {
                        break check;
                     }
                  } else if (RequestMethod.permitsRequestBody(method)) {
                     break check;
                  }
                  StringBuilder message = new StringBuilder();
                  long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                  char seed = (char) (-1 - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1));
                  int offset = Gravity.getAbsoluteGravity(0, 0) + 40;
                  double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                  int length = 7 - (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1);
                  Object[] prefix = new Object[1];
                  decrypt(seed, offset, length, prefix);
                  StringBuilder withMethod = message.append(((String) prefix[0]).intern()).append(method);
                  long cpuTime = android.os.Process.getElapsedCpuTime();
                  char suffixSeed = (char) (15970 - (cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1));
                  int suffixOffset = 47 - (ViewConfiguration.getMaximumFlingVelocity() >> 16);
                  int suffixLength = (ViewConfiguration.getFadingEdgeLength() >> 16) + 30;
                  Object[] suffix = new Object[1];
                  decrypt(suffixSeed, suffixOffset, suffixLength, suffix);
                  String text = withMethod.append(((String) suffix[0]).intern()).toString();
                  throw new IllegalArgumentException(text);
               }
            }
            // The reverse case: a missing body fails only for methods that
            // RequestMethod.requiresRequestBody marks as needing one.
            if (body == null && RequestMethod.requiresRequestBody(method)) {
               StringBuilder message = new StringBuilder();
               char seed = (char) (ViewConfiguration.getMinimumFlingVelocity() >> 16);
               long actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
               int offset = 41 - (actionTimeout < 0L ? -1 : actionTimeout == 0L ? 0 : 1);
               int length = 7 - TextUtils.getCapsMode("", 0, 0);
               Object[] prefix = new Object[1];
               decrypt(seed, offset, length, prefix);
               StringBuilder withMethod = message.append(((String) prefix[0]).intern()).append(method);
               char suffixSeed = (char) (View.resolveSize(0, 0) + 42794);
               int suffixOffset = KeyEvent.normalizeMetaState(0) + 77;
               float distance = PointF.length(0.0F, 0.0F);
               int suffixLength = (distance > 0.0F ? 1 : distance == 0.0F ? 0 : -1) + 26;
               Object[] suffix = new Object[1];
               decrypt(suffixSeed, suffixOffset, suffixLength, suffix);
               String text = withMethod.append(((String) suffix[0]).intern()).toString();
               throw new IllegalArgumentException(text);
            }
            // Fields are assigned only after both checks pass, so a rejected call never leaves the
            // builder half-updated.
            builder.method = method;
            byte[] copy;
            // Copies the caller's array so later edits to it do not change the request; a null
            // body stays null.
            if (body != null) {
               int next = counter + 35;
               stateIndex = next % 128;
               if (next % 2 != 0) {
                  copy = Arrays.copyOf(body, body.length);
                  int trap = 3 / 0;
               } else {
                  copy = Arrays.copyOf(body, body.length);
               }
            } else {
               copy = null;
            }
            builder.data = copy;
            int last = counter + 47;
            stateIndex = last % 128;
            int lastParity = last % 2;
            return builder;
         }
         // Reached only when method is null; the message text is produced by decrypt.
         char seed = (char) (ViewConfiguration.getTouchSlop() >> 8);
         int offset = 25 - Color.alpha(0);
         int length = TextUtils.indexOf("", "") + 15;
         Object[] decoded = new Object[1];
         decrypt(seed, offset, length, decoded);
         String message = ((String) decoded[0]).intern();
         throw new NullPointerException(message);
      }

      /**
       * Requires only a URL; method and headers always have values from their defaults or setters.
       */
      public final HttpRequest build() {
         int zero = 2 % 2;
         int next = stateIndex + 83;
         counter = next % 128;
         if (next % 2 == 0) {
            throw null;
         }
         if (url != null) {
            // The constructor copies field references, so reusing this builder afterwards shares
            // its header map and body array with the returned request.
            HttpRequest request = new HttpRequest(this);
            int after = counter + 121;
            stateIndex = after % 128;
            int afterParity = after % 2;
            return request;
         }
         // With no URL set, build() throws IllegalStateException instead of returning a request
         // with a null URL.
         char seed = (char) (ViewConfiguration.getKeyRepeatDelay() >> 16);
         int offset = ViewConfiguration.getScrollBarSize() >> 8;
         int length = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 12;
         Object[] decoded = new Object[1];
         decrypt(seed, offset, length, decoded);
         String message = ((String) decoded[0]).intern();
         throw new IllegalStateException(message);
      }

      /**
       * General form of get() and post(), taking any method; it goes through the same dispatch and
       * checks.
       */
      private Builder method(RequestMethod method, byte[] body) {
         return (Builder) dispatch(new Object[]{this, method, body}, -886872425, 886872425,
               System.identityHashCode(this));
      }

      /**
       * Produces a string whose first byte is base times five plus 108 and whose later bytes add
       * successive keyData entries as running deltas, starting at start times two plus four.
       */
      private static void decodeString(int count, short base, byte start, Object[] out) {
         byte[] source = keyData;
         // count sets the output size as one minus four times count, so zero gives a single byte
         // and larger values give nothing usable.
         int length = 1 - count * 4;
         int position = start * 2 + 4;
         int value = base * 5 + 108;
         byte[] result = new byte[length];
         int initial = position;
         int written;
         if (source == null) {
            position++;
            value += initial;
            written = 0;
         } else {
            position = initial;
            written = 0;
         }
         // The first byte is written before any table read, so a one-byte result returns without
         // touching source.
         while (true) {
            int nextWritten = written + 1;
            result[written] = (byte) value;
            if (nextWritten == length) {
               // The hibyte form of the String constructor maps each byte to a char with a zero
               // high byte, with no charset decoding.
               out[0] = new String(result, 0);
               return;
            }
            byte delta = source[position];
            position++;
            value = delta + value;
            written = nextWritten;
         }
      }

      /**
       * Package-private and called from the static initializer; calling it again would reset
       * keyData and keyOffset for every builder.
       */
      static void initKeys() {
         keyData = new byte[]{};
         keyOffset = 222;
      }

      /**
       * Throws the given throwable unchanged: the cast to T is erased at run time, so no check is
       * done and the compiler treats it as unchecked. The RuntimeException return type only lets
       * callers write throw rethrow(x).
       */
      private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
