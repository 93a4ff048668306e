/*
 * Helpers for the React Native side of a Google Pay checkout. buildGooglePayParams packs card
 * types, currency, country and price into GooglePayParams. getPaymentsClient creates a Wallet
 * payments client for the test or production environment. The two send methods emit events through
 * the device event emitter of the given React context. The object holds no state, so its calls can
 * come in any order.
 */
package au.com.fenleno

import android.content.Context
import com.adyen.checkout.googlepay.util.GooglePayParams
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants

object Utils {

  /**
   * The environment only picks the payments client (see getPaymentsClient); the requests are the
   * same in both.
   */
  @Suppress("UNUSED_PARAMETER")
  fun buildGooglePayParams(cardTypes: List<String>, currencyCode: String?, countryCode: String?, priceInCents: Int?, isTestEnvironment: Boolean): GooglePayParams {
    return GooglePayParams(cardTypes, currencyCode, countryCode, priceInCents)
  }

  /**
   * true selects WalletConstants.ENVIRONMENT_TEST and false ENVIRONMENT_PRODUCTION; a new client
   * is built on every call.
   */
  fun getPaymentsClient(context: Context, isTestEnvironment: Boolean): PaymentsClient {
    val environment = if (isTestEnvironment) WalletConstants.ENVIRONMENT_TEST else WalletConstants.ENVIRONMENT_PRODUCTION
    return Wallet.getPaymentsClient(context, Wallet.WalletOptions.Builder().setEnvironment(environment).build())
  }

  /**
   * Sends an event to JavaScript through the device event emitter.
   */
  fun sendEvent(context: ReactContext, eventName: String, data: String?) {
    // data is emitted as given, so a null payload reaches listeners as null.
    context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(eventName, data)
  }

  /**
   * Sends an event whose payload is a map of the error code and message.
   */
  fun sendErrorEvent(context: ReactContext, eventName: String, code: String, message: String) {
    // The payload is a fresh map with exactly the keys "code" and "message", which listeners must
    // read by those names.
    val error = Arguments.createMap()
    error.putString("code", code)
    error.putString("message", message)
    context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(eventName, error)
  }
}
