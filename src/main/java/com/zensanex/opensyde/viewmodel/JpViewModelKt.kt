package com.zensanex.opensyde.viewmodel

/**
 * Same tag ObserveDataCollector passes to Log.d; private to this file.
 */
private const val TAG = "JpViewModel"
