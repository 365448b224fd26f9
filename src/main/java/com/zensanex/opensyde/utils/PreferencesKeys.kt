/*
 * Defines the typed DataStore preference keys for the device, services, node, ECU and bus
 * settings. Each key pairs a stored name with a String or Boolean value type.
 */
package com.zensanex.opensyde.utils

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

internal object PreferencesKeys {
    val DEVICE_KEY = stringPreferencesKey(name = "device-key")
    val SERVICES_KEY = stringPreferencesKey(name = "services-key")
    val NODE_ID_KEY = stringPreferencesKey(name = "node-id-key")
    /**
     * The stored name differs from the constant's name. Values already saved stay under the old
     * name if either string changes.
     */
    val ECU_SERIAL_NUMBER_KEY = stringPreferencesKey(name = "serial-number-key")
    val ECU_NAME_KEY = stringPreferencesKey(name = "name-key")
    val BUS_NETWORK_KEY = stringPreferencesKey(name = "bus-network-key")
    val DIAGNOSTICS_MODE_KEY = booleanPreferencesKey(name = "diagnostics-mode-key")
}
