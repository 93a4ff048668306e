/*
 * Maps each threeds.ui.SelectionType ordinal to a fixed case number, 1 for SINGLE_SELECT and 2 for
 * MULTI_SELECT, so a switch can branch on those numbers. The static initializer fills the table
 * once.
 */
package atd.at;

final class ChallengeResultCancelled$4 {
    static final int[] $SwitchMap$threeds$ui$SelectionType;
    private static int counter;
    private static int state;

    static {
        ChallengeResultCancelled$4.counter = 1;
        // Has one slot per enum constant and is sized at class load, so any constant other than
        // the two filled below keeps the default 0.
        $SwitchMap$threeds$ui$SelectionType = new int[threeds.ui.SelectionType.values().length];
        singleSelect: {
            try {
                $SwitchMap$threeds$ui$SelectionType[threeds.ui.SelectionType.SINGLE_SELECT.ordinal()] = 1;
            } catch (NoSuchFieldError e) {
                // A missing SINGLE_SELECT constant raises NoSuchFieldError. Breaking out of the
                // labeled block leaves its slot at 0 and still lets MULTI_SELECT be filled.
                break singleSelect;
            }
            // Opaque counter update; the results are never read
            int current = ChallengeResultCancelled$4.state;
            int both = current & 0x61;
            int sum = both - ~(current ^ 0x61 | both) - 1;
            ChallengeResultCancelled$4.counter = sum % 128;
            if (sum % 2 != 0) {
                int unused = 2 % 2;
            }
        }
        multiSelect: {
            try {
                $SwitchMap$threeds$ui$SelectionType[threeds.ui.SelectionType.MULTI_SELECT.ordinal()] = 2;
            } catch (NoSuchFieldError e) {
                // Same guard for MULTI_SELECT, so its absence only leaves that slot at 0.
                break multiSelect;
            }
            int current = ChallengeResultCancelled$4.counter;
            int both = current & 0x57;
            int either = current | 0x57;
            int sum = (both ^ either) + ((either & both) << 1);
            ChallengeResultCancelled$4.state = sum % 128;
            if (sum % 2 != 0) {
                int unused = 65 / 0;
            }
        }
    }
}
