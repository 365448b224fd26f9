package com.zensanex.opensyde.viewmodel

/**
 * These UUIDs share their trailing groups with the CAN bus service UUID.
 */
private const val rxFilterCharacteristicUUID = "80310323-15a7-4d77-af22-c2926b4b2eef"

private const val TAG = "ToolsViewModel"

private const val operationModeCharacteristicUUID = "80310321-15a7-4d77-af22-c2926b4b2eef"

private const val packetCharacteristicUUID = "80310324-15a7-4d77-af22-c2926b4b2eef"
