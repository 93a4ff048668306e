package threeds.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.adyen.threeds2.R;

import threeds.callback.ChallengeCallback;
import threeds.data.ChallengeData;

/**
 * <p> Challenge view showing the loading layout with the cancel button disabled. </p>
 *
 * @see BaseChallengeView
 */
public final class ChallengeView extends BaseChallengeView<ChallengeData, ChallengeCallback> {

    /**
     * <p> Parity state updated on each layout lookup. </p>
     */
    private static int sequence = 1, counter;

    /**
     * <p> Constructs a new instance. </p>
     *
     * @param context The context.
     */
    public ChallengeView(Context context) {
        this(context, null);
    }

    /**
     * <p> Constructs a new instance. </p>
     *
     * @param context The context.
     * @param attrs   The attributes.
     */
    public ChallengeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * <p> Constructs a new instance. </p>
     *
     * @param context   The context.
     * @param attrs     The attributes.
     * @param defStyles The default styles.
     */
    public ChallengeView(Context context, AttributeSet attrs, int defStyles) {
        super(context, attrs, defStyles);
        final Button buttonCancel = (Button) this.findViewById(R.id.button_cancel);

        if (buttonCancel != null) buttonCancel.setEnabled(false);
    }

    /**
     * <p> Resolves the layout id for the view passed in the first argument. </p>
     */
    public static Object dispatch(Object[] args, int key, int negatedKey, int nonce) {
        return computeLayoutId(args);
    }

    private static Object computeLayoutId(Object[] args) {
        ChallengeView view = (ChallengeView) args[0];
        int zero = 2 % 2;
        int next = sequence + 111;
        counter = next % 128;
        if (next % 2 != 0) {
            int layoutId = R.layout.a3ds2_view_challenge_loading;
            ((Object) null).hashCode();
            throw null;
        }
        int layoutId = R.layout.a3ds2_view_challenge_loading;

        // Mixed-arithmetic check on the identity hash; throws when it fails.
        int hash = System.identityHashCode(view);
        int left1 = ~hash;
        int left2 = 0xbcadcd26 & left1;
        int left3 = (left1 | 0xbcadcd26) & ~left2;
        int left4 = ~(left3 & left2 | left3 ^ left2);
        int left5 = 0xf3fab7ff ^ hash;
        int left6 = 0xf3fab7ff & hash;
        int left7 = ~(left6 & left5 | left5 ^ left6);
        int left8 = ~left7 & left4 | ~left4 & left7;
        int left9 = left4 & left7;
        int left10 = -1790307722 - ~-~-(-((left9 & left8 | left8 ^ left9) * -272));
        int left11 = 0x3ca5c826 | hash;
        int left12 = (left11 | ~left11) & ~left11;
        int left13 = -(-((left12 & 0x80080500 | 0x80080500 ^ left12) * -272));
        int left14 = ((left10 | left13) << 1) - ~-(left13 ^ left10) - 1;
        int left15 = 0xc35a37d9 & hash;
        int left16 = (hash | 0xc35a37d9) & ~left15;
        int left17 = ~(left16 & left15 | left16 ^ left15);
        int left18 = ~left17 & 0x73f2b2ff | 0x8c0d4d00 & left17;
        int left19 = left17 & 0x73f2b2ff;
        int left20 = -(-((left19 & left18 | left18 ^ left19) * 272));
        int left21 = left14 & left20;
        int leftValue = left21 + (left20 ^ left14 | left21);
        int otherHash = System.identityHashCode(view);
        int right1 = ~otherHash & (~otherHash | otherHash);
        int right2 = ~right1 & 0xfe97a6ab | 0x1685954 & right1;
        int right3 = right1 & 0xfe97a6ab;
        int right4 = -~-(-((right3 & right2 | right2 ^ right3) * 184));
        int right5 = (0x9840fb97 ^ right4) + ((right4 & 0x9840fb97) << 1) - 1;
        int right6 = ~otherHash;
        int right7 = right6 & 0x7a83a68b | right6 ^ 0x7a83a68b;
        int right8 = (right7 | ~right7) & ~right7;
        int right9 = 0x28828200 ^ right8;
        int right10 = right8 & 0x28828200;
        int right11 = right10 & right9 | right9 ^ right10;
        int right12 = right11 ^ 0x84140020;
        int right13 = right11 & 0x84140020;
        int right14 = -(-((right13 & right12 | right12 ^ right13) * 184));
        int right15 = right5 & right14;
        if (leftValue <= ((right5 ^ right14 | right15) << 1) - ~-((right14 | right5) & ~right15) - 1) {
            ((Object) null).hashCode();
            throw null;
        }
        return layoutId;
    }

    /**
     * @see BaseChallengeView#getLayoutId()
     */
    @Override
    protected final int getLayoutId() {
        return ((Integer) dispatch(new Object[]{this}, 1418107862, -1418107862, System.identityHashCode(this)))
                .intValue();
    }

}
