/*
 * Base of the native challenge screens. The constructor inflates the concrete screen's layout into
 * the shared container and looks up the common views. bindChallenge fills the logos, texts, resend
 * button, whitelisting box and the two expandable infos, hiding each one that has no content, and
 * then hands the challenge to bindChallengeImpl for the screen's own input. Subclasses add their
 * buttons to the same onClick and call super first, so the keyboard is hidden and resend is
 * handled for every screen. getWhitelistStatus turns the whitelisting box into the value the
 * subclasses submit.
 */
package com.adyen.threeds2.internal.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.adyen.threeds2.R;
import com.adyen.threeds2.internal.api.ImageDownloader;
import com.adyen.threeds2.internal.api.challenge.model.Image;
import com.adyen.threeds2.internal.api.challenge.model.NativeChallenge;
import com.adyen.threeds2.internal.api.challenge.model.type.BooleanType;
import com.adyen.threeds2.internal.ui.listener.ChallengeListener;
import com.adyen.threeds2.internal.ui.widget.ExpandableInfoTextView;

/**
 * Shows the parts every native challenge has (logos, header, info text, label, resend, why and expand
 * info, whitelisting) around the input of the concrete screen.
 */
public abstract class NativeChallengeView extends ChallengeView<NativeChallenge, ChallengeListener>
        implements View.OnClickListener {

    private final ImageView issuerImageView;
    private final ImageView paymentSystemImageView;
    private final TextView headerView;
    private final TextView infoView;
    private final TextView labelView;
    private final Button resendButton;
    private final CheckBox whitelistCheckBox;
    private final ExpandableInfoTextView whyInfoView;
    private final ExpandableInfoTextView expandInfoView;

    NativeChallengeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // getChallengeLayoutId is called here, from the base constructor and before any subclass
        // field is set, so it must return a constant. Subclass constructors then find their own
        // views inside this inflated layout.
        inflate(context, getChallengeLayoutId(), (ViewGroup) findViewById(R.id.frameLayout_challenge));
        issuerImageView = findViewById(R.id.imageView_issuer);
        paymentSystemImageView = findViewById(R.id.imageView_paymentSystem);
        headerView = findViewById(R.id.textView_header);
        infoView = findViewById(R.id.textView_info);
        labelView = findViewById(R.id.textView_label);
        resendButton = findViewById(R.id.button_resend);
        // Routes resend clicks to onClick; subclasses that override it reach the resend branch
        // through super.onClick.
        resendButton.setOnClickListener(this);
        whitelistCheckBox = findViewById(R.id.checkBox_whitelist);
        whyInfoView = findViewById(R.id.expandableInfo_why);
        expandInfoView = findViewById(R.id.expandableInfo_expand);
    }

    @Override
    protected final int getChallengeContainerLayoutId() {
        return R.layout.a3ds2_view_challenge_native;
    }

    protected abstract int getChallengeLayoutId();

    protected abstract void bindChallengeImpl(NativeChallenge challenge);

    @Override
    public void bindChallenge(NativeChallenge challenge) {
        showImage(issuerImageView, challenge.getIssuerImage());
        showImage(paymentSystemImageView, challenge.getPsImage());
        showText(headerView, challenge.getChallengeInfoHeader());
        showText(infoView, challenge.getChallengeInfoText());
        // Uses the info icon as the start drawable only when the challenge asks for it. Resource 0
        // removes any drawable, so a view that is bound again does not keep an old icon.
        infoView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                challenge.shouldShowChallengeInfoTextIndicator() ? R.drawable.a3ds2_ic_info : 0, 0, 0, 0);
        showText(labelView, challenge.getChallengeInfoLabel());
        showText(resendButton, challenge.getResendInformationLabel());
        // An empty whitelisting text hides the box, and getWhitelistStatus then returns null.
        showText(whitelistCheckBox, challenge.getWhitelistingInfoText());
        showInfo(whyInfoView, challenge.getWhyInfoLabel(), challenge.getWhyInfoText());
        showInfo(expandInfoView, challenge.getExpandInfoLabel(), challenge.getExpandInfoText());
        // Runs last, so the screen's own binding can rely on the common views already being
        // filled, for example the label that setInfoLabelFor points.
        bindChallengeImpl(challenge);
    }

    // Hides the keyboard once the cardholder acts on the screen; the resend button asks for a new
    // challenge.
    @Override
    public void onClick(View view) {
        final InputMethodManager inputMethodManager =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        // With no listener set, a click only hides the keyboard.
        if (view.equals(resendButton) && getChallengeListener() != null) {
            getChallengeListener().resendChallenge();
        }
    }

    /**
     * Lets accessibility services read the info label as the label of the view with this id.
     */
    protected final void setInfoLabelFor(int viewId) {
        labelView.setLabelFor(viewId);
    }

    /**
     * Y or N when the screen offers whitelisting, else null.
     */
    protected final String getWhitelistStatus() {
        // The visibility set by bindChallenge decides the case. For example, a visible, checked
        // box gives "Y", a visible, unchecked box gives "N", and a hidden box gives null whatever
        // its checked state.
        if (whitelistCheckBox.getVisibility() != VISIBLE) {
            return null;
        }
        return (whitelistCheckBox.isChecked() ? BooleanType.Y : BooleanType.N).name();
    }

    /**
     * Hides the view when the challenge has no image. Otherwise the shared downloader fills it.
     */
    private static void showImage(ImageView imageView, Image image) {
        imageView.setVisibility(image != null ? VISIBLE : GONE);
        if (image != null) {
            ImageDownloader.INSTANCE.downloadImage(imageView, image);
        }
    }

    private static void showText(TextView textView, String text) {
        // TextUtils.isEmpty is true for null as well as "", so both hide the view. The text is
        // still set, which clears any earlier text.
        textView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        textView.setText(text);
    }

    private static void showInfo(ExpandableInfoTextView view, String title, String info) {
        // The title alone decides visibility, so an info text under an empty title is never shown.
        // The expanded state is left as it is.
        view.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        view.setTitle(title);
        view.setInfo(info);
    }
}
