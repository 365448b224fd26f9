/*
 * Collects the identifiers and fixed byte values that the app's Bluetooth LE code uses to find the
 * adapter and its GATT services, characteristics and descriptors. Entries kept as strings are
 * compile-time constants, and callers turn them into UUIDs themselves. The ECU and message-buffer
 * groups at the bottom are parsed once into java.util.UUID values when the object is first
 * initialized. Several characteristic strings are private, so code outside the object reaches them
 * only through those parsed values.
 */
package com.zensanex.opensyde.utils

import java.util.UUID

/**
 * Every name marked const is inlined at compile time, so reading one does not initialize the
 * object. The first read of any plain val does, and that runs every UUID.fromString call below in
 * declaration order. A malformed string would therefore throw at that first access rather than at
 * build time.
 */
object Constants {
    const val DEVICE_NAME = "CAN over BT Adapter"
    const val DEVICE_ADDRESS = "DF:ED:9E:C8:63:57"

    const val ADVERTISING_SERVICE_UUID = "8031ffff-15a7-4d77-af22-c2926b4b2eef"

    /**
     * All custom strings in this object share the same trailing four groups and differ only in the
     * first group.
     */
    const val CAN_BUS_MONITORING_SERVICE_UUID = "80310300-15a7-4d77-af22-c2926b4b2eef"
    const val HARDWARE_CONFIGURATION_STATUS_SERVICE_UUID = "80310100-15a7-4d77-af22-c2926b4b2eef"

    const val CHARACTERISTIC_CAN_BUS1_STATE_UUID = "80310111-15a7-4d77-af22-c2926b4b2eef"
    const val CHARACTERISTIC_CAN_BUS2_STATE_UUID = "80310119-15a7-4d77-af22-c2926b4b2eef"
    const val CHARACTERISTIC_CAN_BUS1_SPEED_UUID = "80310110-15a7-4d77-af22-c2926b4b2eef"
    const val CHARACTERISTIC_CAN_BUS2_SPEED_UUID = "80310118-15a7-4d77-af22-c2926b4b2eef"
    const val CHARACTERISTIC_VOLTAGE_UUID = "80310180-15a7-4d77-af22-c2926b4b2eef"
    const val CHARACTERISTIC_TEMPERATURE_UUID = "80310181-15a7-4d77-af22-c2926b4b2eef"
    const val CHARACTERISTIC_CAN_BUS_SELECT_UUID = "80310120-15a7-4d77-af22-c2926b4b2eef"
    const val CHARACTERISTIC_CAN_BUS_BITRATE_LIST_UUID = "80310121-15a7-4d77-af22-c2926b4b2eef"

    /**
     * These are 16-bit assigned numbers from the Bluetooth specification, written in short form.
     * UUID.fromString rejects them as they stand, so a caller has to expand each one into the full
     * 128-bit form built on the Bluetooth base UUID, the same base visible in
     * CHARACTERISTIC_CLIENT_CONFIG_UUID.
     */
    const val USER_DATA_SERVICE_UUID = "181C"
    const val DEVICE_INFORMATION_SERVICE_UUID = "180A"
    const val CHARACTERISTIC_SYSTEM_ID_UUID = "2A23"
    const val CHARACTERISTIC_MODEL_NUMBER_UUID = "2A24"
    const val CHARACTERISTIC_SERIAL_NUMBER_UUID = "2A25"
    const val CHARACTERISTIC_FIRMWARE_REVISION_UUID = "2A26"
    const val CHARACTERISTIC_HARDWARE_REVISION_UUID = "2A27"
    const val CHARACTERISTIC_SOFTWARE_REVISION_UUID = "2A28"
    const val CHARACTERISTIC_MANUFACTURER_NAME_UUID = "2A29"
    const val CHARACTERISTIC_PNP_ID_UUID = "2A50"

    const val JP_SERVICE_UUID = "80310380-15a7-4d77-af22-c2926b4b2eef"

    /**
     * This is the standard Client Characteristic Configuration descriptor in full 128-bit form. A
     * GATT client writes to it to switch notifications or indications on or off for one
     * characteristic.
     */
    const val CHARACTERISTIC_CLIENT_CONFIG_UUID = "00002902-0000-1000-8000-00805f9b34fb"

    /**
     * These three two-byte arrays hold the same bytes as the matching value constants on Android's
     * BluetoothGattDescriptor and are the values meant for that descriptor.
     */
    val ENABLE_NOTIFICATION_VALUE = byteArrayOf(0x01, 0x00)
    val ENABLE_INDICATION_VALUE = byteArrayOf(0x02, 0x00)
    val DISABLE_NOTIFICATION_VALUE = byteArrayOf(0x00, 0x00)

    const val FILE_SELECTION_RESULT_CODE = 123

    const val ECU_INFORMATION_SERVICE_UUID = "80310200-15a7-4d77-af22-c2926b4b2eef"
    /**
     * The private characteristic strings are reachable from outside only through the parsed UUID
     * values further down. The service strings and the serial-number and name characteristics stay
     * public as strings.
     */
    private const val CHARACTERISTIC_ECU_INFO_CONTROL_STATUS_UUID = "80310201-15a7-4d77-af22-c2926b4b2eef"
    private const val CHARACTERISTIC_ECU_INFO_NODE_IDENTIFIER_UUID = "80310202-15a7-4d77-af22-c2926b4b2eef"
    const val CHARACTERISTIC_ECU_INFO_SERIAL_NUMBER_UUID = "80310203-15a7-4d77-af22-c2926b4b2eef"
    const val CHARACTERISTIC_ECU_INFO_NAME_UUID = "80310204-15a7-4d77-af22-c2926b4b2eef"

    const val ECU_PROGRAMMING_INITIALIZATION_SERVICE_UUID = "80310210-15a7-4d77-af22-c2926b4b2eef"
    private const val CHARACTERISTIC_ECU_PROGRAMMING_INITIALIZATION_CONTROL_STATUS_UUID = "80310211-15a7-4d77-af22-c2926b4b2eef"
    private const val CHARACTERISTIC_ECU_PROGRAMMING_INITIALIZATION_NODE_IDENTIFIER_UUID = "80310212-15a7-4d77-af22-c2926b4b2eef"
    private const val CHARACTERISTIC_ECU_PROGRAMMING_INITIALIZATION_PROGRAM_AREA_SIZE_UUID = "80310213-15a7-4d77-af22-c2926b4b2eef"
    private const val CHARACTERISTIC_ECU_PROGRAMMING_INITIALIZATION_PROGRAM_AREA_ADDRESS_UUID = "80310214-15a7-4d77-af22-c2926b4b2eef"
    private const val CHARACTERISTIC_ECU_PROGRAMMING_INITIALIZATION_PROGRAM_TIME_STAMP_UUID = "80310215-15a7-4d77-af22-c2926b4b2eef"

    const val ECU_PROGRAMMING_FLASHING_SERVICE_UUID = "80310220-15a7-4d77-af22-c2926b4b2eef"
    private const val CHARACTERISTIC_ECU_PROGRAM_FLASH_CONTROL_STATUS_UUID = "80310221-15a7-4d77-af22-c2926b4b2eef"
    private const val CHARACTERISTIC_ECU_PROGRAM_FLASH_PACKET_SEQUENCE_UUID = "80310222-15a7-4d77-af22-c2926b4b2eef"
    private const val CHARACTERISTIC_ECU_PROGRAM_FLASH_PACKET_CHECKSUM_UUID = "80310223-15a7-4d77-af22-c2926b4b2eef"
    private const val CHARACTERISTIC_ECU_PROGRAM_FLASH_PACKET_DATA_UUID = "80310224-15a7-4d77-af22-c2926b4b2eef"

    const val ECU_FLASH_BLOCK_INFO_SERVICE_UUID = "80310230-15a7-4d77-af22-c2926b4b2eef"
    private const val CHARACTERISTIC_ECU_FLASH_BLOCK_INFO_CONTROL_STATUS_UUID = "80310231-15a7-4d77-af22-c2926b4b2eef"
    private const val CHARACTERISTIC_ECU_FLASH_BLOCK_INFO_BLOCK_ID_UUID = "80310233-15a7-4d77-af22-c2926b4b2eef"

    /**
     * Each value is parsed once during object initialization, so lookups compare against a ready
     * UUID instead of re-parsing a string. java.util.UUID compares by value, so equals matches any
     * UUID with the same bits.
     */
    val ecuInfoService: UUID = UUID.fromString(ECU_INFORMATION_SERVICE_UUID)
    val ecuProgramInitializationService: UUID = UUID.fromString(ECU_PROGRAMMING_INITIALIZATION_SERVICE_UUID)
    val ecuProgramFlashingService: UUID = UUID.fromString(ECU_PROGRAMMING_FLASHING_SERVICE_UUID)
    val controlStatusInfoChar: UUID = UUID.fromString(CHARACTERISTIC_ECU_INFO_CONTROL_STATUS_UUID)
    val nodeIdentifierInfoChar: UUID = UUID.fromString(CHARACTERISTIC_ECU_INFO_NODE_IDENTIFIER_UUID)
    /**
     * controlStatusFlashChar and programControlFlashCharUUID parse the same constant, as do
     * packetSequenceFlashChar and programPacketSequenceUUID. Each pair is therefore equal, and
     * changing the underlying string changes both.
     */
    val controlStatusFlashChar: UUID = UUID.fromString(CHARACTERISTIC_ECU_PROGRAM_FLASH_CONTROL_STATUS_UUID)
    val packetSequenceFlashChar: UUID = UUID.fromString(CHARACTERISTIC_ECU_PROGRAM_FLASH_PACKET_SEQUENCE_UUID)
    val serialNumberInfoChar: UUID = UUID.fromString(CHARACTERISTIC_ECU_INFO_SERIAL_NUMBER_UUID)
    val nameInfoChar: UUID = UUID.fromString(CHARACTERISTIC_ECU_INFO_NAME_UUID)
    val nodeIdentifierInitChar: UUID = UUID.fromString(CHARACTERISTIC_ECU_PROGRAMMING_INITIALIZATION_NODE_IDENTIFIER_UUID)
    val controlStatusInitChar: UUID = UUID.fromString(CHARACTERISTIC_ECU_PROGRAMMING_INITIALIZATION_CONTROL_STATUS_UUID)
    val programAreaSizeInitChar: UUID = UUID.fromString(CHARACTERISTIC_ECU_PROGRAMMING_INITIALIZATION_PROGRAM_AREA_SIZE_UUID)
    val programAreaAddressInitChar: UUID = UUID.fromString(CHARACTERISTIC_ECU_PROGRAMMING_INITIALIZATION_PROGRAM_AREA_ADDRESS_UUID)
    val programTimeStampInitChar: UUID = UUID.fromString(CHARACTERISTIC_ECU_PROGRAMMING_INITIALIZATION_PROGRAM_TIME_STAMP_UUID)
    val programDataFlashCharUUID: UUID = UUID.fromString(CHARACTERISTIC_ECU_PROGRAM_FLASH_PACKET_DATA_UUID)
    val programChecksumFlashCharUUID: UUID = UUID.fromString(CHARACTERISTIC_ECU_PROGRAM_FLASH_PACKET_CHECKSUM_UUID)
    val programControlFlashCharUUID: UUID = UUID.fromString(CHARACTERISTIC_ECU_PROGRAM_FLASH_CONTROL_STATUS_UUID)
    val programPacketSequenceUUID: UUID = UUID.fromString(CHARACTERISTIC_ECU_PROGRAM_FLASH_PACKET_SEQUENCE_UUID)
    /**
     * Only the two flash-block-info characteristics get parsed values here; no UUID value is built
     * for ECU_FLASH_BLOCK_INFO_SERVICE_UUID, so code needing that service uses the public string.
     */
    val controlStatusFlashInfoChar: UUID = UUID.fromString(CHARACTERISTIC_ECU_FLASH_BLOCK_INFO_CONTROL_STATUS_UUID)
    val blockIdFlashInfoChar: UUID = UUID.fromString(CHARACTERISTIC_ECU_FLASH_BLOCK_INFO_BLOCK_ID_UUID)

    val jpService: UUID = UUID.fromString(JP_SERVICE_UUID)

    /**
     * The four message-buffer groups are parsed straight from literals with no named string
     * constant, and each group has the same four roles in the same order. Matching roles in
     * neighbouring groups differ by 8 in the first group: mb1OperationMode ends in 0309 and
     * mb2OperationMode in 0311, and mb3 and mb4 follow with 0319 and 0321.
     */
    val mb1OperationMode: UUID = UUID.fromString("80310309-15a7-4d77-af22-c2926b4b2eef")
    val mb1RxFilter: UUID = UUID.fromString("8031030b-15a7-4d77-af22-c2926b4b2eef")
    val mb1Packet: UUID = UUID.fromString("8031030c-15a7-4d77-af22-c2926b4b2eef")
    val mb1Counter: UUID = UUID.fromString("8031030d-15a7-4d77-af22-c2926b4b2eef")

    val mb2OperationMode: UUID = UUID.fromString("80310311-15a7-4d77-af22-c2926b4b2eef")
    val mb2RxFilter: UUID = UUID.fromString("80310313-15a7-4d77-af22-c2926b4b2eef")
    val mb2Packet: UUID = UUID.fromString("80310314-15a7-4d77-af22-c2926b4b2eef")
    val mb2Counter: UUID = UUID.fromString("80310315-15a7-4d77-af22-c2926b4b2eef")

    val mb3OperationMode: UUID = UUID.fromString("80310319-15a7-4d77-af22-c2926b4b2eef")
    val mb3RxFilter: UUID = UUID.fromString("8031031b-15a7-4d77-af22-c2926b4b2eef")
    val mb3Packet: UUID = UUID.fromString("8031031c-15a7-4d77-af22-c2926b4b2eef")
    val mb3Counter: UUID = UUID.fromString("8031031d-15a7-4d77-af22-c2926b4b2eef")

    val mb4OperationMode: UUID = UUID.fromString("80310321-15a7-4d77-af22-c2926b4b2eef")
    val mb4RxFilter: UUID = UUID.fromString("80310323-15a7-4d77-af22-c2926b4b2eef")
    val mb4Packet: UUID = UUID.fromString("80310324-15a7-4d77-af22-c2926b4b2eef")
    val mb4Counter: UUID = UUID.fromString("80310325-15a7-4d77-af22-c2926b4b2eef")
}
