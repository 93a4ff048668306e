/*
 * Supplies an HTML challenge answer: the field name is decoded on each construction by
 * decryptConstant and interned, and the constructor's string is the value, written only when it is
 * a non-empty string. decryptString first maps every key in intData through a cached, reflectively
 * loaded int-to-int method, then pushes each 64-bit block of the data array through sixteen
 * Feistel rounds whose combining step and block advance are also reflective calls. Resolved Method
 * objects are kept in ClassResolver.methodCache under fixed ids and shared with every other user
 * of that cache. The cursor and state fields are static counters rewritten as the code runs.
 */
package com.adyen.threeds2.internal.api.challenge.input;

import android.graphics.Color;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import atd.cipher.BlockCipherState;
import atd.loader.ClassResolver;

import java.lang.reflect.Method;

public final class HtmlChallengeInput extends ChallengeInput {
	private static byte[] encodedBytes = null;
	private static int byteOffset = 0;
	private static int cursorA;
	private static int cursorB;
	private static int stateA;
	private static int stateB;
	private static int[] intData;

	static {
		// Runs before the counters are set, so encodedBytes exists before any constructor reaches
		// decodeBytes.
		initEncodedBytes();
		cursorA = 0;
		cursorB = 1;
		stateA = 0;
		stateB = 1;
		intData = new int[]{};
	}

	public HtmlChallengeInput(final String sdk) {
		super(decryptConstant().intern(), sdk);
	}

	/**
	 * Accepts only a non-empty String: TextUtils.isEmpty treats null as empty, and a value of
	 * another type makes the cast throw ClassCastException.
	 */
	@Override
	final boolean isValueValid(Object obj) {
		// The counter updates around the check do not change the returned value.
		stateA = (stateB + 87) % 128;
		boolean hasText = hasText((String) obj);
		stateB = (stateA + 123) % 128;
		return hasText;
	}

	private static String decryptConstant() {
		int[] data = {};
		float scale = TypedValue.complexToFraction(0, 0.0f, 0.0f);
		Object[] out = new Object[1];
		// The sign of TextUtils.complexToFraction(0, 0, 0) is added to 22 to give how many decoded
		// chars are kept.
		decryptString(data, (scale > 0.0f ? 1 : (scale == 0.0f ? 0 : -1)) + 22, out);
		return (String) out[0];
	}

	private static boolean hasText(String str) {
		stateB = (stateA + 77) % 128;
		if (!TextUtils.isEmpty(str)) {
			stateA = (stateB + 21) % 128;
			stateB = (stateA + 117) % 128;
			return true;
		}
		return false;
	}

	// Decrypts packed 64-bit blocks with a 16-round Feistel cipher; helper methods are resolved reflectively and cached.
	private static void decryptString(int[] data, int length, Object[] out) {
		try {
			BlockCipherState state = new BlockCipherState();
			char[] block = new char[4];
			char[] result = new char[data.length * 2];
			int[] keys = intData;
			Integer keyMethodId = 2050190164;
			Throwable error;
			decrypt: {
				if (keys != null) {
					int keyCount = keys.length;
					int[] decodedKeys = new int[keyCount];
					for (int k = 0; k < keyCount; k++) {
						int key = keys[k];
						int decoded;
						try {
							Object[] args = {key};
							// On a cache miss the class comes from ClassResolver.resolveClass and
							// the method name from decodeBytes; the Method is then stored under
							// the same id, so later keys and later calls skip the lookup.
							Object method = ClassResolver.methodCache.get(keyMethodId);
							if (method == null) {
								Class loadedClass = (Class) ClassResolver.resolveClass(View.resolveSize(0,
										0) + 1862, (char) TextUtils.indexOf("", ""),
										21 - TextUtils.getOffsetBefore("", 0));
								byte zero = (byte) 0;
								byte zeroCopy = (byte) zero;
								Object[] nameOut = new Object[1];
								decodeBytes(zero, zeroCopy, (byte) zeroCopy, nameOut);
								method = loadedClass.getMethod((String) nameOut[0], int.class);
								ClassResolver.methodCache.put(keyMethodId, method);
							}
							decoded = (Integer) ((Method) method).invoke(null, args);
						} catch (Throwable t) {
							error = t;
							break decrypt;
						}
						decodedKeys[k] = decoded;
					}
					keys = decodedKeys;
				}
				// The schedule is sized from the first decoding pass but filled from a second pass
				// over intData through the same cached method; both start from intData, so the
				// lengths match and the arraycopy fills the whole schedule.
				int scheduleLength = keys.length;
				int[] schedule = new int[scheduleLength];
				int[] sourceKeys = intData;
				if (sourceKeys != null) {
					int sourceCount = sourceKeys.length;
					int[] converted = new int[sourceCount];
					int k = 0;
					while (k < sourceCount) {
						int next = cursorB + 45;
						cursorA = next % 128;
						if (next % 2 != 0) {
							int key = sourceKeys[k];
							int decoded;
							try {
								Object[] args = {key};
								Object method = ClassResolver.methodCache.get(keyMethodId);
								if (method == null) {
									int classId = 1862 - Color.alpha(0);
									long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
									Class loadedClass = (Class) ClassResolver.resolveClass(classId,
											(char) (packedPositionForGroup < 0L ? -1
											: packedPositionForGroup == 0L ? 0 : 1),
											(android.os.Process.myPid() >> 22) + 21);
									byte zero = (byte) 0;
									byte zeroCopy = (byte) zero;
									Object[] nameOut = new Object[1];
									decodeBytes(zero, zeroCopy, (byte) zeroCopy, nameOut);
									method = loadedClass.getMethod((String) nameOut[0], int.class);
									ClassResolver.methodCache.put(keyMethodId, method);
								}
								decoded = (Integer) ((Method) method).invoke(null, args);
							} catch (Throwable t) {
								error = t;
								break decrypt;
							}
							converted[k] = decoded;
							k /= 0;
						} else {
							int key = sourceKeys[k];
							int decoded;
							try {
								Object[] args = {key};
								Object method = ClassResolver.methodCache.get(keyMethodId);
								if (method == null) {
									Class loadedClass = (Class) ClassResolver.resolveClass(1862
											- (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
											(char) TextUtils.indexOf("", "", 0, 0),
											69 - AndroidCharacter.getMirror('0'));
									byte zero = (byte) 0;
									byte zeroCopy = (byte) zero;
									Object[] nameOut = new Object[1];
									decodeBytes(zero, zeroCopy, (byte) zeroCopy, nameOut);
									method = loadedClass.getMethod((String) nameOut[0], int.class);
									ClassResolver.methodCache.put(keyMethodId, method);
								}
								decoded = (Integer) ((Method) method).invoke(null, args);
							} catch (Throwable t) {
								error = t;
								break decrypt;
							}
							converted[k] = decoded;
							k++;
						}
					}
					sourceKeys = converted;
				}
				System.arraycopy(sourceKeys, 0, schedule, 0, scheduleLength);
				state.index = 0;
				blocks: while (true) {
					if (state.index < data.length) {
						// Each block takes two ints of data, each split into a high and a low
						// 16-bit char; left is rebuilt from the first int's halves and right from
						// the second's.
						block[0] = (char) (data[state.index] >> 16);
						block[1] = (char) data[state.index];
						block[2] = (char) (data[state.index + 1] >> 16);
						block[3] = (char) data[state.index + 1];
						state.left = (block[0] << 16) + block[1];
						state.right = (block[2] << 16) + block[3];
						// permuteKeys runs on the schedule before the rounds and again after the
						// block, so each block works with whatever that call leaves in the shared
						// array.
						BlockCipherState.permuteKeys(schedule);
						int next = cursorA + 17;
						cursorB = next % 128;
						// Each round XORs the next schedule entry into left, mixes it with
						// BlockCipherState.feistel and lets the reflective method combine that
						// with the state; left then takes the old right and right the combined
						// value. Rounds read schedule[0] to schedule[15] and the whitening below
						// reads schedule[16] and schedule[17], so the schedule needs at least 18
						// entries.
						for (int round = 0; round < 16; round++) {
							state.left ^= schedule[round];
							int mixed = BlockCipherState.feistel(state.left);
							int roundResult;
							try {
								Object[] args = new Object[4];
								args[3] = state;
								args[2] = state;
								args[1] = mixed;
								args[0] = state;
								Object method = ClassResolver.methodCache.get(929629307);
								if (method == null) {
									Class loadedClass = (Class) ClassResolver.resolveClass(View.combineMeasuredStates(0,
											0) + 1299, (char) (49320 - TextUtils.lastIndexOf("", '0')),
											(ViewConfiguration.getMinimumFlingVelocity() >> 16) + 33);
									byte zero = (byte) 0;
									byte zeroCopy = (byte) zero;
									Object[] nameOut = new Object[1];
									decodeBytes(zero, zeroCopy, (byte) (zeroCopy + 3), nameOut);
									method = loadedClass.getMethod((String) nameOut[0], Object.class, int.class,
											Object.class, Object.class);
									ClassResolver.methodCache.put(929629307, method);
								}
								roundResult = (Integer) ((Method) method).invoke(null, args);
							} catch (Throwable t) {
								error = t;
								break blocks;
							}
							state.left = state.right;
							state.right = roundResult;
						}
						// The swap undoes the exchange made by the last round before the final two
						// keys are XORed in.
						int swap = state.left;
						state.left = state.right;
						state.right = swap;
						state.right ^= schedule[16];
						state.left ^= schedule[17];
						int leftCopy = state.left;
						int rightCopy = state.right;
						block[0] = (char) (state.left >>> 16);
						block[1] = (char) state.left;
						block[2] = (char) (state.right >>> 16);
						block[3] = (char) state.right;
						BlockCipherState.permuteKeys(schedule);
						// Four chars are written from index * 2, matching the two chars per int
						// used to size result.
						result[state.index * 2] = block[0];
						result[state.index * 2 + 1] = block[1];
						result[state.index * 2 + 2] = block[2];
						result[state.index * 2 + 3] = block[3];
						// Nothing in this loop advances state.index itself; the reflective call on
						// state must move it, or the loop does not end.
						try {
							Object[] args = new Object[2];
							args[1] = state;
							args[0] = state;
							Object method = ClassResolver.methodCache.get(1109131256);
							if (method == null) {
								Class loadedClass = (Class) ClassResolver.resolveClass(2060
										- TextUtils.lastIndexOf("", '0', 0, 0),
										(char) (AndroidCharacter.getMirror('0') - 48),
										TextUtils.indexOf("", '0', 0, 0) + 18);
								byte zero = (byte) 0;
								byte zeroCopy = (byte) zero;
								Object[] nameOut = new Object[1];
								decodeBytes(zero, zeroCopy, (byte) (zeroCopy + 2), nameOut);
								method = loadedClass.getMethod((String) nameOut[0], Object.class, Object.class);
								ClassResolver.methodCache.put(1109131256, method);
							}
							((Method) method).invoke(null, args);
							continue;
						} catch (Throwable t) {
							error = t;
							break;
						}
					}
					// Only the first length chars become the string; length must not exceed
					// data.length * 2 or the String constructor throws.
					String decrypted = new String(result, 0, length);
					int next = cursorB + 77;
					cursorA = next % 128;
					if (next % 2 != 0) {
						((Object) null).hashCode();
						throw null;
					}
					out[0] = decrypted;
					return;
				}
			}
			// Method.invoke wraps exceptions from the target in InvocationTargetException, so the
			// cause is rethrown when present to surface the target's own exception.
			Throwable cause = error.getCause();
			if (cause != null) {
				throw cause;
			}
			throw error;
		} catch (Throwable undeclared) {
			throw sneakyThrow(undeclared);
		}
	}

	/**
	 * Builds a name of countSeed * 2 + 1 bytes: the first byte is the start value, and each later
	 * byte adds the next signed delta from encodedBytes, read from index positionSeed * 2 + 4. new
	 * String(bytes, 0) sets the high byte of every char to zero, so each byte becomes one char
	 * from 0 to 255 taken unsigned. With countSeed 0, as in every call here, the name is one byte
	 * long and the table is never read.
	 */
	private static void decodeBytes(int positionSeed, byte countSeed, short valueSeed, Object[] out) {
		int position = positionSeed * 2 + 4;
		int value = valueSeed + 117;
		byte[] source = encodedBytes;
		int count = countSeed * 2 + 1;
		byte[] bytes = new byte[count];
		int index;
		if (source == null) {
			int start = position;
			position++;
			value = start + count;
			index = 0;
		} else {
			index = 0;
		}
		while (true) {
			int nextIndex = index + 1;
			bytes[index] = (byte) value;
			if (nextIndex == count) {
				out[0] = new String(bytes, 0);
				return;
			}
			byte delta = source[position];
			position++;
			value += delta;
			index = nextIndex;
		}
	}

	static void initEncodedBytes() {
		encodedBytes = new byte[]{};
		byteOffset = 215;
	}

	/**
	 * Lets decryptString rethrow any Throwable, checked or not, without declaring it.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
