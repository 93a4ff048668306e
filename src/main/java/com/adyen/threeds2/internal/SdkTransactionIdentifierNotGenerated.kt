package com.adyen.threeds2.internal

/**
 * Thrown when the SDK transaction identifier is read before one was generated, or after it was destroyed.
 */
internal class SdkTransactionIdentifierNotGenerated : IllegalStateException()
