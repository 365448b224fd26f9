package com.zensanex.opensyde.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Composable lambdas of the keyboard screen, each wrapped once under a fixed key.
@Suppress("UNCHECKED_CAST")
object ComposableSingletonsKeyboardScreen {
  internal val okButton: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(97497140, false, okLabel)
          as Function3<RowScope, Composer, Int, Unit>

  internal val title: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-702300768, false, enterHexValueTitle)
          as Function2<Composer, Int, Unit>

  internal val openButton: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(2083788108, false, openHexKeyboardLabel)
          as Function3<RowScope, Composer, Int, Unit>
}

/**
 * The keyboard screen's three lambdas in the form the Compose runtime calls: the OK label, the
 * "Enter Hex Value" title and the "Open Hex Keyboard" label.
 */
private val okLabel: @Composable RowScope.() -> Unit = { Text("OK") }
private val enterHexValueTitle: @Composable () -> Unit = { Text("Enter Hex Value") }
private val openHexKeyboardLabel: @Composable RowScope.() -> Unit = { Text("Open Hex Keyboard") }
