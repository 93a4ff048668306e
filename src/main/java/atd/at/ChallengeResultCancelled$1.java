/*
 * Creates rows for a single-choice option list. onCreateViewHolder packs this adapter and the
 * parent view into an array and passes it to the static createViewHolder. That method inflates the
 * single-select item layout and wraps it in a SingleSelectViewHolder tied to the enclosing
 * ChallengeResultCancelled.
 */
package atd.at;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.adyen.threeds2.R;

import java.util.List;

final class ChallengeResultCancelled$1 extends ChallengeResultCancelled.OptionAdapter {
    private static int counter;
    private static int state = 1;
    /**
     * Kept because createViewHolder is static and needs an enclosing instance to construct the
     * inner SingleSelectViewHolder.
     */
    private ChallengeResultCancelled outer;

    ChallengeResultCancelled$1(ChallengeResultCancelled outer, List list) {
        // OptionAdapter is an inner class, so its constructor call must be qualified with the
        // enclosing instance.
        outer.super(list);
        this.outer = outer;
    }

    public static Object createViewHolder(Object[] args, int seed, int inverseSeed, int identity) {
        ChallengeResultCancelled$1 adapter = (ChallengeResultCancelled$1) args[0];
        ViewGroup viewGroup = (ViewGroup) args[1];
        int unused = 2 % 2;
        // Inflating with attachToRoot false uses the parent's layout params without adding the row
        // to the parent.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.a3ds2_view_single_select_item, viewGroup, false);
        ChallengeResultCancelled.SingleSelectViewHolder holder = adapter.outer.new SingleSelectViewHolder(inflate);
        // Opaque counter update; the results are never read
        int current = ChallengeResultCancelled$1.state;
        int both = current & 0x55;
        int either = (current | 0x55) & ~both;
        int doubled = -(-(both << 1));
        int sum = (either & doubled) + (either | doubled);
        counter = sum % 128;
        int parity = sum % 2;
        return holder;
    }

    @Override
    final ChallengeResultCancelled.AuthenticationRequestParameters onCreateViewHolder(ViewGroup viewGroup) {
        return (ChallengeResultCancelled.AuthenticationRequestParameters) createViewHolder(new Object[]{this, viewGroup}, -1528737425, 1528737425, System.identityHashCode(this));
    }
}
