package com.adyen.threeds2.internal.util

import java.security.cert.CertificateEncodingException
import java.security.cert.X509Certificate

/**
 * Destroy
 *
 * Overwrites the byte and boolean arrays returned by the certificate's getters
 * with zeros and false values. Does nothing when the certificate is null.
 */
fun X509Certificate?.destroy() {
    if (this == null) return
    // An encoding failure here is ignored so that the remaining fields are still cleared.
    try {
        val it = this.encoded
        if (it != null) {
            java.util.Arrays.fill(it, 0)
        }
    } catch (_: CertificateEncodingException) {
    }
    // This is kept separate from the block above so that one failure cannot skip the other.
    try {
        val it = this.tbsCertificate
        if (it != null) {
            java.util.Arrays.fill(it, 0)
        }
    } catch (_: CertificateEncodingException) {
    }
    val ft = this.signature
    if (ft != null) {
        java.util.Arrays.fill(ft, 0)
    }
    // Optional fields like this one and the ones below can be null when absent, so each is checked
    // before being overwritten.
    val ft1 = this.sigAlgParams
    if (ft1 != null) {
        java.util.Arrays.fill(ft1, 0)
    }
    val ot = this.keyUsage
    if (ot != null) {
        java.util.Arrays.fill(ot, false)
    }
    val ot1 = this.issuerUniqueID
    if (ot1 != null) {
        java.util.Arrays.fill(ot1, false)
    }
    val ot2 = this.subjectUniqueID
    if (ot2 != null) {
        java.util.Arrays.fill(ot2, false)
    }
}
