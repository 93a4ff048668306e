/*
 * Drives the AdyenGooglePay React Native module through a ReactHost and checks what reaches
 * JavaScript: promise settlements, emitted events, and the activity results the wallet flow
 * returns. Each test calls the module, then idles the main looper so posted work settles before
 * the recorded lists are compared. Every call uses the same props shape, varying only the card
 * types and the price.
 */
package au.com.fenleno

import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentsClient
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowArguments::class], instrumentedPackages = ["com.facebook.react.bridge"])
class AdyenGooglePayTest {

  private val host = ReactHost()

  /**
   * Builds the map the module reads: card types vary per test, price defaults to 10.53, and
   * currency, country and test environment stay fixed.
   */
  private fun props(cards: List<String>, price: String = "10.53") = JavaOnlyMap.of("availableCardTypes", JavaOnlyArray.from(cards),
    "currencyCode", "EUR", "countryCode", "NL", "price", price, "isTestEnvironment", true)

  @Test
  fun packageRegistersTheModuleAndReadinessSettlesItsPromise() {
    // Collects settlements in call order, e.g. resolve[true] first, then the reject with its code
    // and the unsupported types.
    val settled = mutableListOf<String>()
    host.module.supportsGooglePay(props(listOf("VISA", "MASTERCARD")), host.promise(settled))
    host.module.supportsGooglePay(props(listOf("PAYPAL")), host.promise(settled))
    // Without idling, the settlements posted to the main thread would not have run and settled
    // would still be empty.
    host.idle()

    assertEquals("AdyenGooglePay", host.module.name)
    assertEquals(listOf("resolve[true]", "reject[GOOGLE_PAY_NOT_SUPPORTED_FOR_GIVEN_PAYMENT_TYPES, [PAYPAL]]"), settled)
  }

  @Test
  fun noCardTypesOrZeroPriceFailBeforeThePaymentStarts() {
    // An empty card list and a price of 0.009, which drops to zero cents, both fail with an
    // onGooglePayFail event.
    host.module.payWithGooglePay(props(listOf()))
    host.module.payWithGooglePay(props(listOf("VISA"), "0.009"))
    host.idle()

    assertEquals(listOf(
      "onGooglePayFail" to mapOf("code" to "UNABLE_TO_MAKE_PAYMENT_WITH_NETWORKS", "message" to "No card types provided"),
      "onGooglePayFail" to mapOf("code" to "UNABLE_TO_MAKE_PAYMENT", "message" to "Invalid price provided")),
      host.events.map { it.first to (it.second as JavaOnlyMap).toHashMap() })
    // Neither failure starts the wallet activity, so no activity result is recorded.
    assertEquals(listOf<String>(), host.activity.results)
  }

  @Test
  fun startedPaymentsComeBackAsCancelledFailedOrPaid() {
    host.module.payWithGooglePay(props(listOf("VISA")))
    host.module.payWithGooglePay(props(listOf("PAYPAL")))
    // Set only before the third call, so only that payment comes back with a token.
    PaymentsClient.paidData = PaymentData.fromJson("""{"paymentMethodData":{"tokenizationData":{"token":"token-1"}}}""")
    host.module.payWithGooglePay(props(listOf("VISA")))
    host.idle()

    // All three requests use request code 1; results 0, 1 and -1 come back as cancelled, failed
    // and paid, and the cancelled one emits no event.
    assertEquals(listOf("request 1 result 0", "request 1 result 1", "request 1 result -1"), host.activity.results)
    assertEquals(listOf(
      "onGooglePayFail" to mapOf("code" to "UNABLE_TO_MAKE_PAYMENT", "message" to "Payment failed with error code: DEVELOPER_ERROR"),
      "onGooglePaySuccess" to "token-1"),
      host.events.map { (name, data) -> name to ((data as? JavaOnlyMap)?.toHashMap() ?: data) })
  }

  @Test
  fun priceKeepsItsExactCentsAndDropsWhatIsBelowACent() {
    // Reads each request's totalPrice straight after its call, before the next call replaces
    // lastPaymentDataRequest.
    val prices = listOf("0.53", "1.05", "2.10", "12.509").map {
      host.module.payWithGooglePay(props(listOf("VISA"), it))
      JSONObject(PaymentsClient.lastPaymentDataRequest.toJson()).getJSONObject("transactionInfo").getString("totalPrice")
    }

    // Cents are truncated, not rounded: 12.509 becomes 12.50, and 2.10 keeps its trailing zero.
    assertEquals(listOf("0.53", "1.05", "2.10", "12.50"), prices)
  }
}
