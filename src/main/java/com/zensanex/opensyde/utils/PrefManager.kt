/*
 * Keeps the app's connection settings in the shared "settings" DataStore: the chosen Bluetooth
 * device address, the discovered GATT services, a node id, ECU name and serial number, a bus
 * network and a diagnostics-mode flag. Each getter maps DataStore's data stream, so collectors get
 * the current value and a new one after every write. A missing key gives a default: an empty
 * string, false or an empty list. Setters are suspend functions that each write one key in a
 * single edit transaction, and clearUserData drops every key at once.
 */
package com.zensanex.opensyde.utils

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.content.Context
import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.zensanex.opensyde.utils.PreferencesKeys.BUS_NETWORK_KEY
import com.zensanex.opensyde.utils.PreferencesKeys.DEVICE_KEY
import com.zensanex.opensyde.utils.PreferencesKeys.DIAGNOSTICS_MODE_KEY
import com.zensanex.opensyde.utils.PreferencesKeys.ECU_NAME_KEY
import com.zensanex.opensyde.utils.PreferencesKeys.ECU_SERIAL_NUMBER_KEY
import com.zensanex.opensyde.utils.PreferencesKeys.NODE_ID_KEY
import com.zensanex.opensyde.utils.PreferencesKeys.SERVICES_KEY
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The app's one preferences file; every PrefManager, injected or built directly, shares it.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

/**
 * Hilt hands out one instance, though every instance reads and writes the same preferences file
 * anyway.
 */
@Singleton
class PrefManager
@Inject
constructor(@ApplicationContext val context: Context) {

    // The getter builds a new Flow on each access, and every emission is logged.
    val device: Flow<String> get() =
        context.dataStore.data.map { preferences ->
            Log.d("TAG", "getDevice: ${preferences[DEVICE_KEY]}")
            // Until setDevice runs, collectors see an empty string.
            preferences[DEVICE_KEY] ?: ""
        }

    suspend fun setDevice(address: String) {
        context.dataStore.edit { preferences ->
            Log.d("TAG", "setDevice: $address")
            preferences[DEVICE_KEY] = address
        }
    }

    // The service list is stored as one JSON string and parsed back into an array with a plain
    // Gson, then copied into a list; no stored key yields an empty list.
    fun getServices(): Flow<List<BluetoothGattService>> =
        context.dataStore.data.map { preferences ->
            preferences[SERVICES_KEY]?.let {
                Gson().fromJson(it, Array<BluetoothGattService>::class.java).toList()
            } ?: emptyList()
        }

    // Each call overwrites the whole stored list rather than adding to it.
    suspend fun setServices(services: List<BluetoothGattService>) {
        context.dataStore.edit { preferences ->
            // A characteristic's service and a descriptor's characteristic point back to their
            // owner, so they are left out, or the serializer would follow them without end.
            preferences[SERVICES_KEY] = GsonBuilder().setExclusionStrategies(object : ExclusionStrategy {
                // A field is skipped only when both its owner and its type match a pair: a
                // BluetoothGattService-typed field in BluetoothGattCharacteristic is dropped,
                // while the same type declared in another class is still written.
                override fun shouldSkipField(f: FieldAttributes) =
                    f.declaringClass == BluetoothGattCharacteristic::class.java && f.declaredClass == BluetoothGattService::class.java ||
                        f.declaringClass == BluetoothGattDescriptor::class.java && f.declaredClass == BluetoothGattCharacteristic::class.java

                // No class is excluded as a whole; only the two back-reference fields above are.
                override fun shouldSkipClass(clazz: Class<*>) = false
            }).create().toJson(services)
        }
    }
    // The node id is stored as text, and an unset id gives an empty string.
    fun getNodeId(): Flow<String> =
        context.dataStore.data.map { preferences ->
            preferences[NODE_ID_KEY] ?: ""
        }

    suspend fun setNodeId(nodeId: String) {
        context.dataStore.edit { preferences ->
            preferences[NODE_ID_KEY] = nodeId
        }
    }

    suspend fun setECUName(name: String) {
        context.dataStore.edit { preferences ->
            preferences[ECU_NAME_KEY] = name
        }
    }

    fun getECUName(): Flow<String> =
        context.dataStore.data.map { preferences ->
            preferences[ECU_NAME_KEY] ?: ""
        }

    suspend fun setECUSerialNumber(serialNumber: String) {
        context.dataStore.edit { preferences ->
            preferences[ECU_SERIAL_NUMBER_KEY] = serialNumber
        }
    }

    fun getECUSerialNumber(): Flow<String> =
        context.dataStore.data.map { preferences ->
            preferences[ECU_SERIAL_NUMBER_KEY] ?: ""
        }

    suspend fun setBusNetwork(busNetwork: String) {
        context.dataStore.edit { preferences ->
            preferences[BUS_NETWORK_KEY] = busNetwork
        }
    }

    fun getBusNetwork(): Flow<String> =
        context.dataStore.data.map { preferences ->
            preferences[BUS_NETWORK_KEY] ?: ""
        }

    suspend fun setDiagnosticsMode(mode: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[DIAGNOSTICS_MODE_KEY] = mode
        }
    }

    // Collectors see false until setDiagnosticsMode has written a value.
    val diagnosticsMode: Flow<Boolean> get() =
        context.dataStore.data.map { preferences ->
            preferences[DIAGNOSTICS_MODE_KEY] ?: false
        }

    // Removes every key in the file at once, so each getter then emits its default value.
    suspend fun clearUserData() {
        context.dataStore.edit { preferences ->
            preferences.clear()
        }
    }
}
