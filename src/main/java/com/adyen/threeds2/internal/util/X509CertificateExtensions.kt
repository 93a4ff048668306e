/*
 * Fills the arrays that an X509Certificate's getters return with zeros or false, as an extension
 * callable on a nullable certificate. It goes through the encoded form, the to-be-signed part and
 * the signature fields, then the boolean flag arrays.
 */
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
    // A CertificateEncodingException is swallowed so that the remaining fields still get filled.
    try {
        val it = this.encoded
        if (it != null) {
            java.util.Arrays.fill(it, 0)
        }
    } catch (_: CertificateEncodingException) {
    }
    // The to-be-signed getter can throw too, so it is handled the same way.
    try {
        val it = this.tbsCertificate
        if (it != null) {
            java.util.Arrays.fill(it, 0)
        }
    } catch (_: CertificateEncodingException) {
    }
    val signature = this.signature
    if (signature != null) {
        java.util.Arrays.fill(signature, 0)
    }
    val sigAlgParams = this.sigAlgParams
    if (sigAlgParams != null) {
        java.util.Arrays.fill(sigAlgParams, 0)
    }
    // Each boolean getter returns null when the certificate lacks that field, hence the null
    // checks.
    val keyUsage = this.keyUsage
    if (keyUsage != null) {
        java.util.Arrays.fill(keyUsage, false)
    }
    val issuerUniqueId = this.issuerUniqueID
    if (issuerUniqueId != null) {
        java.util.Arrays.fill(issuerUniqueId, false)
    }
    val subjectUniqueId = this.subjectUniqueID
    if (subjectUniqueId != null) {
        java.util.Arrays.fill(subjectUniqueId, false)
    }
}
