/*
 * Models an operation's status as loading, success with data, or error with a message and optional
 * code. The companion builds each case and converts a Resource result into a State.
 */
package com.zensanex.opensyde.utils

sealed class State<T> {
    companion object {
        fun <T> loading() = Loading<T>()
        fun <T> success(data: T) = Success<T>(data = data)
        fun <T> error(message: String, code: Int? = null) = Error<T>(message = message, code = code)
        /**
         * No else branch is needed because Resource is sealed with two subclasses. Failed becomes
         * Error with a null code.
         */
        fun <T> fromResource(resource: Resource<T>): State<T> {
            return when (resource) {
                is Resource.Success -> success<T>(data = resource.data)
                is Resource.Failed -> error<T>(message = resource.message)
            }
        }
    }

    class Loading<T> : State<T>()

    data class Success<T>(val data: T) : State<T>()

    data class Error<T>(
        val message: String,
        val code: Int? = null
    ) : State<T>()

    sealed class Resource<T> {
        class Success<T>(val data: T) : Resource<T>()
        class Failed<T>(val message: String) : Resource<T>()
    }
}
