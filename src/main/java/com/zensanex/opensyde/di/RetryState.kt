package com.zensanex.opensyde.di

/**
 * Sent after a reconnect: subscriber is the route of the screen whose view model reads again.
 */
data class RetryState(val retry: Boolean, val subscriber: String)
