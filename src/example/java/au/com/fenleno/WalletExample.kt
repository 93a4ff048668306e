/*
 * Runs the wallet module once under Robolectric. System properties become a props map, and
 * supportsGooglePay is called with a promise from host.promise that is given the settled list.
 * payWithGooglePay is then started with the same props. host.idle() runs after each call and
 * before anything is printed, and the last two lines print what the host's activity and events
 * collected.
 */
package au.com.fenleno

import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Start of the wallet module: the host's part (see ReactHost) with props from system properties:
 * -Dcards=VISA,MASTERCARD -Dprice=10.53 -Dcurrency=EUR -Dcountry=NL -DtestEnvironment=true. No one
 * confirms the payment sheet, so a started payment comes back cancelled.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowArguments::class], instrumentedPackages = ["com.facebook.react.bridge"])
class WalletExample {

  @Test
  fun run() {
    // Blank pieces are dropped, so 'VISA,,MASTERCARD' gives [VISA, MASTERCARD] and an empty
    // -Dcards= gives an empty list.
    val cards = System.getProperty("cards", "VISA,MASTERCARD").split(',').filter { it.isNotBlank() }
    // toBoolean is true only for 'true' in any letter case, so -DtestEnvironment=yes turns the
    // test flag off; price is passed on as a string.
    val props = JavaOnlyMap.of("availableCardTypes", JavaOnlyArray.from(cards), "price", System.getProperty("price", "10.53"),
      "currencyCode", System.getProperty("currency", "EUR"), "countryCode", System.getProperty("country", "NL"),
      "isTestEnvironment", System.getProperty("testEnvironment", "true").toBoolean())
    val host = ReactHost()
    println("props: $props")

    val settled = mutableListOf<String>()
    host.module.supportsGooglePay(props, host.promise(settled))
    host.idle()
    println("supportsGooglePay: $settled")

    host.module.payWithGooglePay(props)
    host.idle()
    println("activity results, handed to onActivityResult: ${host.activity.results}")
    println("events sent to JS: ${host.events}")
  }
}
