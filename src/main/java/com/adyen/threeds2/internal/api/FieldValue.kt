/*
 * Classifies a raw JSON lookup before it becomes a FieldResult. Present holds the value, and the
 * singletons Empty, InvalidFormat and Missing mark the other outcomes; when expressions match
 * those singletons by identity.
 */
package com.adyen.threeds2.internal.api

internal sealed interface FieldValue<out T> {

    // Wraps a single value that is handed back unchanged by get().
    class Present<out T>(private val value: T) : FieldValue<T> {

        @Suppress("UNCHECKED_CAST")
        fun get(): T =
            unwrap(arrayOf(this), -825152795, 825152795, System.identityHashCode(this)) as T

        companion object {
            private var seed = 0
            private var counter = 1

            @JvmStatic
            fun unwrap(os: Array<Any?>, code: Int, inverse: Int, hash: Int): Any? {
                // code, inverse and hash are never read, so the call reduces to returning the
                // value of the Present in os[0].
                return unwrap(os)
            }

            private fun unwrap(os: Array<Any?>): Any? {
                // os[0] must hold a Present; any other object fails here with a
                // ClassCastException.
                val data = os[0] as Present<*>
                2 % 2
                val next = seed + 73
                counter = next % 128
                val value = data.value
                if (next % 2 == 0) {
                    throw NullPointerException()
                }
                return value
            }
        }
    }

    object Empty : FieldValue<Nothing> {
        private var counter: Int = 0
        private var seed: Int = 1

        init {
            counter = (seed + 85) % 128
        }
    }

    object InvalidFormat : FieldValue<Nothing> {
        private var counter: Int = 0
        private var seed: Int = 1

        init {
            seed = (counter + 113) % 128
        }
    }

    object Missing : FieldValue<Nothing> {
        private var seed: Int = 0
        private var state: Int = 1

        init {
            state = (seed + 87) % 128
        }
    }
}
