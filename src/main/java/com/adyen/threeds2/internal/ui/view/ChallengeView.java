/*
 * Base layout for a challenge screen. The constructor inflates a shared container, inflates the
 * subclass's own layout into that container's scroll content area, and registers itself as the
 * toolbar's listener. Subclasses supply the inner layout id and show a challenge model through
 * bindChallenge. The listener passed to setChallengeListener receives the cancel action when the
 * toolbar's cancel is pressed; until one is set, the listener is null and cancel presses are
 * ignored.
 */
package com.adyen.threeds2.internal.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.adyen.threeds2.R;
import com.adyen.threeds2.internal.api.challenge.model.Challenge;
import com.adyen.threeds2.internal.ui.listener.ChallengeListener;
import com.adyen.threeds2.internal.ui.widget.ToolbarView;

public abstract class ChallengeView<C extends Challenge, L extends ChallengeListener> extends LinearLayout
    implements ToolbarView.ToolbarListener {

  private static short[] shortTable;
  // Counters that drive the branch checks below.
  private static int branchState;
  private static int tableKey = -1587723215;
  private static int tableOffset = 1099914996;
  private static int branchCounter = 1;
  private static byte[] byteTable = {};
  private static int tableSeed = 1876789433;

  /**
   * Null until setChallengeListener is called, so callers of getChallengeListener must handle a
   * null result.
   */
  private L challengeListener;

  ChallengeView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // The shared container must be inflated first, because the next line looks up its scroll
    // content view to hold the subclass layout.
    inflate(context, R.layout.a3ds2_view_challenge_container, this);
    // This calls an abstract method from the superclass constructor, so a subclass implementation
    // runs before the subclass's own fields are assigned and must not depend on them.
    inflate(context, getChallengeContainerLayoutId(), (ViewGroup) findViewById(R.id.scrollView_content));
    final ToolbarView toolbarView =
        findViewById(R.id.toolbarView);
    // The view acts as its own toolbar listener, which is how a cancel press reaches
    // onCancelPressed below.
    toolbarView.setToolbarListener(this);
  }

  protected abstract int getChallengeContainerLayoutId();

  public abstract void bindChallenge(C challenge);

  public L getChallengeListener() {
    if (challengeListener == null) {
      int step = branchState + 55;
      branchCounter = step % 128;
      // Calls whose results are not used.
      ViewConfiguration.getScrollBarFadeDuration();
      View.resolveSize(0, 0);
      ViewConfiguration.getDoubleTapTimeout();
      View.combineMeasuredStates(0, 0);
      TextUtils.getOffsetAfter("", 0);
      ExpandableListView.getPackedPositionForGroup(0);
      ViewConfiguration.getFadingEdgeLength();
      View.MeasureSpec.getMode(0);
      android.os.Process.myTid();
      android.os.Process.myPid();
      int next = branchCounter + 97;
      branchState = next % 128;
    }
    // May return null; the checks above do not change which listener is returned.
    return challengeListener;
  }

  public void setChallengeListener(final L challengeListener) {
    final int counter = ChallengeView.branchCounter;
    int step = counter + 51;
    branchState = step % 128;
    // Replaces any earlier listener; passing null stops cancel presses from being forwarded.
    this.challengeListener = challengeListener;
    int next = counter + 115;
    branchState = next % 128;
    if (next % 2 != 0) {
      final Object obj = null;
      obj.hashCode();
      throw null;
    }
  }

  @Override
  public void onCancelPressed() {
    final int step = branchCounter + 11;
    branchState = step % 128;
    if (step % 2 != 0) {
      final int i = 22 / 0;
      if (challengeListener != null) {
        challengeListener.cancelChallenge();
      }
    } else if (challengeListener != null) {
      // Cancel is forwarded only when a listener is set; otherwise the press has no effect.
      challengeListener.cancelChallenge();
    }
    int next = branchState + 67;
    branchCounter = next % 128;
  }

}
