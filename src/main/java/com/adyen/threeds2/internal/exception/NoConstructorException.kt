package com.adyen.threeds2.internal.exception

/**
 * Thrown by the private constructor of a class that holds static members only.
 */
class NoConstructorException : RuntimeException()
