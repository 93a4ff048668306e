/*
 * Creates rows for a multiple-choice option list. onCreateViewHolder passes itself and the parent
 * in an Object array to the static createViewHolder. That method inflates the multi-select item
 * layout and returns a MultiSelectViewHolder built on the enclosing ChallengeResultCancelled.
 */
package atd.at;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.adyen.threeds2.R;

import java.util.List;

final class ChallengeResultCancelled$2 extends ChallengeResultCancelled.OptionAdapter {
    private static int counter = 1;
    private static int state;
    /**
     * The static createViewHolder reaches the enclosing instance only through this field, which it
     * needs in order to construct the inner MultiSelectViewHolder.
     */
    private ChallengeResultCancelled outer;

    ChallengeResultCancelled$2(ChallengeResultCancelled outer, List list) {
        outer.super(list);
        this.outer = outer;
    }

    public static Object createViewHolder(Object[] args, int seed, int inverseSeed, int identity) {
        ChallengeResultCancelled$2 adapter = (ChallengeResultCancelled$2) args[0];
        ViewGroup viewGroup = (ViewGroup) args[1];
        int unused = 2 % 2;
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.a3ds2_view_multi_select_item, viewGroup, false);
        ChallengeResultCancelled.MultiSelectViewHolder holder = adapter.outer.new MultiSelectViewHolder(inflate);
        // Opaque counter update; the results are never read
        int current = ChallengeResultCancelled$2.state;
        int both = current & 0x3d;
        int either = -(-(current | 0x3d));
        int sum = ((both | either) << 1) - (either ^ both);
        counter = sum % 128;
        int parity = sum % 2;
        return holder;
    }

    @Override
    final ChallengeResultCancelled.AuthenticationRequestParameters onCreateViewHolder(ViewGroup viewGroup) {
        // The cast is checked at run time, so MultiSelectViewHolder must be an
        // AuthenticationRequestParameters or a ClassCastException is thrown.
        return (ChallengeResultCancelled.AuthenticationRequestParameters) createViewHolder(new Object[]{this, viewGroup}, -1299174279, 1299174279, System.identityHashCode(this));
    }
}
