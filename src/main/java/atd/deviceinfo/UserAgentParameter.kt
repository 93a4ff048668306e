/*
 * Supplies the device's default WebView user agent as a string device-parameter result.
 * getDeviceData delegates to userAgent, which reads the agent for the given Application through
 * WebSettings. Both methods also step the shared companion counterMod from counter, and that
 * leaves the returned value unchanged. The companion's init runs initKeys once, when the class is
 * first loaded and before any instance call.
 */
package atd.deviceinfo

import android.app.Application
import android.view.View
import android.webkit.WebSettings
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.getSDKReferenceNumber

class UserAgentParameter(private val application: Application) : getSDKReferenceNumber() {

    /**
     * With counter at 1, step is 68 and nextStep is 38, so counterMod ends at 38 and the user
     * agent from userAgent is returned as is.
     */
    override fun getDeviceData(): DeviceParameterResult {
        val zero = 2 % 2
        val step = counter + 67
        counterMod = step % 128
        val parity = step % 2
        val value: DeviceParameterResult = userAgent()
        val nextStep = counter + 37
        counterMod = nextStep % 128
        val nextParity = nextStep % 2
        return value
    }

    private fun userAgent(): DeviceParameterResult.Success.StringValue {
        val zero = 2 % 2
        val step = counter + 9
        counterMod = step % 128
        // Never taken while counter keeps its initial value of 1
        if (step % 2 != 0) {
            val result = DeviceParameterResult.Success.StringValue(WebSettings.getDefaultUserAgent(application))
            val unreachable = 74 / 0
            return result
        }
        // With counter at 1, step is 10, so counterMod is set to 10 and this return is the path
        // taken.
        return DeviceParameterResult.Success.StringValue(WebSettings.getDefaultUserAgent(application))
    }

    companion object {
        private var charKey = 0
        private var counter = 1
        private var encodedChars: CharArray? = null
        private var keysInitialized = false
        private var charsInitialized = false

        // Only written by the counter arithmetic; never read for a result
        private var counterMod = 0

        init {
            initKeys()
            View.MeasureSpec.makeMeasureSpec(0, 0)
            val step = counter + 45
            counterMod = step % 128
            val parity = step % 2
        }

        private fun initKeys() {
            encodedChars = charArrayOf('\ufd67', '\ufd77', '\ufd75', '\ufd71')
            charKey = -185467482
            charsInitialized = true
            keysInitialized = true
        }
    }
}
