/*
 * A mutable holder for the four ids of one transaction, with copy and destroy. The three public
 * ids can be read from outside but set only inside the class. dsTransactionId is private and is
 * used only by copy.
 */
package com.adyen.threeds2.internal.result.models

/**
 * The identifiers of one transaction: SDK, 3DS Server, ACS and DS transaction ids.
 */
class TransactionIdentifiers @JvmOverloads constructor(
    sdkTransactionId: String? = null,
    serverTransactionId: String? = null,
    acsTransactionId: String? = null,
    private var dsTransactionId: String? = null
) {
    var sdkTransactionId = sdkTransactionId
        private set
    var serverTransactionId = serverTransactionId
        private set
    var acsTransactionId = acsTransactionId
        private set

    /**
     * Returns a separate holder, so destroying one copy leaves the other's ids intact.
     */
    fun copy(): TransactionIdentifiers =
        TransactionIdentifiers(sdkTransactionId, serverTransactionId, acsTransactionId, dsTransactionId)

    /**
     * After destroy, every id reads as null.
     */
    fun destroy() {
        sdkTransactionId = null
        serverTransactionId = null
        acsTransactionId = null
        dsTransactionId = null
    }
}
