package com.adyen.threeds2.internal.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.LayoutInflaterCompat;

import com.adyen.threeds2.customization.UiCustomization;
import com.adyen.threeds2.internal.ThreeDS2ServiceInternal;
import com.adyen.threeds2.internal.ui.UiCustomizationHandler;
import com.adyen.threeds2.internal.ui.ViewFactory;

/**
 * Activity base class, so that {@link ViewFactory} can be set.
 */
abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The factory is attached before super.onCreate(): AppCompat installs its own inflater
        // factory there, and an inflater accepts only one factory.
        ViewFactory viewFactory = createViewFactory(getServiceInternal());

        if (viewFactory != null) {
            attachFactory(viewFactory);
        }

        super.onCreate(savedInstanceState);

        resetState();
    }

    /**
     * Called before super.onCreate(), so implementations must not rely on state set up in
     * onCreate().
     */
    abstract ThreeDS2ServiceInternal getServiceInternal();

    // Marks the window as secure (no screenshots, not shown in recents previews).
    private void resetState() {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
        );
    }

    /**
     * This code enables customization.
     * <p>
     * It sets the custom view factory in a context-scoped layout inflater.
     * In this way we ensure it's set only when needed.
     * Also, it sets the factory even before Activity#setContentView() is called.
     *
     * @param viewFactory custom {@code ViewFactory} with required customization parameters.
     */
    private void attachFactory(ViewFactory viewFactory) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);

        // setFactory2 throws if a factory is already present, so an existing one is left in place
        // and customization is skipped.
        if (layoutInflater.getFactory() == null) {
            LayoutInflaterCompat.setFactory2(layoutInflater, viewFactory);
        }
    }

    private ViewFactory createViewFactory(ThreeDS2ServiceInternal service) {
        UiCustomization uiCustomization = service.getUiCustomization();
        ViewFactory viewFactory = null;

        // Without a UI customization no factory is created and views inflate with default styling.
        if (uiCustomization != null) {
            viewFactory = new ViewFactory(getWindow(), new UiCustomizationHandler(uiCustomization));
        }

        return viewFactory;
    }

}
