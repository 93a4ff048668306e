/*
 * Wires a React context, an activity and the wallet module so tests can call the module as
 * JavaScript would and read back what it sends. Emitted events land in events, activity results
 * pass from HostActivity into the context, and promises come from recorder proxies that log each
 * call by its method name.
 */
package au.com.fenleno

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import java.lang.reflect.Proxy
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The host's part for the wallet module (tests and WalletExample): a React context on the
 * Robolectric application whose missing JS side records the events emitted to it, the app's
 * activity, and the module taken from its package.
 */
class ReactHost {
  /**
   * Each entry is an event name with its payload, in emit order.
   */
  val events = mutableListOf<Pair<String, Any?>>()
  val context = object : BridgeReactContext(RuntimeEnvironment.getApplication()) {
    // Every JS module requested gets a recording proxy; only emit calls are kept, taking argument
    // 0 as the name and argument 1 as the data.
    override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T =
      recorder(jsInterface) { name, args -> if (name == "emit") events += args[0] as String to args[1] }
  }
  /**
   * setup drives the activity through create, start and resume before the module needs it.
   */
  val activity: HostActivity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
  val module: AdyenGooglePay

  init {
    // Set before anything can start a payment, since onActivityResult forwards through this
    // context.
    activity.context = context
    // Makes this activity the context's current one, so the module's wallet requests return their
    // results to it.
    context.onHostResume(activity)
    // single fails the setup unless the package creates exactly one native module.
    module = AdyenGooglePayPackage().createNativeModules(context).single() as AdyenGooglePay
  }

  /** A promise that adds how it settled to [settled]. */
  fun promise(settled: MutableList<String>): Promise = recorder(Promise::class.java) { name, args -> settled += "$name${args.toList()}" }

  /** Runs the task listeners posted to the main thread. */
  fun idle() = shadowOf(Looper.getMainLooper()).idle()
}

/**
 * Returns a dynamic proxy for the interface whose every call goes to record and answers null;
 * calls without arguments get an empty array, because the proxy receives null for them.
 */
fun <T> recorder(type: Class<T>, record: (String, Array<Any?>) -> Unit): T =
  type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args -> record(method.name, args ?: arrayOf()); null })

/** The app's activity: it hands activity results to React Native, as ReactActivity does. */
class HostActivity : Activity() {
  lateinit var context: ReactContext
  val results = mutableListOf<String>()

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Recorded before forwarding, so the list shows every result even if the module does nothing
    // with it.
    results += "request $requestCode result $resultCode"
    // Forwards to the context, which hands the result on to its activity event listeners such as
    // the module.
    context.onActivityResult(this, requestCode, resultCode, data)
  }
}

/** On a device Arguments.createMap makes a native map; here a Java one stands in for it. */
@Implements(Arguments::class)
class ShadowArguments {
  companion object {
    /**
     * Lets tests cast emitted event data to JavaOnlyMap and read it with toHashMap.
     */
    @JvmStatic @Implementation fun createMap(): WritableMap = JavaOnlyMap()
  }
}
