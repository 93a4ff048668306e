/*
 * Holds the id, message and severity of one warning behind the public Warning interface, and clear
 * drops all three references. Each accessor also steps two static counters, stateToken and
 * stateFlag, which every instance shares, so their values depend on the call history of all
 * warnings.
 */
package com.adyen.threeds2.internal;

public final class Warning implements com.adyen.threeds2.Warning {

    private static int stateToken = 1;
    private static int stateFlag;

    private String id;

    private String message;

    private Severity severity;

    /**
     * Stores the arguments as given, with no null checks.
     */
    public Warning(final String id, final String message, final Severity severity) {
        this.id = id;
        this.message = message;
        this.severity = severity;
    }

    @Override
    public final String getID() {
        // next is stateFlag + 47, and the later step adds 0x59: from stateFlag 0, token becomes 47
        // and after is 136, which leaves stateFlag at 8.
        int flag = stateFlag;
        int shared = flag & 0x2f;
        int diff = (flag | 0x2f) & ~shared;
        int carry = shared << 1;
        int next = ((diff | carry) << 1) - (diff ^ carry);
        int token = next % 128;
        stateToken = token;
        String id = this.id;
        int mixed = token & ~0x59 | ~token & 0x59;
        int doubled = -(-((token & 0x59) << 1));
        int after = ((mixed | doubled) << 1) - (doubled ^ mixed);
        stateFlag = after % 128;
        if (after % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return id;
    }

    @Override
    public final String getMessage() {
        int flag = stateFlag;
        int mixed = flag & ~0x59 | ~flag & 0x59;
        int doubled = -(-((flag & 0x59) << 1));
        int next = ((mixed | doubled) << 1) - (doubled ^ mixed);
        stateToken = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return this.message;
    }

    @Override
    public final Severity getSeverity() {
        // Both steps add to stateToken, first 0x63 and then 0x7b, and store the result in
        // stateFlag, where the second value overwrites the first.
        int token = stateToken;
        int xored = token ^ 0x63;
        int next = ((token & 0x63 | xored) << 1) - xored;
        stateFlag = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        Severity severity = this.severity;
        int combined = token | 0x7b;
        int after = (combined << 1) - (~(token & 0x7b) & combined);
        stateFlag = after % 128;
        return severity;
    }

    /**
     * After clear, all three getters return null.
     */
    public final void clear() {
        int flag = stateFlag;
        int next = (flag & 0x53) + (flag | 0x53);
        stateToken = next % 128;
        this.id = null;
        this.message = null;
        this.severity = null;
        int after = (flag ^ 0x27) + ((flag & 0x27) << 1);
        stateToken = after % 128;
        if (after % 2 == 0) {
            ((Object) null).hashCode();
            throw null;
        }
    }

}
