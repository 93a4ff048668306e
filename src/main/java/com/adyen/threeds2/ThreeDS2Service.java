/*
 * Entry point of the SDK. initialize takes the application context, configuration and UI
 * customisation. createTransaction opens a Transaction for a directory server id and message
 * version and can throw InvalidInputException. cleanup takes the context again, and getWarnings
 * returns Warning entries.
 */
package com.adyen.threeds2;

import android.content.Context;

import com.adyen.threeds2.customization.UiCustomization;
import com.adyen.threeds2.exception.InvalidInputException;
import com.adyen.threeds2.parameters.ConfigParameters;

import java.util.List;

public interface ThreeDS2Service {
    void initialize(Context applicationContext, ConfigParameters configParameters, UiCustomization uiCustomization);

    Transaction createTransaction(String directoryServerID, String messageVersion) throws InvalidInputException;

    void cleanup(Context applicationContext);

    List<Warning> getWarnings();
}
