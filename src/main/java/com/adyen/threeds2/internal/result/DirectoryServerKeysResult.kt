package com.adyen.threeds2.internal.result

import com.adyen.threeds2.internal.jose.jwk.JsonWebKey
import java.security.cert.X509Certificate

/**
 * A [DirectoryServerKeysResult] holds a set of Directory Server keys.
 *
 * @param publicKey The actual [JsonWebKey] with the public key.
 * @param rootCertificates The [List] of [X509Certificate] elements containing the root certificates for the public key.
 */
internal data class DirectoryServerKeysResult(val publicKey: JsonWebKey, val rootCertificates: List<X509Certificate>)
