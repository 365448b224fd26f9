package com.zensanex.opensyde.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Top-level vals are built once at first load, so every composition reuses one lambda instance
 * rather than allocating anew.
 */
internal val lambda_1: (@Composable () -> Unit) = ecuFirmwareUpdateLambda1()

internal val lambda_2: (@Composable () -> Unit) = ecuFirmwareUpdateLambda11()

/**
 * The receiver type limits where a lambda fits: RowScope content only in row-scoped slots,
 * ColumnScope content only in column-scoped ones.
 */
internal val lambda_3: (@Composable RowScope.() -> Unit) = ecuFirmwareUpdateLambda12()

internal val lambda_4: (@Composable RowScope.() -> Unit) = ecuFirmwareUpdateLambda13()

internal val lambda_5: (@Composable RowScope.() -> Unit) = ecuFirmwareUpdateLambda14()

internal val lambda_6: (@Composable RowScope.() -> Unit) = ecuFirmwareUpdateLambda15()

internal val lambda_7: (@Composable RowScope.() -> Unit) = ecuFirmwareUpdateLambda16()

internal val lambda_8: (@Composable ColumnScope.() -> Unit) = ecuFirmwareUpdateLambda17()

/**
 * MaterialTheme.typography is read inside the body because it resolves from the current
 * composition, not at load.
 */
internal val lambda_9: (@Composable ColumnScope.() -> Unit) = { Text("Read Flash Block", modifier = Modifier.padding(horizontal = 8.dp, vertical = 10.dp), style = MaterialTheme.typography.titleSmall) }
internal val lambda_10: (@Composable ColumnScope.() -> Unit) = { Text("Read ECU Info", modifier = Modifier.padding(horizontal = 8.dp, vertical = 10.dp), style = MaterialTheme.typography.titleSmall) }

internal val lambda_11: (@Composable ColumnScope.() -> Unit) = {Text("Reset ECU",Modifier.padding(10.dp)) }
internal val lambda_12: (@Composable ColumnScope.() -> Unit) = {Text("Reset Flash Block",Modifier.padding(10.dp)) }
internal val lambda_13: (@Composable ColumnScope.() -> Unit) = {Text("Reset ECU Info",Modifier.padding(10.dp)) }

/**
 * Same text as lambda_16.
 */
internal val lambda_14: (@Composable () -> Unit) = {Text(text = "Enter ECU Node ID")}
internal val lambda_15: (@Composable () -> Unit) = {Text(text = "Select Firmware" )}
internal val lambda_16: (@Composable () -> Unit) = { Text(text = "Enter ECU Node ID") }
internal val lambda_17: (@Composable RowScope.() -> Unit) = {Text(text = "Write") }
internal val lambda_18: (@Composable RowScope.() -> Unit) = ecuFirmwareUpdateLambda10()

/**
 * Each returns what the ComposableSingletonsECUFirmwareUpdateScreenKt object of the same number
 * draws.
 */
internal fun ecuFirmwareUpdateLambda1(): @Composable () -> Unit = { ComposableSingletonsECUFirmwareUpdateScreenKt1() }
internal fun ecuFirmwareUpdateLambda10(): @Composable RowScope.() -> Unit = { ComposableSingletonsECUFirmwareUpdateScreenKt10(this) }
internal fun ecuFirmwareUpdateLambda11(): @Composable () -> Unit = { ComposableSingletonsECUFirmwareUpdateScreenKt11() }
internal fun ecuFirmwareUpdateLambda12(): @Composable RowScope.() -> Unit = { ComposableSingletonsECUFirmwareUpdateScreenKt12(this) }
internal fun ecuFirmwareUpdateLambda13(): @Composable RowScope.() -> Unit = { ComposableSingletonsECUFirmwareUpdateScreenKt13(this) }
internal fun ecuFirmwareUpdateLambda14(): @Composable RowScope.() -> Unit = { ComposableSingletonsECUFirmwareUpdateScreenKt14(this) }
internal fun ecuFirmwareUpdateLambda15(): @Composable RowScope.() -> Unit = { ComposableSingletonsECUFirmwareUpdateScreenKt15(this) }
internal fun ecuFirmwareUpdateLambda16(): @Composable RowScope.() -> Unit = { ComposableSingletonsECUFirmwareUpdateScreenKt16(this) }
internal fun ecuFirmwareUpdateLambda17(): @Composable ColumnScope.() -> Unit = { ComposableSingletonsECUFirmwareUpdateScreenKt17(this) }
