/*
 * Enumerates an inactive state plus ID, DLC, data and cycle-time fields.
 */
package com.zensanex.opensyde.data

enum class Field {
    INACTIVE, ID, DLC, DATA, CYCLE_TIME
}
