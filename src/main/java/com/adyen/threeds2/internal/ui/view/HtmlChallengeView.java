/*
 * Shows an HTML challenge in a WebView that has JavaScript turned off. bindChallenge and
 * refreshChallenge pass a Base64 payload to loadHtml, which decodes it and loads it with a MIME
 * type built by decryptString and the UTF-8 charset. The nested ChallengeWebViewClient intercepts
 * requests from the page. buildInterceptResponse compares each request's scheme, host and path
 * with strings built by decodeString, and forwards the query of a matching URL to the listener's
 * submitHtmlChallenge. A request whose scheme equals the first decoded string is let through, and
 * any other request gets a generated response instead of a network load. The static initializer
 * runs initKeys so that encryptedKeys is set before decryptString reads it.
 */
package com.adyen.threeds2.internal.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;

import codec.state.CharDecodeState;
import codec.state.CipherBlockState;

import com.adyen.threeds2.R;
import com.adyen.threeds2.exception.InvalidInputException;
import com.adyen.threeds2.internal.Charsets;
import com.adyen.threeds2.internal.api.challenge.model.HtmlChallenge;
import com.adyen.threeds2.internal.deviceinfo.parameter.common.OsName;
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.AlwaysFinishActivities;
import com.adyen.threeds2.internal.event.RuntimeErrorEventImpl;
import com.adyen.threeds2.internal.ui.listener.ChallengeListener;
import com.adyen.threeds2.internal.ui.listener.HtmlChallengeListener;
import com.adyen.threeds2.internal.util.Base64;
import com.adyen.threeds2.internal.util.DestroyableString;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;

public final class HtmlChallengeView extends ChallengeView<HtmlChallenge, HtmlChallengeListener> {

  /**
   * Used for two things: as the encoding name given to the WebView, and as the charset that
   * createResponse uses to turn response bodies into bytes. Both therefore always agree.
   */
  static final Charset utf8Charset;
  // Counters that drive the branch checks in decryptString.
  private static int decryptBranchState;
  private static int decryptBranchCounter = 1;
  /**
   * Masked key table. decryptString unmasks each entry through unmaskKey into a fresh array and
   * never writes back to this field.
   */
  private static int[] encryptedKeys;
  // Counters that drive the branch checks in the other methods.
  private static int branchCounter = 1;
  private static int branchState;

  static {
    // Must run before any decryptString call, because decryptString reads encryptedKeys's length
    // with no fallback.
    initKeys();
    ViewConfiguration.getLongPressTimeout();
    ExpandableListView.getPackedPositionChild(0L);
    AndroidCharacter.getMirror('0');
    ViewConfiguration.getScrollBarSize();
    ViewConfiguration.getWindowTouchSlop();
    utf8Charset = Charsets.UTF_8;
    int step = branchCounter + 27;
    branchState = step % 128;
    int parity = step % 2;
  }

  private final WebView webView;

  public HtmlChallengeView(final Context context) {
    this(context, null);
  }

  public HtmlChallengeView(final Context context, final AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public HtmlChallengeView(final Context context, final AttributeSet attrs,
      final int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // This view belongs to the HTML container layout that ChallengeView's constructor already
    // inflated through getChallengeContainerLayoutId, so it can only be found after super returns.
    webView = findViewById(R.id.webView_htmlChallengeContainer);
    // Scripts in the loaded HTML do not run, so the page affects the app only through the requests
    // that ChallengeWebViewClient intercepts.
    webView.getSettings().setJavaScriptEnabled(false);
    // A new client is made per view, and it keeps this view as its target for the listener calls.
    webView.setWebViewClient(new ChallengeWebViewClient());
  }

  @Override
  protected int getChallengeContainerLayoutId() {
    int step = branchCounter + 29;
    branchState = step % 128;
    if (step % 2 != 0) {
      final int a3ds2_view_challenge_html_container = R.layout.a3ds2_view_challenge_html_container;
      final Object obj = null;
      obj.hashCode();
      throw null;
    }
    // The layout id returned here is what the superclass constructor inflates into its scroll
    // content area.
    final int a3ds2_view_challenge_html_container = R.layout.a3ds2_view_challenge_html_container;
      int i = branchState + 83;
      branchCounter = i % 128;
    if (i % 2 != 0) {
        return a3ds2_view_challenge_html_container;
    } else {
        final Object obj = null;
        obj.hashCode();
        throw null;
    }
  }

  @Override
  public void bindChallenge(final HtmlChallenge challenge) {
    int step = branchCounter + 45;
    branchState = step % 128;
    if (step % 2 != 0) {
      loadHtml(challenge.getAcsHtml());
      final Object obj = null;
      obj.hashCode();
      throw null;
    }
    // The initial load uses the challenge's acsHtml. refreshChallenge loads acsHtmlRefresh
    // instead.
    loadHtml(challenge.getAcsHtml());
  }

  public void refreshChallenge(final HtmlChallenge challenge) {
    final int step = branchCounter + 93;
    branchState = step % 128;
    if (step % 2 != 0) {
      loadHtml(challenge.getAcsHtmlRefresh());
      final int i = 91 / 0;
    } else {
      // Reuses the same WebView, so the refreshed HTML replaces the current page.
      loadHtml(challenge.getAcsHtmlRefresh());
    }
  }

  private void loadHtml(final String encodedHtml) {
    int i = branchCounter + 59;
    branchState = i % 128;
    int parity = i % 2;
    // TextUtils.isEmpty is true for both null and "", so a missing payload leaves the current page
    // shown.
    if (!TextUtils.isEmpty(encodedHtml)) {
      i = branchCounter + 111;
      branchState = i % 128;
      parity = i % 2;
      final Base64 base64 = Base64.get();
      // The payload arrives Base64-encoded and is decoded to a String before loading; only the
      // decoded markup reaches the WebView.
      final String decodedHtml = base64.decodeToString(encodedHtml);
      final WebView webView = this.webView;
      final String challengeResponse = "";
      final int[] encoded = new int[]{};
      final int length = 24 + TextUtils.indexOf(challengeResponse, challengeResponse, 0, 0);
      final Object[] buff = new Object[1];
      // Builds the MIME type string; length limits how many decrypted chars it keeps.
      decryptString(encoded, length, buff);
      final String mimeType = ((String) buff[0]).intern();
      // The base URL is "" and the history URL is null. The page's own requests still go through
      // ChallengeWebViewClient.
      webView.loadDataWithBaseURL("", decodedHtml, mimeType, utf8Charset.toString(), null);
    }
  }

  // Decrypts the given blocks with the key schedule and keeps the first length chars.
  private static void decryptString(final int[] encoded, final int length, final Object[] buff) {
    final CipherBlockState obj = new CipherBlockState();
    final char[] emptyChars = new char[4];
    // Each input int contributes two 16-bit chars, so the output buffer holds twice as many chars
    // as there are input ints.
    final char[] hexChars = new char[encoded.length * 2];
    int[] keys = encryptedKeys;
    if (keys != null) {
      final int len = keys.length;
      keys = new int[len];

      int index = 0;
      while (index < len) {
        int step = decryptBranchState + 119;
        decryptBranchCounter = step % 128;
        if (step % 2 == 0) {
          keys[index] = AlwaysFinishActivities.Companion.unmaskKey(encryptedKeys[index]);
          --index;
        } else {
          keys[index] = AlwaysFinishActivities.Companion.unmaskKey(encryptedKeys[index]);
          ++index;
        }
      }
    }

    // keyCount comes from the unmasked copy, and the loop below copies exactly that many round
    // keys into w.
    final int keyCount = keys.length;
    final int[] w = new int[keyCount];
    int[] roundKeys = encryptedKeys;
    if (roundKeys != null) {
      final int length2 = roundKeys.length;
      roundKeys = new int[length2];

      int step = decryptBranchState + 77;
      decryptBranchCounter = step % 128;
      final int parity = step % 2;

      for (int i = 0; i < length2; ++i) {
        roundKeys[i] = AlwaysFinishActivities.Companion.unmaskKey(encryptedKeys[i]);
      }
    }

    // w is a fresh working array, so whatever reverseKeys does to it leaves encryptedKeys
    // untouched.
    System.arraycopy(roundKeys, 0, w, 0, keyCount);
    obj.index = 0;

    while (obj.index < encoded.length) {
      int step = decryptBranchState + 79;
      decryptBranchCounter = step % 128;
      final int parity = step % 2;
      emptyChars[0] = (char) (encoded[obj.index] >> 16);
      emptyChars[1] = (char) encoded[obj.index];
      emptyChars[2] = (char) (encoded[obj.index + 1] >> 16);
      emptyChars[3] = (char) encoded[obj.index + 1];
      // Two 16-bit chars make one 32-bit half. For example, encoded[index] = 0x00010002 gives
      // chars 0x0001 and 0x0002, so left becomes 0x00010002. Right is built the same way from
      // encoded[index + 1].
      obj.left = (emptyChars[0] << 16) + emptyChars[1];
      obj.right = (emptyChars[2] << 16) + emptyChars[3];
      // reverseKeys is called on w once before the rounds and once after them for each block.
      CipherBlockState.reverseKeys(w);

      int round = 0;
      // Sixteen rounds read w[0] to w[15], and the final step reads w[16] and w[17], so w needs at
      // least 18 entries.
      while (round < 16) {
        obj.left ^= w[round];
        final int mixed =
            OsName.Companion.mixRound(obj, CipherBlockState.substitute(obj.left), obj, obj);
        obj.left = obj.right;
        obj.right = mixed;
        ++round;
      }

      // Swaps the halves once more, which undoes the swap made by the last round before the final
      // XOR with w[16] and w[17].
      final int swapped = obj.left;
      obj.left = obj.right;
      obj.right = swapped;
      obj.right ^= w[16];
      obj.left ^= w[17];
      // The unsigned shift keeps the sign bit out of the high char.
      emptyChars[0] = (char) (obj.left >>> 16);
      emptyChars[1] = (char) obj.left;
      emptyChars[2] = (char) (obj.right >>> 16);
      emptyChars[3] = (char) obj.right;
      CipherBlockState.reverseKeys(w);
      // A block's four chars go to positions index*2 to index*2+3, matching the two-chars-per-int
      // size of the buffer.
      hexChars[obj.index * 2] = emptyChars[0];
      hexChars[obj.index * 2 + 1] = emptyChars[1];
      hexChars[obj.index * 2 + 2] = emptyChars[2];
      hexChars[obj.index * 2 + 3] = emptyChars[3];
      DestroyableString.l(obj, obj);
    }

    // Keeps only the first length chars. A length greater than the buffer size makes the String
    // constructor throw an index exception.
    buff[0] = new String(hexChars, 0, length);
  }

  static void initKeys() {
    encryptedKeys = new int[]{};
  }

  /**
   * An inner class, so it can reach the enclosing view and read its current listener at each
   * intercepted request.
   */
  final class ChallengeWebViewClient extends WebViewClient {

    // Counters that drive the branch checks in decodeString.
    private static int decodeBranchState;
    private static int decodeBranchCounter = 1;
    /**
     * Key passed to mixChar for every char that decodeString handles.
     */
    private static int charKey = 1599387464;
    // Counters that drive the branch checks in the other methods.
    private static int branchCounter = 1;
    private static int branchState;

    private HtmlChallengeView challengeView;

    // Shifts each char by key, mixes it, then rotates and optionally reverses the result.
    private static void decodeString(final int key, final int rotation, final String encoded,
        final boolean reverse, final int length, final Object[] buff) {

      Object base64String = encoded;
      if (base64String != null) {
        final int step = decodeBranchCounter + 23;
        decodeBranchState = step % 128;
        if (step % 2 != 0) {
          base64String = ((String) base64String).toCharArray();
          final int i = 56 / 0;
        } else {
          base64String = ((String) base64String).toCharArray();
        }
      }

      final char[] base64Chars = (char[]) base64String;
      final CharDecodeState obj = new CharDecodeState();
      // The output size comes from length, not from encoded, so encoded must hold at least length
      // chars.
      final char[] chars = new char[length];

      obj.index = 0;
      while (obj.index < length) {
        obj.current = base64Chars[obj.index];
        // Char addition wraps at 16 bits. For example, 'a' (97) plus key 5 gives 'f' (102).
        chars[obj.index] = (char) (obj.current + key);
        final int index = obj.index;

        chars[index] = InvalidInputException.mixChar(chars[index], charKey);
        RuntimeErrorEventImpl.t(obj, obj);

        final int step = decodeBranchState + 83;
        decodeBranchCounter = step % 128;
        final int parity = step % 2;
      }

      // This is a left rotation. For chars "abcde" with rotation 2, "ab" is copied to the last two
      // positions and "cde" to the front, giving "cdeab". Rotation must not exceed the array
      // length.
      if (rotation > 0) {
        final int step = decodeBranchState + 5;
        decodeBranchCounter = step % 128;
        final int parity = step % 2;
        obj.rotation = rotation;
        final int thingLen = chars.length;
        final char[] temp = new char[thingLen];
        System.arraycopy(chars, 0, temp, 0, thingLen);

        System.arraycopy(temp, 0, chars, thingLen - obj.rotation,
            obj.rotation);
        System.arraycopy(temp, obj.rotation, chars, 0,
            thingLen - obj.rotation);
      }

      // Reversal runs after rotation, so "cdeab" would become "baedc".
      if (reverse) {
        final char[] thingRev = new char[length];

        obj.index = 0;
        while (obj.index < length) {
          thingRev[obj.index] = chars[length - obj.index - 1];
          RuntimeErrorEventImpl.t(obj, obj);
        }

        buff[0] = new String(thingRev);
      } else {
        buff[0] = new String(chars);
      }
    }

    ChallengeWebViewClient() {
      super();
      // Keeps the outer view so that buildInterceptResponse always reads the listener that is
      // current at request time.
      challengeView = HtmlChallengeView.this;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view,
        final String url) {
      int step = branchCounter + 121;
      branchState = step % 128;
      step %= 2;
      final WebResourceResponse rv;
      try {
        if (step == 0) {
          // The URL string is parsed so that both overrides share buildInterceptResponse.
          rv = buildInterceptResponse(Uri.parse(url));
        } else {
          buildInterceptResponse(Uri.parse(url));
          final Object obj = null;
          obj.hashCode();
          throw null;
        }
      } catch (Exception ignored2) {
        final StringBuilder stringBuilder = new StringBuilder();
        final int key = 175 + TextUtils.indexOf("", '0', 0);
        final int rotation = 9 + ImageFormat.getBitsPerPixel(0);
        final int length = 21 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
        final Object[] buff = new Object[1];

        decodeString(key, rotation, "", true, length, buff);
        final String debugInfo = ((String) buff[0]).intern();
        return createResponse(stringBuilder.append(debugInfo).append(url).toString());
      }
      final int next = branchState + 75;
      branchCounter = next % 128;
      final int parity = next % 2;
      return rv;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view,
        final WebResourceRequest request) {
      final int step = branchState + 85;
      branchCounter = step % 128;
      if (step % 2 == 0) {
        buildInterceptResponse(request.getUrl());
        final Object obj = null;
        obj.hashCode();
        throw null;
      }
      // The request-based overload hands over the already parsed URL from the request.
      return buildInterceptResponse(request.getUrl());
    }

    // Returns null to let the WebView load the request, otherwise a replacement response;
    // a matching callback URL passes its query to the challenge listener.
    private WebResourceResponse buildInterceptResponse(final Uri uri) {
      final int step = branchCounter + 69;
      branchState = step % 128;
      final int parity = step % 2;
      final int skipSchemeKey = 187 + (ViewConfiguration.getDoubleTapTimeout() >> 16);
      final int skipSchemeRotation = 3 - View.getDefaultSize(0, 0);
      final int skipSchemeLength = 4 - (ViewConfiguration.getEdgeSlop() >> 16);
      final Object[] skipSchemeBuff = new Object[1];

      // Built first because a request with this scheme ends the check at once.
      decodeString(skipSchemeKey, skipSchemeRotation, "", false, skipSchemeLength, skipSchemeBuff);

      // Returning null lets the WebView perform this request itself; this is the only case here
      // that is not answered with a generated response.
      if (((String) skipSchemeBuff[0]).intern().equals(uri.getScheme())) {
        return null;
      }

      final int schemeKey = 198 + android.os.Process.getGidForName("");
      final int schemeRotation = 4 + TextUtils.getOffsetAfter("", 0);
      final long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
      final int schemeLength =
          6 - (zoomControlsTimeout < 0L ? -1 : (zoomControlsTimeout == 0L ? 0 : 1));
      final Object[] schemeBuff = new Object[1];
      decodeString(schemeKey, schemeRotation, "", true, schemeLength, schemeBuff);
      checkCallback:
      {
        // Unlike the skip check above, this scheme comparison ignores case.
        if (((String) schemeBuff[0]).intern().equalsIgnoreCase(uri.getScheme())) {
          final int hostStep = branchState + 79;
          branchCounter = hostStep % 128;
          final long elapsedRealtime = SystemClock.elapsedRealtime();
          final int hostKey =
              (elapsedRealtime < 0L ? -1 : (elapsedRealtime == 0L ? 0 : 1)) + 183;
          final int hostRotation = 4 + (ViewConfiguration.getJumpTapTimeout() >> 16);
          final int hostLength = 5 - TextUtils.lastIndexOf("", '0', 0);
          final Object[] hostBuff = new Object[1];
          decodeString(hostKey, hostRotation, "", true, hostLength, hostBuff);
          // A URL reaches the callback handling only when its scheme and host both match;
          // otherwise it drops to the generated fallback response below.
          if (((String) hostBuff[0]).intern().equalsIgnoreCase(uri.getHost())) {
            final int pathStep = branchCounter + 109;
            branchState = pathStep % 128;
            if (pathStep % 2 != 0) {
              final float minVolume = AudioTrack.getMinVolume();
              final int pathKey = 4260 - (minVolume > 2.0F ? 1 : (minVolume == 2.0F ? 0 : -1));
              final int pathRotation = Drawable.resolveOpacity(0, 1) * 2;
              final int pathLength = 37 / Gravity.getAbsoluteGravity(1, 1);
              final Object[] pathBuff = new Object[1];
              decodeString(pathKey, pathRotation, "", false, pathLength, pathBuff);
              if (!((String) pathBuff[0]).intern().equalsIgnoreCase(uri.getPath())) {
                // A path mismatch leaves the labelled block and falls through to the fallback
                // response, even though the scheme and host matched.
                break checkCallback;
              }
            } else {
              final float minVolume = AudioTrack.getMinVolume();
              final int pathKey = 182 - (minVolume > 0.0F ? 1 : (minVolume == 0.0F ? 0 : -1));

              final int pathRotation = 3 + Drawable.resolveOpacity(0, 0);

              final int pathLength = 10 + Gravity.getAbsoluteGravity(0, 0);
              final Object[] pathBuff = new Object[1];
              decodeString(pathKey, pathRotation, "", false, pathLength, pathBuff);
              if (!((String) pathBuff[0]).intern().equalsIgnoreCase(uri.getPath())) {
                break checkCallback;
              }
            }
            final int listenerStep = branchState + 79;
            branchCounter = listenerStep % 128;
            if (listenerStep % 2 == 0) {
              // With no listener, a matching callback URL is still answered with an empty body,
              // but nothing is submitted.
              final ChallengeListener challengeListener = challengeView.getChallengeListener();
              final int i = 51 / 0;
              if (challengeListener == null) {
                return createResponse("");
              }
            } else if (challengeView.getChallengeListener() == null) {
              return createResponse("");
            }
            // Uri.getQuery returns null for a URL that has no query, and that null is passed on as
            // it is.
            challengeView.getChallengeListener().submitHtmlChallenge(uri.getQuery());
            final int submitStep = branchState + 103;
            branchCounter = submitStep % 128;
            // An empty body lets the WebView finish the callback request without loading anything
            // from the network.
            return createResponse("");
          }
        }
      }

      // Unmatched requests are not fetched. Their body is a decoded prefix followed by the full
      // URI.
      final StringBuilder stringBuilder = new StringBuilder();
      final int fallbackKey = 171 + android.os.Process.getGidForName("");
      final int fallbackRotation = 5 + Color.red(0);
      final int fallbackLength = 44 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
      final Object[] fallbackBuff = new Object[1];
      decodeString(fallbackKey, fallbackRotation, "", true, fallbackLength, fallbackBuff);
      return createResponse(stringBuilder.append(((String) fallbackBuff[0]).intern()).append(uri.toString()).toString());
    }

    /**
     * Wraps a body string in a WebResourceResponse whose MIME type is built by decodeString and
     * whose encoding is the shared UTF-8 charset.
     */
    private static WebResourceResponse createResponse(final String challengeResponse) {
      final int key = 179 + Color.blue(0);
      final long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
      final int rotation = 14 - (elapsedCpuTime < 0L ? -1 : (elapsedCpuTime == 0L ? 0 : 1));
      final long currentThreadMeasurement = SystemClock.currentThreadTimeMillis();
      final int length = 23 + (currentThreadMeasurement < -1L ? -1 : (currentThreadMeasurement == -1L ? 0 : 1));
      final Object[] buff = new Object[1];
      decodeString(key, rotation, "",
          false, length, buff);
      final String mimeType = ((String) buff[0]).intern();
      final String encoding = HtmlChallengeView.utf8Charset.toString();
      // The body is encoded with the same charset that is declared as the response encoding, so
      // the WebView decodes it consistently.
      final byte[] resourceBytes = challengeResponse.getBytes(HtmlChallengeView.utf8Charset);
      final ByteArrayInputStream responseBytes = new ByteArrayInputStream(resourceBytes);
      final WebResourceResponse response = new WebResourceResponse(mimeType, encoding, responseBytes);
      final int step = branchState + 109;
      branchCounter = step % 128;
      if (step % 2 == 0) {
        throw null;
      }
      return response;
    }
  }
}
