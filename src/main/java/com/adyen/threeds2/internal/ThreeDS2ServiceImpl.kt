/*
 * Holds the SDK's process-wide setup between initialize and cleanup and builds transactions from
 * it. initialize runs the security checks, keeps their warnings and builds the device information.
 * createTransaction needs that state: it looks up the directory server's public key and root
 * certificates and hands everything to a new TransactionImpl. The application field doubles as the
 * initialized flag, so initialize refuses to run twice, and createTransaction and cleanup throw
 * NOT_INITIALIZED while it is null. cleanup destroys the device information and the transaction
 * identifier and returns every field to its starting value, so initialize can run again.
 */
package com.adyen.threeds2.internal

import android.app.Application
import android.content.Context
import com.adyen.threeds2.Transaction
import com.adyen.threeds2.Warning
import com.adyen.threeds2.customization.UiCustomization
import com.adyen.threeds2.internal.deviceinfo.DeviceInformation
import com.adyen.threeds2.internal.deviceinfo.DeviceInformationFactory
import com.adyen.threeds2.internal.error.InputError
import com.adyen.threeds2.internal.error.SdkRuntimeError
import com.adyen.threeds2.internal.jose.jwk.JsonWebKey
import com.adyen.threeds2.internal.result.DirectoryServerKeysResult
import com.adyen.threeds2.internal.security.MaliciousAppsCheck
import com.adyen.threeds2.internal.security.RootAppsCheck
import com.adyen.threeds2.internal.security.SecurityCheck
import com.adyen.threeds2.internal.security.TrustedAppStoresCheck
import com.adyen.threeds2.parameters.ConfigParameters
import org.json.JSONObject

/**
 * The service [ThreeDS2ServiceInternal.INSTANCE] creates by reflection (no-argument constructor).
 */
internal class ThreeDS2ServiceImpl : ThreeDS2ServiceInternal {
    private var application: Application? = null
    private var configParameters: ConfigParameters? = null
    private var uiCustomization: UiCustomization? = null
    private var warnings: List<Warning> = emptyList()
    private var deviceInformation: DeviceInformation? = null

    override fun initialize(applicationContext: Context, configParameters: ConfigParameters, uiCustomization: UiCustomization?) {
        if (application != null) {
            throw SdkRuntimeError.ALREADY_INITIALIZED.toSdkRuntimeException()
        }
        // The given context is replaced by its application context, which must be an Application
        // or the cast throws ClassCastException.
        val application = applicationContext.applicationContext as Application
        // A check may return no warning; mapNotNull keeps only real ones, in the order of
        // securityChecks.
        val warnings: List<Warning> = securityChecks.mapNotNull { it.generateWarning(application) }
        deviceInformation = DeviceInformationFactory.create(application, configParameters, warnings)
        // The fields are set only after the device information was built, so a failure above
        // leaves the service uninitialized.
        this.application = application
        this.configParameters = configParameters
        this.uiCustomization = uiCustomization
        this.warnings = warnings
    }

    override fun createTransaction(directoryServerID: String?, messageVersion: String?): Transaction {
        val application = application ?: throw SdkRuntimeError.NOT_INITIALIZED.toSdkRuntimeException()
        val publicKey = configParameters?.getDirectoryServerPublicKey(directoryServerID)
            ?: throw InputError.UNKNOWN_DIRECTORY_SERVER.toInvalidInputException()
        // A null messageVersion is never in the list, so it is rejected here before the !! below
        // is reached.
        if (messageVersion !in Protocol.all()) {
            throw InputError.UNSUPPORTED_MESSAGE_VERSION.toInvalidInputException()
        }
        val keys = DirectoryServerKeysResult(JsonWebKey.parse(JSONObject(publicKey)),
            configParameters?.getDirectoryServerRootCertificates(directoryServerID).orEmpty())
        // deviceInformation is non-null whenever application is, because initialize assigns both
        // and cleanup clears both.
        return TransactionImpl(application, deviceInformation!!, keys, messageVersion!!)
    }

    override fun cleanup(applicationContext: Context) {
        application ?: throw SdkRuntimeError.NOT_INITIALIZED.toSdkRuntimeException()
        deviceInformation?.destroy()
        deviceInformation = null
        SdkTransactionIdentifier.destroy()
        application = null
        configParameters = null
        uiCustomization = null
        warnings = emptyList()
    }

    /**
     * Empty before initialize and after cleanup.
     */
    override fun getWarnings(): List<Warning> = warnings

    override fun getUiCustomization(): UiCustomization? = uiCustomization

    private companion object {
        /**
         * Shared by every instance; this list order is the order of the warnings.
         */
        val securityChecks: List<SecurityCheck> = listOf(RootAppsCheck(), MaliciousAppsCheck(), TrustedAppStoresCheck())
    }
}
