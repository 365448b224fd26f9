package com.zensanex.opensyde.screens

import kotlinx.serialization.Serializable

/**
 * Flash screen object for navigation
 *
 * @property nodeId Node Id.
 */
@Serializable
data class Flash(
    val nodeId: String
)
