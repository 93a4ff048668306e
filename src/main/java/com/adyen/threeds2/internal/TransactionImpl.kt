/*
 * Builds the authentication request when the transaction is constructed. It generates the shared
 * transaction identifier, encrypts the version 1.6 device data with the directory server's public
 * key, and packs that with the SDK identifiers and the public half of a P-256 ephemeral key.
 * doChallenge later verifies the ACS signed content against the directory server's root
 * certificates and derives a session key from the ACS ephemeral key. It then parks everything in
 * one static PendingChallenge before starting ChallengeActivity. The companion's startChallenge,
 * getChallengeStatusReceiver and endChallenge reach that pending challenge from outside any
 * instance, and endChallenge releases its keys.
 */
package com.adyen.threeds2.internal

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import atd.model.TransactionParams
import com.adyen.threeds2.AuthenticationRequestParameters
import com.adyen.threeds2.ChallengeStatusHandler
import com.adyen.threeds2.ChallengeStatusReceiver
import com.adyen.threeds2.ProgressDialog
import com.adyen.threeds2.Transaction
import com.adyen.threeds2.internal.api.challenge.model.ChallengeMessageRequest
import com.adyen.threeds2.internal.deviceinfo.DataVersion
import com.adyen.threeds2.internal.deviceinfo.DeviceDataResult
import com.adyen.threeds2.internal.deviceinfo.DeviceInformation
import com.adyen.threeds2.internal.error.InputError
import com.adyen.threeds2.internal.error.SdkRuntimeError
import com.adyen.threeds2.internal.jose.jwa.contentencryption.ContentEncryptionAlgorithms
import com.adyen.threeds2.internal.jose.jwa.keymanagement.KeyManagementAlgorithms
import com.adyen.threeds2.internal.jose.jwa.signing.SigningAlgorithms
import com.adyen.threeds2.internal.jose.jwe.CryptoContext
import com.adyen.threeds2.internal.jose.jwe.CryptoContextGenerator
import com.adyen.threeds2.internal.jose.jwe.JWEHeader
import com.adyen.threeds2.internal.jose.jwk.ECJsonWebKey
import com.adyen.threeds2.internal.jose.jwk.SharedJsonWebKey
import com.adyen.threeds2.internal.jose.jws.JsonWebSignature
import com.adyen.threeds2.internal.jose.util.Curve
import com.adyen.threeds2.internal.parameters.AuthenticationRequestParametersImpl
import com.adyen.threeds2.internal.persistence.PersistenceManager
import com.adyen.threeds2.internal.result.DirectoryServerKeysResult
import com.adyen.threeds2.internal.result.models.TransactionIdentifiers
import com.adyen.threeds2.internal.ui.activity.ChallengeActivity
import com.adyen.threeds2.internal.ui.dialog.ProgressDialogImpl
import com.adyen.threeds2.parameters.ChallengeParameters
import org.json.JSONObject

/**
 * One transaction: its authentication request parameters (device data encrypted for the directory
 * server), then the challenge, run by [ChallengeActivity] over a session key agreed with the ACS.
 */
internal class TransactionImpl(
    application: Application,
    deviceInformation: DeviceInformation,
    private val directoryServerKeys: DirectoryServerKeysResult,
    private val messageVersion: String
) : Transaction {
    /**
     * Created once per transaction: its public JSON goes into the request parameters, and the same
     * key derives the session key in doChallenge, so both must come from this one instance.
     */
    private val sdkEphemeralKey = ECJsonWebKey(null, Curve.P256)
    private val payloadEncryptor = PayloadEncryptor()
    /**
     * Kept as a field because doChallenge feeds it into the key derivation as well as sending it
     * in the parameters.
     */
    private val sdkReferenceNumber: String
    private val authenticationRequestParameters: AuthenticationRequestParameters

    init {
        // Must run before getValue() below, which reads the identifier this call produces; close
        // destroys it again.
        SdkTransactionIdentifier.generate()
        // Any result other than Success is reported as NOT_INITIALIZED.
        val deviceData = (deviceInformation.getDeviceData(DataVersion.V1_6) as? DeviceDataResult.Success)?.deviceData
            ?: throw SdkRuntimeError.NOT_INITIALIZED.toSdkRuntimeException()
        // Only a public key that can generate a crypto context can encrypt the device data; any
        // other key type fails with CRYPTO_FAILURE.
        val generator = directoryServerKeys.publicKey as? CryptoContextGenerator
            ?: throw SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException()
        val sdkIdentifier = SdkIdentifier(application, PersistenceManager())
        sdkReferenceNumber = sdkIdentifier.getSdkReferenceNumber()
        authenticationRequestParameters = AuthenticationRequestParametersImpl(
            payloadEncryptor.encrypt(generator, deviceData).toCompactRepresentation(),
            SdkTransactionIdentifier.getValue(),
            sdkIdentifier.getSdkAppId(),
            sdkReferenceNumber,
            sdkEphemeralKey.toPublicJson().toString(),
            messageVersion
        )
    }

    override fun getAuthenticationRequestParameters(): AuthenticationRequestParameters = authenticationRequestParameters

    /**
     * The dismiss listener does nothing, so dismissing the dialog has no effect on the
     * transaction.
     */
    override fun getProgressView(currentActivity: Activity): ProgressDialog =
        ProgressDialogImpl(currentActivity, DialogInterface.OnDismissListener { })

    override fun doChallenge(
        currentActivity: Activity,
        challengeParameters: ChallengeParameters,
        challengeStatusReceiver: ChallengeStatusReceiver,
        timeOut: Int
    ) {
        // Both the ACS transaction ID and the signed content are required; if either is missing,
        // MISSING_CHALLENGE_PARAMETER is thrown before any key work starts.
        val acsTransactionId = challengeParameters.acsTransactionID
            ?: throw InputError.MISSING_CHALLENGE_PARAMETER.toInvalidInputException()
        val signedContent = JsonWebSignature.fromCompactRepresentation(
            challengeParameters.acsSignedContent ?: throw InputError.MISSING_CHALLENGE_PARAMETER.toInvalidInputException(),
            SigningAlgorithms.acsSigningAlgorithms
        )
        // The signature is checked against the directory server's root certificates before the
        // payload is read below.
        signedContent.verifyAny(directoryServerKeys.rootCertificates)
        // The signed content: the ACS's ephemeral key (appParams) and its URL (transactionId).
        val content = TransactionParams(signedContent.payload.toJsonObject())
        // The cast throws ClassCastException if the ACS key is not an elliptic-curve key.
        val acsKey = content.appParams as ECJsonWebKey
        // The session key: ECDH with the ACS's ephemeral key, Concat KDF with the SDK reference
        // number as its last input, which deriveKeyForSharedSecret writes from its third string.
        val sessionKey = sdkEphemeralKey.deriveSharedKey(null, null, sdkReferenceNumber, acsKey.publicKeyValue())
        // DIRECT key management makes the session key itself the A128CBC_HS256 content encryption
        // key; kid carries the ACS transaction ID.
        val header = JWEHeader(KeyManagementAlgorithms.DIRECT, ContentEncryptionAlgorithms.A128CBC_HS256,
            JSONObject().put(KEY_ID, acsTransactionId))
        val cryptoContext = CryptoContext(header,
            KeyManagementAlgorithms.DIRECT.createContentEncryptionKey(ContentEncryptionAlgorithms.A128CBC_HS256, sessionKey),
            SharedJsonWebKey(acsTransactionId, sessionKey))
        val request = ChallengeMessageRequest(
            TransactionIdentifiers(authenticationRequestParameters.sdkTransactionID,
                challengeParameters.get3DSServerTransactionID(), acsTransactionId, null),
            challengeParameters.threeDSRequestorAppURL, messageVersion, null, null
        )
        // The pending challenge lives in the companion, so there is one per process, and a later
        // doChallenge on any transaction replaces it.
        pendingChallenge = PendingChallenge(content.transactionId, cryptoContext, request, timeOut,
            challengeStatusReceiver, content)
        // Nothing is sent to the ACS here; the request only goes out once startChallenge hands it
        // to the challenge handler.
        currentActivity.startActivity(Intent(currentActivity, ChallengeActivity::class.java))
    }

    /**
     * Wraps the handler in a receiver and reuses the overload above, so both overloads share one
     * path.
     */
    override fun doChallenge(
        currentActivity: Activity,
        challengeParameters: ChallengeParameters,
        challengeStatusHandler: ChallengeStatusHandler,
        timeOut: Int
    ) = doChallenge(currentActivity, challengeParameters,
        ChallengeStatusHandlerReceiver(this, challengeStatusHandler), timeOut)

    /**
     * SdkTransactionIdentifier is a shared object, so closing any transaction destroys the
     * identifier that was generated most recently.
     */
    override fun close() {
        payloadEncryptor.clear()
        sdkEphemeralKey.destroy()
        SdkTransactionIdentifier.destroy()
    }

    /**
     * Everything startChallenge and endChallenge need once doChallenge has returned; signedContent
     * is kept only so its keys can be closed at the end.
     */
    private class PendingChallenge(
        val acsUrl: String,
        val cryptoContext: CryptoContext,
        val request: ChallengeMessageRequest,
        val timeOut: Int,
        val receiver: ChallengeStatusReceiver,
        val signedContent: TransactionParams
    )

    companion object {
        private const val KEY_ID = "kid"

        private var pendingChallenge: PendingChallenge? = null

        /**
         * Starts the challenge [doChallenge] prepared, reporting to [listener]; false if none is pending.
         */
        @JvmStatic
        fun startChallenge(listener: ChallengeStatusListener): Boolean {
            // Returns false when doChallenge was never called or endChallenge already cleared it.
            val challenge = pendingChallenge ?: return false
            // The handler reports to the listener passed here, not to the app's receiver.
            ThreeDS2ChallengeHandler.getInstance().start(challenge.acsUrl, challenge.cryptoContext, challenge.request,
                challenge.timeOut, listener)
            return true
        }

        /**
         * The app's receiver of the running challenge.
         */
        @JvmStatic
        fun getChallengeStatusReceiver(): ChallengeStatusReceiver? = pendingChallenge?.receiver

        /**
         * Ends the running challenge: the handler forgets it, and the session key and the signed content's keys
         * are destroyed.
         */
        @JvmStatic
        fun endChallenge() {
            // With nothing pending, only the handler is reset; the null-safe calls skip the key
            // cleanup.
            ThreeDS2ChallengeHandler.getInstance().reset()
            pendingChallenge?.cryptoContext?.destroy()
            pendingChallenge?.signedContent?.close()
            pendingChallenge = null
        }
    }
}
