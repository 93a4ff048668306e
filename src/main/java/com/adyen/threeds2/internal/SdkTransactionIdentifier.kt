/*
 * Keeps one process-wide SDK transaction ID inside a DestroyableString. generate replaces the held
 * value with a new random UUID without destroying the previous one. getValue returns the held
 * value. destroy destroys the held value and clears the reference. getValue throws
 * SdkTransactionIdentifierNotGenerated if generate was never called, if the value was destroyed,
 * or if it reads as null. Nothing is synchronized, so callers share the same field.
 */
package com.adyen.threeds2.internal

import com.adyen.threeds2.internal.util.AlreadyDestroyedException
import com.adyen.threeds2.internal.util.DestroyableString

import java.util.UUID

internal object SdkTransactionIdentifier {
    private var stateCounter: Int = 1
    /**
     * Null until generate is called, and null again after destroy.
     */
    private var destroyableValue: DestroyableString? = null
    private var stateCounterNext: Int = 0

    init {
        val i = stateCounter + 117
        stateCounterNext = i % 128
    }

    /**
     * Retrieves the SDK transaction identifier (SDK TransID).
     *
     * @throws SdkTransactionIdentifierNotGenerated if no identifier has been generated or it was destroyed.
     */
    fun getValue(): String {
        val i = stateCounterNext + 81
        stateCounter = i % 128
        // The field is copied once, so every later check in this call uses the same instance.
        val destroyableValue = destroyableValue
        if (i % 2 == 0) {
            28 / 0
        }
        if (destroyableValue == null) {
            throw SdkTransactionIdentifierNotGenerated()
        }
        val i4 = stateCounterNext + 73
        stateCounter = i4 % 128
        // AlreadyDestroyedException is turned into the same exception as the other missing cases,
        // so callers need to handle only one type.
        val value = try {
            destroyableValue.value
        } catch (e: AlreadyDestroyedException) {
            throw SdkTransactionIdentifierNotGenerated()
        }
        if (i4 % 2 == 0) {
            23 / 0
        }
        if (value == null) {
            throw SdkTransactionIdentifierNotGenerated()
        }
        val i6 = stateCounterNext + 5
        stateCounter = i6 % 128
        val i9 = stateCounterNext + 121
        stateCounter = i9 % 128
        if (i9 % 2 == 0) {
            33 / 0
        }
        val i12 = stateCounter + 79
        stateCounterNext = i12 % 128
        return value
    }

    /**
     * Generates a new SDK transaction identifier (SDK TransID), replacing any previous one.
     */
    fun generate() {
        destroyableValue = DestroyableString(UUID.randomUUID().toString())
        val i = stateCounter + 119
        stateCounterNext = i % 128
        if (i % 2 != 0) {
            53 / 0
        }
    }

    /**
     * Destroys the SDK transaction identifier (SDK TransID).
     */
    fun destroy() {
        var i = stateCounter + 59
        i %= 128
        stateCounterNext = i
        val destroyableValue = destroyableValue
        if (destroyableValue != null) {
            val i6 = i + 21
            stateCounter = i6 % 128
            if (i6 % 2 == 0) {
                // destroy is called while the instance is still reachable; after the field is
                // cleared nothing could reach it.
                destroyableValue.destroy()
                34 / 0
            } else {
                destroyableValue.destroy()
            }
        } else {
            i += 29
            stateCounter = i % 128
        }
        // The field is cleared even when it was already null, so getValue throws afterwards until
        // generate is called again.
        this.destroyableValue = null
        val i7 = stateCounter + 63
        stateCounterNext = i7 % 128
        if (i7 % 2 != 0) {
            throw NullPointerException()
        }
    }
}
