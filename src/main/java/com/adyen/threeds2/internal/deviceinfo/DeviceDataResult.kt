/*
 * Result of producing device data: a JSON object on success, or one of two failures that carry no
 * payload.
 */
package com.adyen.threeds2.internal.deviceinfo

import org.json.JSONObject

internal sealed class DeviceDataResult {

    class Success(val deviceData: JSONObject) : DeviceDataResult()

    object UnsupportedDataVersion : DeviceDataResult()

    object IllegalState : DeviceDataResult()
}
