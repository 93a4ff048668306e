/*
 * Checks device parameters that read Android settings, telephony and Bluetooth under Robolectric.
 * Values are set through the settings tables and the TelephonyManager shadow, and each parameter's
 * get result is compared by its string form or, for failures, by its reason.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter

import android.Manifest
import android.app.Application
import android.provider.Settings
import android.telephony.TelephonyManager
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult.Failure.Reason
import com.adyen.threeds2.internal.deviceinfo.parameter.bluetooth.Address
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.AdbEnabled
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.FontScale
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.ImeiSv
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.PhoneCount
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.SimOperatorName
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AndroidParametersTest {

    private val application: Application = RuntimeEnvironment.getApplication()
    /**
     * Shadow of the application's TelephonyManager, used to set the values the telephony
     * parameters will read.
     */
    private val telephony = shadowOf(application.getSystemService(TelephonyManager::class.java))

    /**
     * Throws ClassCastException if the result is a success, which fails the test.
     */
    private fun reasonOf(result: DeviceParameterResult) = (result as DeviceParameterResult.Failure).reason

    @Test
    fun settingsAreReadFromTheirTables() {
        // Global and System are separate tables; each parameter must read from the one written
        // here.
        Settings.Global.putInt(application.contentResolver, Settings.Global.ADB_ENABLED, 1)
        Settings.System.putFloat(application.contentResolver, Settings.System.FONT_SCALE, 1.25f)

        // The stored 1 is reported as true.
        assertEquals("true", AdbEnabled(application).get().toString())
        assertEquals("1.25", FontScale(application).get().toString())
    }

    @Test
    fun telephonyAndBluetoothNeedTheirPermissions() {
        telephony.setDeviceSoftwareVersion("01")
        telephony.setActiveModemCount(2)
        telephony.setSimOperatorName("Operator")

        // Without READ_PHONE_STATE the software version is refused even though one is set, and the
        // Bluetooth address fails the same way.
        assertEquals(Reason.MISSING_PERMISSION, reasonOf(ImeiSv(application).get()))
        assertEquals(Reason.MISSING_PERMISSION, reasonOf(Address(application).get()))
        // Modem count and operator name are read with no permission granted.
        assertEquals("2", PhoneCount(application).get().toString())
        assertEquals("Operator", SimOperatorName(application).get().toString())

        // A new ImeiSv created after the grant then reads the value set above.
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        assertEquals("01", ImeiSv(application).get().toString())
    }
}
