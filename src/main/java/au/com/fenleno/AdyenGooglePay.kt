/*
 * Exposes Google Pay to React Native JavaScript as the module AdyenGooglePay. supportsGooglePay
 * answers through a promise. payWithGooglePay only starts the payment sheet through
 * AutoResolveHelper, and its outcome comes back later in onActivityResult, which emits
 * onGooglePaySuccess or onGooglePayFail events. The constructor registers the module as an
 * activity event listener, which is what routes that result here, and processPaymentRequestCode
 * ties the launched task to its result. Both entry points build request parameters with Utils from
 * a ReadableMap of card types, currency and a test-mode flag.
 */
package au.com.fenleno

import android.app.Activity
import android.content.Intent
import com.adyen.checkout.googlepay.util.GooglePayUtils
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.PaymentData

class AdyenGooglePay(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext), ActivityEventListener {

    /**
     * Passed to resolveTask and matched in onActivityResult; results carrying any other request
     * code are ignored.
     */
    private val processPaymentRequestCode = 1

  init {
    // Without this registration onActivityResult would not be called and payment results would
    // never reach JavaScript.
    reactContext.addActivityEventListener(this)
  }

  override fun getName(): String {
    return "AdyenGooglePay"
  }

  @ReactMethod
  fun supportsGooglePay(props: ReadableMap, promise: Promise) {
    // A missing availableCardTypes entry throws here, before the promise is settled.
    val availableCardTypes = props.getArray("availableCardTypes")!!
    val isTestEnvironment = props.getBoolean("isTestEnvironment")
    val currencyCode = props.getString("currencyCode")
    val googlePayParams = Utils.buildGooglePayParams(availableCardTypes.toArrayList() as List<String>, currencyCode, null, null, isTestEnvironment)
    val isReadyToPayRequest = GooglePayUtils.createIsReadyToPayRequest(googlePayParams)
    // Resolves true only when the readiness task succeeds and reports that paying is possible;
    // otherwise rejects with the card types that were asked about.
    Utils.getPaymentsClient(reactApplicationContext, isTestEnvironment).isReadyToPay(isReadyToPayRequest).addOnCompleteListener { task ->
      if (task.isSuccessful && task.result == true) {
        promise.resolve(true);
      } else {
        promise.reject("GOOGLE_PAY_NOT_SUPPORTED_FOR_GIVEN_PAYMENT_TYPES", availableCardTypes.toString())
      }
    }
  }

  @ReactMethod
  fun payWithGooglePay(props: ReadableMap) {
    val availableCardTypes = props.getArray("availableCardTypes")!!.toArrayList();
    val currencyCode = props.getString("currencyCode")!!
    val countryCode = props.getString("countryCode")!!
    val price = props.getString("price")!!
    // Scales the exact decimal by 100 and truncates toward zero, so "0.53" gives 53 and "12.509"
    // gives 1250, and any price below 0.01 becomes 0 and is rejected further down.
    val priceInCents = java.math.BigDecimal(price).movePointRight(2).toInt()
    val isTestEnvironment = props.getBoolean("isTestEnvironment")

    val googlePayParams = Utils.buildGooglePayParams(availableCardTypes as List<String>, currencyCode, countryCode, priceInCents, isTestEnvironment)
    val paymentDataRequest = GooglePayUtils.createPaymentDataRequest(googlePayParams)

    // Failures are reported as events rather than thrown, because this method has no promise to
    // reject.
    if (availableCardTypes.size == 0) {
      Utils.sendErrorEvent(reactApplicationContext, "onGooglePayFail", "UNABLE_TO_MAKE_PAYMENT_WITH_NETWORKS", "No card types provided");
      return;
    }

    if (priceInCents == 0) {
      Utils.sendErrorEvent(reactApplicationContext, "onGooglePayFail", "UNABLE_TO_MAKE_PAYMENT", "Invalid price provided");
      return;
    }

    val paymentsClient = Utils.getPaymentsClient(reactApplicationContext, isTestEnvironment);
    val task = paymentsClient.loadPaymentData(paymentDataRequest);
    // Throws if no activity is current; otherwise the payment result is delivered to that activity
    // and forwarded to onActivityResult with this request code.
    AutoResolveHelper.resolveTask(task, reactApplicationContext.currentActivity!!, processPaymentRequestCode);
  }

  /**
   * An OK result with null data matches none of the branches, so no event is sent.
   */
  override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, resultData: Intent?) {
    if (requestCode == processPaymentRequestCode) {
      if (resultCode == Activity.RESULT_OK && resultData != null) {
        val paymentData = PaymentData.getFromIntent(resultData)
        // The token found in the returned payment data is the payload of the success event.
        val token = GooglePayUtils.findToken(paymentData!!)
        Utils.sendEvent(reactApplicationContext, "onGooglePaySuccess", token)
      } else if (resultCode == Activity.RESULT_CANCELED) {
        // User canceled. Do nothing
      } else if (resultCode == AutoResolveHelper.RESULT_ERROR) {
        // Throws if the intent carries no status.
        val status = AutoResolveHelper.getStatusFromIntent(resultData)
        Utils.sendErrorEvent(reactApplicationContext, "onGooglePayFail", "UNABLE_TO_MAKE_PAYMENT", "Payment failed with error code: " + CommonStatusCodes.getStatusCodeString(status!!.statusCode))
      }
    }
  }

  override fun onNewIntent(intent: Intent) {
    // do nothing
  }
}
