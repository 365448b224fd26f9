package com.zensanex.opensyde.viewmodel

/**
 * File-private, so it does not clash with ToolsViewModel's TAG.
 */
private const val TAG = "SettingsViewModel"
