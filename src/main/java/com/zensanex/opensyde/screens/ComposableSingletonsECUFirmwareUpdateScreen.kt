/*
 * Holds ready-made composable lambdas for the titles, button labels and menu entries of the ECU
 * firmware update screen, so callers can pass them straight into composable slot parameters. Some
 * delegate to separate text composables and others build a Text inline. The receiver type of each
 * lambda (none, RowScope or ColumnScope) decides which slot it can fill. Being top-level values,
 * each lambda is created once and shared by every caller.
 */
package com.zensanex.opensyde.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal val ecuFirmwareUpdateTitle: (@Composable () -> Unit) = { EcuFirmwareUpdateTitle() }

internal val ecuFirmwareUpdateBackIcon: (@Composable () -> Unit) = { EcuFirmwareUpdateBackIcon() }

/**
 * The RowScope receiver is passed on explicitly, so the called composable runs within the caller's
 * row.
 */
internal val updateEcuFirmwareLabel: (@Composable RowScope.() -> Unit) = { UpdateEcuFirmwareText(this) }

internal val okayLabel: (@Composable RowScope.() -> Unit) = { OkayText(this) }

internal val startUpdateLabel: (@Composable RowScope.() -> Unit) = { StartUpdateText(this) }

internal val cancelUpdateLabel: (@Composable RowScope.() -> Unit) = { CancelUpdateText(this) }

internal val cancelLabel: (@Composable RowScope.() -> Unit) = { CancelText(this) }

/**
 * Same delegation as the row labels above, but it hands on a ColumnScope receiver instead.
 */
internal val resetEcuButtonLabel: (@Composable ColumnScope.() -> Unit) = { ResetEcuText(this) }

/**
 * Inline labels with 8dp horizontal and 10dp vertical padding in the titleSmall style; the next
 * line repeats this styling, so change both together.
 */
internal val readFlashBlockButtonLabel: (@Composable ColumnScope.() -> Unit) = { Text("Read Flash Block", modifier = Modifier.padding(horizontal = 8.dp, vertical = 10.dp), style = MaterialTheme.typography.titleSmall) }
internal val readEcuInfoButtonLabel: (@Composable ColumnScope.() -> Unit) = { Text("Read ECU Info", modifier = Modifier.padding(horizontal = 8.dp, vertical = 10.dp), style = MaterialTheme.typography.titleSmall) }

/**
 * Menu labels use an even 10dp padding and the default text style, unlike the button labels above.
 */
internal val resetEcuMenuLabel: (@Composable ColumnScope.() -> Unit) = {Text("Reset ECU",Modifier.padding(10.dp)) }
internal val resetFlashBlockMenuLabel: (@Composable ColumnScope.() -> Unit) = {Text("Reset Flash Block",Modifier.padding(10.dp)) }
internal val resetEcuInfoMenuLabel: (@Composable ColumnScope.() -> Unit) = {Text("Reset ECU Info",Modifier.padding(10.dp)) }

/**
 * Same text as enterNodeIdLabel.
 */
internal val enterNodeIdTitle: (@Composable () -> Unit) = {Text(text = "Enter ECU Node ID")}
/**
 * Has no scope receiver, so it fits only slots typed as a plain composable lambda.
 */
internal val selectFirmwareTitle: (@Composable () -> Unit) = {Text(text = "Select Firmware" )}
internal val enterNodeIdLabel: (@Composable () -> Unit) = { Text(text = "Enter ECU Node ID") }
internal val writeLabel: (@Composable RowScope.() -> Unit) = {Text(text = "Write") }
/**
 * Delegates like the other cancel labels, unlike writeLabel, which builds its Text inline.
 */
internal val cancelButtonLabel: (@Composable RowScope.() -> Unit) = { CancelButtonText(this) }
