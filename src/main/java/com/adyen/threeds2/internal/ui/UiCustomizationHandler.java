/*
 * Restyles the SDK's challenge screens at runtime from a merchant-supplied UiCustomization, one
 * window or one inflated view at a time. Package code calls the two package-private entry points:
 * applyWindowBackground for the activity window and applyViewAttributes for each view together
 * with its XML attributes. applyViewAttributes picks a handler from the view's class and, for most
 * widgets, from the style resource the layout assigned to it, then copies the matching colors,
 * fonts, sizes, border widths and corner radii onto the view or into its background drawable.
 * Every setting is optional: a null customization section, an unparsable color or a non-positive
 * size leaves the layout's own value in place.
 */
package com.adyen.threeds2.internal.ui;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adyen.threeds2.R;
import com.adyen.threeds2.customization.ButtonCustomization;
import com.adyen.threeds2.customization.Customization;
import com.adyen.threeds2.customization.ExpandableInfoCustomization;
import com.adyen.threeds2.customization.LabelCustomization;
import com.adyen.threeds2.customization.ScreenCustomization;
import com.adyen.threeds2.customization.SelectionItemCustomization;
import com.adyen.threeds2.customization.TextBoxCustomization;
import com.adyen.threeds2.customization.ToolbarCustomization;
import com.adyen.threeds2.customization.UiCustomization;
import com.adyen.threeds2.internal.ui.widget.DividerView;
import com.adyen.threeds2.internal.ui.widget.ExpandableInfoTextView;
import com.adyen.threeds2.internal.ui.widget.ToolbarView;

@SuppressWarnings("WeakerAccess")
public final class UiCustomizationHandler {

    /**
     * May be null; the two entry points return early in that case, so every helper below reads it
     * without a null check.
     */
    private final UiCustomization customization;

    public UiCustomizationHandler(UiCustomization customization) {
        this.customization = customization;
    }

    /**
     * Sets the window background drawable and status bar color from the screen customization; each
     * is applied on its own, so a valid status bar color is still set when the background color is
     * missing.
     */
    private static void applyWindowBackground(@NonNull UiCustomizationHandler handler, @NonNull Window window) {
        if (handler.customization == null) {
            return;
        }

        final ScreenCustomization screenCustomization = handler.customization.getScreenCustomization();
        if (screenCustomization == null) {
            return;
        }

        final Integer backgroundColor = Customization.parseHexColorCode(screenCustomization.getBackgroundColor());
        if (backgroundColor != null) {
            final ColorDrawable colorDrawable = new ColorDrawable(backgroundColor);
            colorDrawable.setTint(backgroundColor);
            window.setBackgroundDrawable(colorDrawable);
        }

        final Integer statusBarColor = Customization.parseHexColorCode(screenCustomization.getStatusBarColor());
        if (statusBarColor != null) {
            window.setStatusBarColor(statusBarColor);
        }
    }

    /**
     * Routes a freshly created view to exactly one handler: the first matching instanceof branch
     * wins, so a view matching several types only gets that first handler.
     */
    private static void applyViewAttributes(@NonNull UiCustomizationHandler handler, @NonNull View view,
                                            @Nullable AttributeSet attrs) {
        if (handler.customization == null) {
            return;
        }

        // getStyleAttribute returns the resource id of the view's style attribute, or 0 when the
        // layout gave none; 0 never matches an SDK style, so style-keyed handlers do nothing,
        // except that a plain TextView falls through to the default label styling.
        final int styleAttribute = attrs != null ? attrs.getStyleAttribute() : 0;

        if (view instanceof ProgressBar) {
            applyProgressBar(handler, (ProgressBar) view, styleAttribute);

        } else if (view instanceof CompoundButton) {
            applyCheckBox(handler, (CompoundButton) view);

        } else if (view instanceof Button) {
            applyButtonStyle(handler, (Button) view, styleAttribute);

        } else if (view instanceof EditText) {
            applyTextBox(handler, (EditText) view);

        } else if (view instanceof TextView) {
            applyTextAppearance(handler, (TextView) view, styleAttribute);

        } else if (view instanceof ToolbarView) {
            applyToolbar(handler, (ToolbarView) view);

        } else if (view instanceof ExpandableInfoTextView) {
            applyExpandableInfo(handler, (ExpandableInfoTextView) view);

        } else if (view instanceof DividerView) {
            applyDivider(handler, (DividerView) view);

        } else if (view instanceof ViewGroup) {
            applySelectItem(handler, view, styleAttribute);
        }
    }

    /**
     * Only the progress bar carrying the SDK progress style is recolored, and it takes the toolbar
     * background color rather than a color of its own, tinting the indeterminate drawable.
     */
    private static void applyProgressBar(@NonNull UiCustomizationHandler handler, @NonNull ProgressBar view, int style) {
        if (style != R.style.Widget_ThreeDS2_ProgressBar) {
            return;
        }

        final ToolbarCustomization toolbarCustomization = handler.customization.getToolbarCustomization();
        if (toolbarCustomization == null) {
            return;
        }

        final Integer backgroundColor = Customization.parseHexColorCode(toolbarCustomization.getBackgroundColor());
        if (backgroundColor != null) {
            applyBackgroundColor(handler, view.getIndeterminateDrawable(), backgroundColor);
        }
    }

    /**
     * Tints the check mark drawable with the selection indicator color; the same single color is
     * used for checked and unchecked states since valueOf builds a one-color list.
     */
    private static void applyCheckBox(@NonNull UiCustomizationHandler handler, @NonNull CompoundButton checkBox) {
        final SelectionItemCustomization selectionCustomization = handler.customization.getSelectionItemCustomization();
        if (selectionCustomization == null) {
            return;
        }

        final Integer indicatorColor = Customization.parseHexColorCode(selectionCustomization.getSelectionIndicatorTintColor());
        if (indicatorColor != null) {
            checkBox.setButtonTintList(ColorStateList.valueOf(indicatorColor));
        }
    }

    /**
     * Maps the button's style resource to a button type. The two borderless styles for cancel and
     * resend go through applyButtonCustomization, which also recolors the ripple; the other four
     * styles go through applyColoredButtonCustomization, which only recolors the fill. An unknown
     * or zero style leaves the button untouched.
     */
    private static void applyButtonStyle(@NonNull UiCustomizationHandler handler, @NonNull Button button, int style) {
        if (style == R.style.Widget_ThreeDS2_Button_Borderless_Cancel) {
            applyButtonCustomization(handler, button, handler.customization.getButtonCustomization(UiCustomization.ButtonType.CANCEL));

        } else if (style == R.style.Widget_ThreeDS2_Button_Borderless_Resend) {
            applyButtonCustomization(handler, button, handler.customization.getButtonCustomization(UiCustomization.ButtonType.RESEND));

        } else if (style == R.style.Widget_ThreeDS2_Button_Colored_Verify) {
            applyColoredButtonCustomization(handler, button, handler.customization.getButtonCustomization(UiCustomization.ButtonType.VERIFY));

        } else if (style == R.style.Widget_ThreeDS2_Button_Colored_Continue) {
            applyColoredButtonCustomization(handler, button, handler.customization.getButtonCustomization(UiCustomization.ButtonType.CONTINUE));

        } else if (style == R.style.Widget_ThreeDS2_Button_Colored_Next) {
            applyColoredButtonCustomization(handler, button, handler.customization.getButtonCustomization(UiCustomization.ButtonType.NEXT));

        } else if (style == R.style.Widget_ThreeDS2_Button_Borderless_OutOfBand) {
            applyColoredButtonCustomization(handler, button, handler.customization.getButtonCustomization(UiCustomization.ButtonType.OPEN_OOB_APP));
        }
    }

    // Tints the background of selectable item containers with the highlighted color.
    private static void applySelectItem(@NonNull UiCustomizationHandler handler, @NonNull View view, int style) {
        if (style != R.style.Widget_ThreeDS2_SelectItem) {
            return;
        }

        final SelectionItemCustomization selectionCustomization = handler.customization.getSelectionItemCustomization();
        if (selectionCustomization == null) {
            return;
        }

        final Integer highlightedColor = Customization.parseHexColorCode(selectionCustomization.getHighlightedBackgroundColor());
        if (highlightedColor != null) {
            // setAll is true, so when the background is a RippleDrawable its ripple color changes
            // as well as its first layer.
            applyDrawableTint(handler, view.getBackground(), highlightedColor, true);
        }
    }

    /**
     * The border color is applied as a background tint list, so it recolors the whole background
     * drawable of the field, then the shared text color, font and size are applied.
     */
    private static void applyTextBox(@NonNull UiCustomizationHandler handler, @NonNull EditText editText) {
        final TextBoxCustomization textBoxCustomization = handler.customization.getTextBoxCustomization();
        if (textBoxCustomization == null) {
            return;
        }

        final Integer borderColor = Customization.parseHexColorCode(textBoxCustomization.getBorderColor());
        if (borderColor != null) {
            editText.setBackgroundTintList(ColorStateList.valueOf(borderColor));
        }

        applyTextCustomization(editText, textBoxCustomization);
    }

    /**
     * Chooses which customization section styles a text view by its text-appearance style: toolbar
     * titles, select-item titles and expandable-info body text use their section's general text
     * fields, while headings, input labels and expandable-info titles use dedicated heading or
     * input-label getters; any other style, including 0, falls back to the label section's general
     * text fields.
     */
    private static void applyTextAppearance(@NonNull UiCustomizationHandler handler, @NonNull TextView textView, int style) {
        if (style == R.style.TextAppearance_ThreeDS2_Widget_Toolbar_Title) {
            applyTextCustomization(textView, handler.customization.getToolbarCustomization());

        } else if (style == R.style.TextAppearance_ThreeDS2_Heading) {
            final LabelCustomization labelCustomization = handler.customization.getLabelCustomization();
            if (labelCustomization != null) {
                applyTextViewStyle(
                        textView,
                        labelCustomization.getHeadingTextColor(),
                        labelCustomization.getHeadingTextFontName(),
                        labelCustomization.getHeadingTextFontSize()
                );
            }
        } else if (style == R.style.TextAppearance_ThreeDS2_InputLabel) {
            final LabelCustomization labelCustomization = handler.customization.getLabelCustomization();
            if (labelCustomization != null) {
                applyTextViewStyle(
                        textView,
                        labelCustomization.getInputLabelTextColor(),
                        labelCustomization.getInputLabelTextFontName(),
                        labelCustomization.getInputLabelTextFontSize()
                );
            }

        } else if (style == R.style.TextAppearance_ThreeDS2_SelectItem_Title) {
            applyTextCustomization(textView, handler.customization.getSelectionItemCustomization());

        } else if (style == R.style.TextAppearance_ThreeDS2_Widget_ExpandableInfoText_Title) {
            final ExpandableInfoCustomization expandableInfoCustomization = handler.customization.getExpandableInfoCustomization();
            if (expandableInfoCustomization != null) {
                applyTextViewStyle(
                        textView,
                        expandableInfoCustomization.getHeadingTextColor(),
                        expandableInfoCustomization.getHeadingTextFontName(),
                        expandableInfoCustomization.getHeadingTextFontSize()
                );
            }

        } else if (style == R.style.TextAppearance_ThreeDS2_Widget_ExpandableInfoText_Info) {
            applyTextCustomization(textView, handler.customization.getExpandableInfoCustomization());

        } else {
            applyTextCustomization(textView, handler.customization.getLabelCustomization());
        }
    }

    /**
     * Shared path for any customization section that exposes general text color, font name and
     * font size; a null section is skipped.
     */
    private static void applyTextCustomization(@NonNull TextView textView, @Nullable Customization customization) {
        if (customization == null) {
            return;
        }

        applyTextViewStyle(textView, customization.getTextColor(), customization.getTextFontName(), customization.getTextFontSize());
    }

    /**
     * Each of the three properties is independent: a null parsed color or typeface, or a font size
     * of 0 or below, leaves the current value, so a section may set only some of them.
     */
    private static void applyTextViewStyle(@NonNull TextView textView, @Nullable String color, @Nullable String fontFamily, int fontSize) {
        final Integer textColor = Customization.parseHexColorCode(color);
        if (textColor != null) {
            textView.setTextColor(textColor);
        }

        final Typeface typeface = Customization.parseTypeface(textView.getContext(), fontFamily);
        if (typeface != null) {
            textView.setTypeface(typeface);
        }

        if (fontSize > 0) {
            // The int overload of setTextSize interprets the value in scaled pixels, so a size of
            // 16 becomes 16sp.
            textView.setTextSize(fontSize);
        }
    }

    /**
     * Copies toolbar colors, texts and font onto the custom toolbar widget. Empty or null header
     * and button texts keep the layout's default strings.
     */
    private static void applyToolbar(@NonNull UiCustomizationHandler handler, @NonNull ToolbarView view) {
        final ToolbarCustomization toolbarCustomization = handler.customization.getToolbarCustomization();
        if (toolbarCustomization == null) {
            return;
        }

        final Integer backgroundColor = Customization.parseHexColorCode(toolbarCustomization.getBackgroundColor());
        if (backgroundColor != null) {
            view.setBackgroundColor(backgroundColor);
        }

        final String title = toolbarCustomization.getHeaderText();
        if (!TextUtils.isEmpty(title)) {
            view.setTitle(title);
        }

        final String cancelButtonText = toolbarCustomization.getButtonText();
        if (!TextUtils.isEmpty(cancelButtonText)) {
            view.setCancelButtonText(cancelButtonText);
        }

        // Text color and typeface go to both the title and the cancel button, but the font size
        // below is applied to the title only.
        final Integer textColor = Customization.parseHexColorCode(toolbarCustomization.getTextColor());
        if (textColor != null) {
            view.setTitleTextColor(textColor);
            view.setCancelButtonTextColor(textColor);
        }

        final Typeface typeface = Customization.parseTypeface(view.getContext(), toolbarCustomization.getTextFontName());
        if (typeface != null) {
            view.setTitleTypeface(typeface);
            view.setCancelButtonTextTypeface(typeface);
        }

        final int fontSize = toolbarCustomization.getTextFontSize();
        if (fontSize > 0) {
            view.setTitleFontSize(fontSize);
        }
    }

    /**
     * Sets the header background used for the highlighted state and the color of the
     * expand/collapse indicator; each is skipped independently when its color does not parse.
     */
    private static void applyExpandableInfo(@NonNull UiCustomizationHandler handler, @NonNull ExpandableInfoTextView view) {
        final ExpandableInfoCustomization expandableInfoCustomization = handler.customization.getExpandableInfoCustomization();
        if (expandableInfoCustomization == null) {
            return;
        }

        final Integer expandedBackgroundColor = Customization.parseHexColorCode(expandableInfoCustomization.getHighlightedBackgroundColor());
        if (expandedBackgroundColor != null) {
            view.setHeaderBackgroundColor(expandedBackgroundColor);
        }

        final Integer arrowColor = Customization.parseHexColorCode(expandableInfoCustomization.getExpandedStateIndicatorColor());
        if (arrowColor != null) {
            view.setStateIndicatorColor(arrowColor);
        }
    }

    /**
     * Dividers are told apart by view id rather than by style; the info and logos dividers both
     * take their border color and width from the expandable-info section, the select divider from
     * the selection-item section, and any other id is left alone.
     */
    private static void applyDivider(@NonNull UiCustomizationHandler handler, @NonNull DividerView dividerView) {
        final int viewId = dividerView.getId();
        if (viewId == R.id.dividerView_info) {
            final ExpandableInfoCustomization customization = handler.customization.getExpandableInfoCustomization();
            if (customization != null) {
                applyDividerStyle(dividerView, customization.getBorderColor(), customization.getBorderWidth());
            }
        } else if (viewId == R.id.dividerView_select) {
            final SelectionItemCustomization customization = handler.customization.getSelectionItemCustomization();
            if (customization != null) {
                applyDividerStyle(dividerView, customization.getBorderColor(), customization.getBorderWidth());
            }
        } else if (viewId == R.id.dividerView_logos) {
            final ExpandableInfoCustomization customization = handler.customization.getExpandableInfoCustomization();
            if (customization != null) {
                applyDividerStyle(dividerView, customization.getBorderColor(), customization.getBorderWidth());
            }
        }
    }

    private static void applyDividerStyle(DividerView dividerView, String color, int width) {
        final Integer borderColor = Customization.parseHexColorCode(color);
        if (borderColor != null) {
            dividerView.setColor(borderColor);
        }

        // Unlike font sizes, a width of 0 is accepted and applied as zero thickness; only negative
        // widths are skipped.
        if (width >= 0) {
            dividerView.setThickness(width);
        }
    }

    /**
     * Recolors a background drawable according to its concrete type; a null drawable or null color
     * does nothing. setAll only matters for ripples, where it also replaces the ripple highlight
     * color.
     */
    private static void applyDrawableTint(@NonNull UiCustomizationHandler handler, @Nullable Drawable drawable, @Nullable Integer tintColor, boolean setAll) {
        if (drawable == null || tintColor == null) {
            return;
        }

        if (drawable instanceof RippleDrawable) {
            final RippleDrawable rippleDrawable = (RippleDrawable) drawable;
            if (setAll) {
                rippleDrawable.setColor(ColorStateList.valueOf(tintColor));
            }

            final Drawable fillLayer;
            // A ripple with no layers has no fill to tint; passing null to applyBackgroundColor
            // makes that call a no-op.
            if (rippleDrawable.getNumberOfLayers() > 0) {
                fillLayer = rippleDrawable.getDrawable(0);
            } else {
                fillLayer = null;
            }
            // Goes through applyBackgroundColor so the recursive call runs with setAll false,
            // leaving any nested ripple's highlight color alone.
            applyBackgroundColor(handler, fillLayer, tintColor);

        } else if (drawable instanceof InsetDrawable) {
            // An inset only wraps another drawable, so the color is pushed to the wrapped
            // drawable, whatever its type.
            applyBackgroundColor(handler, ((InsetDrawable) drawable).getDrawable(), tintColor);

        } else if (drawable instanceof ColorDrawable) {
            final ColorDrawable colorDrawable = (ColorDrawable) drawable;
            // Both the tint and the base color are set so the drawable shows tintColor whether or
            // not a tint is honored.
            colorDrawable.setTint(tintColor);
            colorDrawable.setColor(tintColor);

        } else {
            // SRC_IN keeps the drawable's alpha shape but replaces every painted pixel with the
            // color, so a rounded shape stays rounded in the new color.
            drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Same as applyDrawableTint with setAll false: only fills are recolored, ripple highlight
     * colors stay as defined.
     */
    private static void applyBackgroundColor(@NonNull UiCustomizationHandler handler, @Nullable Drawable drawable, @Nullable Integer backgroundColor) {
        applyDrawableTint(handler, drawable, backgroundColor, false);
    }

    /**
     * Used for the borderless cancel and resend buttons; the tint is applied with setAll true so
     * the ripple feedback matches the new background color, then corner radius and text styling
     * follow.
     */
    private static void applyButtonCustomization(@NonNull UiCustomizationHandler handler, @NonNull Button button,
                                                 @Nullable ButtonCustomization customization) {
        if (customization == null) {
            return;
        }

        final Integer backgroundColor = Customization.parseHexColorCode(customization.getBackgroundColor());
        if (backgroundColor != null) {
            applyDrawableTint(handler, button.getBackground(), backgroundColor, true);
        }

        applyButtonAppearance(handler, button, customization);
    }

    /**
     * Used for the remaining button styles; only the fill is recolored, keeping the ripple
     * highlight from the theme, then the same appearance step runs.
     */
    private static void applyColoredButtonCustomization(@NonNull UiCustomizationHandler handler, @NonNull Button button,
                                                        @Nullable ButtonCustomization customization) {
        if (customization == null) {
            return;
        }

        final Integer backgroundColor = Customization.parseHexColorCode(customization.getBackgroundColor());
        if (backgroundColor != null) {
            applyBackgroundColor(handler, button.getBackground(), backgroundColor);
        }

        applyButtonAppearance(handler, button, customization);
    }

    /**
     * A negative corner radius is treated as unset and skipped, while 0 is applied and makes
     * square corners; text styling always runs afterwards.
     */
    private static void applyButtonAppearance(@NonNull UiCustomizationHandler handler, @NonNull Button button,
                                              @NonNull ButtonCustomization customization) {
        final int cornerRadius = customization.getCornerRadius();
        if (cornerRadius >= 0) {
            applyDrawableCustomization(handler, button.getBackground(), cornerRadius);
        }

        applyTextCustomization(button, customization);
    }

    // Applies the corner radius to the drawable, descending into inset, state list and ripple layers.
    private static void applyDrawableCustomization(@NonNull UiCustomizationHandler handler, @Nullable Drawable drawable,
                                                   @Nullable Integer value) {
        // Walks down the drawable chain iteratively for ripples and recursively for insets and
        // state lists. For example a RippleDrawable whose layer 0 is a GradientDrawable takes two
        // passes: the first moves to layer 0, the second sets the radius on the gradient and then
        // returns because it is not a ripple.
        Drawable currentDrawable = drawable;
        while (currentDrawable != null) {
            if (value == null) {
                return;
            }

            if (currentDrawable instanceof InsetDrawable) {
                applyDrawableCustomization(handler, ((InsetDrawable) currentDrawable).getDrawable(), value);

            } else if (currentDrawable instanceof StateListDrawable) {
                final StateListDrawable stateListDrawable = (StateListDrawable) currentDrawable;
                final DrawableContainer.DrawableContainerState containerState = (DrawableContainer.DrawableContainerState)
                        stateListDrawable.getConstantState();
                if (containerState != null) {
                    // Each state's child drawable gets the radius so pressed, focused and default
                    // shapes all match; null entries end their recursive call at once through the
                    // loop's null check.
                    for (int i = 0; i < containerState.getChildren().length; i++) {
                        applyDrawableCustomization(handler, containerState.getChild(i), value);
                    }
                }
            } else if (currentDrawable instanceof GradientDrawable) {
                final GradientDrawable gradientDrawable = (GradientDrawable) currentDrawable;
                // The int is widened to a float and used as the radius in pixels for all four
                // corners.
                gradientDrawable.setCornerRadius(value);
            }

            // Any drawable that is not a ripple is finished after this pass; only ripples continue
            // down to their first layer, other layers being ignored.
            if (!(currentDrawable instanceof RippleDrawable)) {
                return;
            }

            final RippleDrawable rippleDrawable = (RippleDrawable) currentDrawable;
            if (rippleDrawable.getNumberOfLayers() > 0) {
                currentDrawable = rippleDrawable.getDrawable(0);
            } else {
                currentDrawable = null;
            }
        }
    }

    /**
     * The private instance methods from here on each forward to the static method of the same name
     * with this as the handler, so both forms share one implementation.
     */
    private void applyDrawableCustomization(@Nullable Drawable drawable, @Nullable Integer value) {
        UiCustomizationHandler.applyDrawableCustomization(this, drawable, value);
    }

    private void applyDrawableTint(@Nullable Drawable drawable, @Nullable Integer tintColor, boolean setAll) {
        UiCustomizationHandler.applyDrawableTint(this, drawable, tintColor, setAll);
    }

    private void applyBackgroundColor(@Nullable Drawable drawable, @Nullable Integer backgroundColor) {
        UiCustomizationHandler.applyBackgroundColor(this, drawable, backgroundColor);
    }

    private void applyDivider(@NonNull DividerView dividerView) {
        UiCustomizationHandler.applyDivider(this, dividerView);
    }

    private void applySelectItem(@NonNull View view, int style) {
        UiCustomizationHandler.applySelectItem(this, view, style);
    }

    private void applyExpandableInfo(@NonNull ExpandableInfoTextView expandableInfoTextView) {
        UiCustomizationHandler.applyExpandableInfo(this, expandableInfoTextView);
    }

    private void applyToolbar(@NonNull ToolbarView toolbarView) {
        UiCustomizationHandler.applyToolbar(this, toolbarView);
    }

    private void applyTextAppearance(@NonNull TextView textView, int style) {
        UiCustomizationHandler.applyTextAppearance(this, textView, style);
    }

    private void applyTextBox(@NonNull EditText editText) {
        UiCustomizationHandler.applyTextBox(this, editText);
    }

    private void applyButtonAppearance(@NonNull Button button, @NonNull ButtonCustomization customization) {
        UiCustomizationHandler.applyButtonAppearance(this, button, customization);
    }

    private void applyButtonCustomization(@NonNull Button button, @Nullable ButtonCustomization customization) {
        UiCustomizationHandler.applyButtonCustomization(this, button, customization);
    }

    private void applyColoredButtonCustomization(@NonNull Button button, @Nullable ButtonCustomization customization) {
        UiCustomizationHandler.applyColoredButtonCustomization(this, button, customization);
    }

    private void applyButtonStyle(@NonNull Button button, int style) {
        UiCustomizationHandler.applyButtonStyle(this, button, style);
    }

    private void applyCheckBox(@NonNull CompoundButton checkBox) {
        UiCustomizationHandler.applyCheckBox(this, checkBox);
    }

    private void applyProgressBar(@NonNull ProgressBar progressBar, int style) {
        UiCustomizationHandler.applyProgressBar(this, progressBar, style);
    }

    /**
     * Entry point for styling one view as it is created; attrs may be null, in which case
     * styleAttribute is 0 and only style-independent handlers have an effect.
     */
    final void applyViewAttributes(@NonNull View view, @Nullable AttributeSet attrs) {
        UiCustomizationHandler.applyViewAttributes(this, view, attrs);
    }

    /**
     * Entry point for the window; should run after the window exists so the background and status
     * bar colors can be set on it.
     */
    final void applyWindowBackground(@NonNull Window window) {
        UiCustomizationHandler.applyWindowBackground(this, window);
    }
}
