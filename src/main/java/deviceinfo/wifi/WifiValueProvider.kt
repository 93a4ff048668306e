package deviceinfo.wifi

/**
 * A null result is reported by ProvidedWifiValueParameter as NULL_OR_BLANK.
 */
fun interface WifiValueProvider {
    public fun getValue(): String?
}
