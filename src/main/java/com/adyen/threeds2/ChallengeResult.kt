package com.adyen.threeds2

/**
 * The end of a challenge as reported to a [ChallengeStatusHandler]: the transaction status and,
 * except on completion, the base64 encoded additional details.
 */
sealed class ChallengeResult(val transactionStatus: String) {

    class Completed(transactionStatus: String) : ChallengeResult(transactionStatus)

    class Cancelled(transactionStatus: String, val additionalDetails: String) : ChallengeResult(transactionStatus) {
        companion object {
            init {
                System.loadLibrary("aa867d")
            }

            @JvmStatic
            external fun decodeChar(mixed: Int, offset: Int, key: Long): Char
        }
    }

    class Timeout(transactionStatus: String, val additionalDetails: String) : ChallengeResult(transactionStatus)

    class Error(transactionStatus: String, val additionalDetails: String) : ChallengeResult(transactionStatus)
}
