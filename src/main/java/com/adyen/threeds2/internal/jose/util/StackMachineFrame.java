/*
 * Holds one frame of a stack-machine interpreter in which five parallel operand arrays of eleven
 * slots share a single index, top, and execute applies one opcode per call. Object slots 8 and 9
 * take the constructor arguments and slot 10 serves as a holding slot; opcodes 8, 17–20, 38, 39
 * and 48–50 move values between these slots and the stack top. Tests and comparisons leave their
 * outcome in flag. Opcode 2 drops delta entries and starts a read cursor at the new top, after
 * which opcodes 3 and 7 take entries from that cursor upward.
 */
package com.adyen.threeds2.internal.jose.util;

/**
 * Operand stacks and registers of a small stack-machine interpreter;
 * {@link #execute(int)} runs a single opcode.
 */
public class StackMachineFrame {

    /**
     * All five arrays are indexed by the one shared top, so an int entry and an object entry never
     * get separate positions. A twelfth push throws ArrayIndexOutOfBoundsException, and pushes
     * reaching index 8 to 10 overwrite the fixed object slots.
     */
    private final int[] intStack = new int[11];
    private final long[] longStack = new long[11];
    private final float[] floatStack = new float[11];
    private final double[] doubleStack = new double[11];
    private final java.lang.Object[] objectStack = new java.lang.Object[11];
    /**
     * Number of entries opcode 2 drops, and the int that opcode 4 pushes.
     */
    public int delta;
    /**
     * Set by opcodes 3, 11, 28, 35 and 40; the tests store 1 for true and 0 for false.
     */
    public int flag;
    public float scratchFloatA;
    public float scratchFloatB;
    public double doubleA;
    public double doubleB;
    public long longA;
    public long longB;
    /**
     * Receives the object taken by opcode 14 or opcode 7.
     */
    public Object register;
    /**
     * Pushed by opcode 5, and left as the only entry by opcode 43.
     */
    public Object value;
    /**
     * Starts at -1, so opcodes 3 and 7 throw until opcode 2 has set a real position.
     */
    private int readIndex;
    private int top;

    /**
     * Opcodes 23 and 24 break and reach the final return 0, so every listed opcode yields 0. Any
     * other value is returned unchanged, letting the caller tell that it was not handled here.
     */
    public int execute(int opcode) {
        switch (opcode) {
            case 45:
                intStack[top++] = 126;
                return 0;
            case 44:
                longStack[top++] = longB;
                return 0;
            case 39:
                objectStack[top++] = objectStack[8];
                return 0;
            case 42:
                int[] ints = intStack;
                ints[top++] = 54;
                return 0;
            case 53:
                ints = intStack;
                ints[top++] = 29;
                return 0;
            case 41:
                ints = intStack;
                ints[top++] = 80;
                return 0;
            case 51:
                ints = intStack;
                ints[top++] = 2;
                return 0;
            case 37:
                ints = intStack;
                ints[top++] = 1;
                return 0;
            case 17:
                {
                    // Pops three entries, keeps the topmost in slot 10 and clears each object slot
                    // it vacates.
                    objectStack[10] = objectStack[top - 1];
                    objectStack[top - 1] = null;
                    objectStack[top - 2] = null;
                    top -= 3;
                    objectStack[top] = null;
                }
                return 0;
            case 20:
                objectStack[9] = objectStack[top - 1];
                objectStack[--top] = null;
                return 0;
            case 38:
                // Uses the free slot above top as a temporary to copy the top object into slot 9;
                // top does not change.
                objectStack[top] = objectStack[top - 1];
                objectStack[9] = objectStack[top];
                objectStack[top] = null;
                return 0;
            case 14:
                register = objectStack[top - 1];
                objectStack[top - 1] = null;
                return 0;
            case 50:
                objectStack[10] = objectStack[top - 1];
                objectStack[--top] = null;
                return 0;
            case 10:
                objectStack[top] = objectStack[top - 1];
                top++;
                return 0;
            case 7:
                // Moves the entry at readIndex into register and clears that slot before the
                // cursor moves up by one.
                register = objectStack[readIndex];
                objectStack[readIndex++] = null;
                return 0;
            case 19:
                objectStack[top++] = objectStack[9];
                return 0;
            case 18:
                objectStack[top++] = objectStack[10];
                return 0;
            case 12:
                {
                    Object tmp = objectStack[top - 1];
                    objectStack[top - 1] = null;
                    Object other = objectStack[top - 2];
                    objectStack[top - 2] = null;
                    objectStack[top - 1] = other;
                    objectStack[top - 2] = tmp;
                }
                return 0;
            case 2:
                // Example: with top 6 and delta 2, top and readIndex both become 4. The next
                // opcode 7 then reads index 4, the lower of the two dropped entries.
                top -= delta;
                readIndex = top;
                return 0;
            case 43:
                {
                    // Clears every occupied object slot, including slots 8 to 10 when top was
                    // above them.
                    for (int i = top - 1; i >= 0; i--) {
                        objectStack[i] = null;
                    }
                    top = 0;
                    objectStack[top] = value;
                    top++;
                }
                return 0;
            case 1:
                objectStack[top] = null;
                top++;
                // Pushes three entries, each at its own index: a null object, then the ints 127
                // and 0.
                intStack[top] = 127;
                top++;
                intStack[top] = 0;
                top++;
                return 0;
            case 15:
                objectStack[top] = null;
                top++;
                intStack[top] = 127;
                top++;
                return 0;
            case 40:
                top--;
                flag = intStack[top];
                return 0;
            case 26:
                intStack[top] = intStack[top - 1];
                top++;
                return 0;
            case 9:
                objectStack[top] = null;
                top++;
                return 0;
            case 8:
                // Net effect: slot 9 receives the current top object, and slot 8 is then pushed
                // above it.
                objectStack[top] = objectStack[top - 1];
                objectStack[9] = objectStack[top];
                objectStack[top] = null;
                top++;
                objectStack[top - 1] = objectStack[8];
                return 0;
            case 21:
                intStack[top] = 2;
                top = top + 1;
                intStack[top] = 2;
                top = top + 1;
                return 0;
            case 16:
                intStack[top] = 0;
                top++;
                return 0;
            case 24:
                intStack[top] = 105;
                top = top + 1;
                break;
            case 5:
                objectStack[top++] = value;
                return 0;
            case 11:
                top--;
                // Pops an object and sets flag to 1 if it was non-null, clearing the vacated slot.
                flag = objectStack[top] == null ? 0 : 1;
                objectStack[top] = null;
                return 0;
            case 30:
                intStack[top] = 2;
                top = top + 1;
                intStack[top] = 3;
                top = top + 1;
                return 0;
            case 13:
                top--;
                objectStack[top] = null;
                return 0;
            case 36:
                intStack[top] = 81;
                top = top + 1;
                return 0;
            case 3:
                flag = intStack[readIndex++];
                return 0;
            case 33:
                intStack[top] = intStack[top - 1];
                top = top + 1;
                intStack[top] = 128;
                top = top + 1;
                return 0;
            case 48:
                objectStack[10] = objectStack[top - 1];
                top = top - 1;
                objectStack[top] = objectStack[9];
                top = top + 1;
                return 0;
            case 28:
                top--;
                // Pops an int and sets flag to 1 when it was non-zero; opcode 35 is the inverse
                // test.
                flag = ((intStack[top] == 0 ? 0 : 1) != 0) ? 1 : 0;
                return 0;
            case 46:
                longStack[top] = 0;
                top = top + 1;
                return 0;
            case 35:
                top--;
                flag = ((intStack[top] != 0 ? 0 : 1) != 0) ? 1 : 0;
                return 0;
            case 4:
                intStack[top++] = delta;
                return 0;
            case 34:
                top--;
                // A zero divisor throws ArithmeticException. Example: 17 then 5 leaves 2 and pops
                // one entry.
                intStack[top - 1] = intStack[top - 1] % intStack[top];
                return 0;
            case 31:
                top--;
                // After dividing, the quotient slot is popped too, so two entries go in all.
                intStack[top - 1] = intStack[top - 1] / intStack[top];
                top--;
                objectStack[top] = null;
                return 0;
            case 23:
                break;
            case 22:
                // Example: 17, 5 leaves 2 just above the new top, because two entries are popped.
                intStack[top - 2] = intStack[top - 2] % intStack[top - 1];
                top -= 2;
                objectStack[top] = null;
                return 0;
            case 6:
                intStack[top - 2] = intStack[top - 2] - intStack[top - 1];
                objectStack[top - 1] = null;
                return 0;
            case 25:
                top--;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                return 0;
            case 29:
                intStack[top] = 2;
                intStack[top - 1] = intStack[top - 1] % intStack[top];
                return 0;
            case 49:
                objectStack[top] = objectStack[10];
                top = top + 1;
                objectStack[top] = objectStack[8];
                top = top + 1;
                intStack[top] = 1;
                top = top + 1;
                return 0;
            case 32:
                intStack[top] = 63;
                top = top + 1;
                return 0;
            case 47:
                {
                    top -= 2;
                    // Trace from top t, with an int x at t-3 and longs a and b above it. The slot
                    // at t-2 gets the result of comparing a with b (-1, 0 or 1), and that result
                    // is added into x. Top ends at t-1, so 5 with longs 7 and 9 becomes 4.
                    intStack[top] = longStack[top] < longStack[top + 1] ? -1 : longStack[top] == longStack[top + 1] ? 0 : 1;
                    top -= 1;
                    intStack[top] += intStack[top + 1];
                    top += 1;
                    objectStack[top] = null;
                    top += 1;
                }
                return 0;
            case 55:
                intStack[top] = 14;
                top++;
                intStack[top] = 0;
                top++;
                return 0;
            case 56:
                intStack[top] = 93;
                // Adds 93 to the top int and pushes a copy; 10 becomes 103, 103.
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                intStack[top] = intStack[top - 1];
                top++;
                return 0;
            case 54:
                // Pushes a copy of the top int reduced mod 128. The 128 sits above top only as a
                // divisor, so 300 becomes 300, 44.
                intStack[top] = intStack[top - 1];
                top++;
                intStack[top] = 128;
                intStack[top - 1] %= intStack[top];
                return 0;
            case 52:
                intStack[top] = 2;
                intStack[top - 1] = intStack[top - 1] % intStack[top];
                top--;
                objectStack[top] = null;
                return 0;
            case 27:
                // The 128 goes into the slot above top, which is not pushed, so the top int is
                // reduced in place; 300 becomes 44.
                intStack[top] = 128;
                intStack[top - 1] = intStack[top - 1] % intStack[top];
                return 0;
            default:
                return opcode;
        }
        return 0;
    }

    public StackMachineFrame(Object first, Object second) {
        // The second object goes to slot 9; the single-argument constructor leaves that slot null.
        objectStack[8] = first;
        objectStack[9] = second;
        top = 0;
        readIndex = -1;
    }

    public StackMachineFrame(Object first) {
        objectStack[8] = first;
        top = 0;
        readIndex = -1;
    }
}
