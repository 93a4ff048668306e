/*
 * Collects one customisation object per part of the challenge screens: a button customisation for
 * each ButtonType, plus single screen, toolbar, label, text box, selection item and expandable
 * info customisations. Setters store the passed object itself, not a copy, so changes made to it
 * later still show through the getters.
 */
package com.adyen.threeds2.customization;

import java.util.EnumMap;
import java.util.Map;

/**
 * The app's customisation of the challenge screens; every part left unset keeps the SDK's style.
 */
public class UiCustomization {
    /**
     * The six button roles that key buttonCustomizations.
     */
    public enum ButtonType {
        CANCEL, RESEND, VERIFY, CONTINUE, NEXT, OPEN_OOB_APP
    }

    /**
     * An EnumMap keyed by ButtonType: get for a type never set returns null, a second put for the
     * same type replaces the first, and a null key throws NullPointerException.
     */
    private final Map<ButtonType, ButtonCustomization> buttonCustomizations = new EnumMap<>(ButtonType.class);
    private ScreenCustomization screenCustomization;
    private ToolbarCustomization toolbarCustomization;
    private LabelCustomization labelCustomization;
    private TextBoxCustomization textBoxCustomization;
    private SelectionItemCustomization selectionItemCustomization;
    private ExpandableInfoCustomization expandableInfoCustomization;

    public ButtonCustomization getButtonCustomization(ButtonType buttonType) {
        return buttonCustomizations.get(buttonType);
    }

    /**
     * The customisation comes before its type; the same object may be stored under several types.
     */
    public void setButtonCustomization(ButtonCustomization buttonCustomization, ButtonType buttonType) {
        buttonCustomizations.put(buttonType, buttonCustomization);
    }

    public ScreenCustomization getScreenCustomization() {
        return screenCustomization;
    }

    public void setScreenCustomization(ScreenCustomization screenCustomization) {
        this.screenCustomization = screenCustomization;
    }

    public ToolbarCustomization getToolbarCustomization() {
        return toolbarCustomization;
    }

    public void setToolbarCustomization(ToolbarCustomization toolbarCustomization) {
        this.toolbarCustomization = toolbarCustomization;
    }

    public LabelCustomization getLabelCustomization() {
        return labelCustomization;
    }

    public void setLabelCustomization(LabelCustomization labelCustomization) {
        this.labelCustomization = labelCustomization;
    }

    public TextBoxCustomization getTextBoxCustomization() {
        return textBoxCustomization;
    }

    public void setTextBoxCustomization(TextBoxCustomization textBoxCustomization) {
        this.textBoxCustomization = textBoxCustomization;
    }

    public SelectionItemCustomization getSelectionItemCustomization() {
        return selectionItemCustomization;
    }

    public void setSelectionItemCustomization(SelectionItemCustomization selectionItemCustomization) {
        this.selectionItemCustomization = selectionItemCustomization;
    }

    public ExpandableInfoCustomization getExpandableInfoCustomization() {
        return expandableInfoCustomization;
    }

    public void setExpandableInfoCustomization(ExpandableInfoCustomization expandableInfoCustomization) {
        this.expandableInfoCustomization = expandableInfoCustomization;
    }
}
