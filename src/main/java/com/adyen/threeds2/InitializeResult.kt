/*
 * advance takes two untyped arguments and returns nothing, so all its work happens in native code
 * with no Kotlin-side result.
 */
package com.adyen.threeds2

// Steps of the hidden-string decoders; they are native. Loading the library is the facade's
// static initialisation, so it runs before the first call.
private val library: Unit = System.loadLibrary("aa867d")

internal external fun advance(first: Any?, second: Any?)
