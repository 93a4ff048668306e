package threeds.util;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.Random;

/**
 * <p> Obfuscates strings by XOR with a random key that is stored alongside the result. </p>
 */
public final class StringCipher {
}
