package com.zensanex.opensyde.screens

import com.zensanex.opensyde.utils.PrefManager

//suspend function to update data store
suspend fun updateDiagnosticsMode(dataStore: PrefManager, enabled: Boolean) {
    // This call suspends, so callers must run inside a coroutine.
    dataStore.setDiagnosticsMode(enabled)
}
