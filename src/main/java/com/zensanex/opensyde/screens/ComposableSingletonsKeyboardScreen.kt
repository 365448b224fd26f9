package com.zensanex.opensyde.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Composable lambdas of the keyboard screen, each wrapped once under a fixed key.
@Suppress("UNCHECKED_CAST")
object ComposableSingletonsKeyboardScreen {
  /**
   * Lambda #1
   */
  internal val lambda_1: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(97497140, false, `ComposableSingletons$KeyboardScreenKt$1`.INSTANCE)
          as Function3<RowScope, Composer, Int, Unit>

  /**
   * Lambda #2
   */
  internal val lambda_2: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-702300768, false, `ComposableSingletons$KeyboardScreenKt$2`.INSTANCE)
          as Function2<Composer, Int, Unit>

  /**
   * Lambda #3
   */
  internal val lambda_3: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(2083788108, false, `ComposableSingletons$KeyboardScreenKt$3`.INSTANCE)
          as Function3<RowScope, Composer, Int, Unit>
}

/**
 * The keyboard screen's three lambdas in the form the Compose runtime calls: the OK label, the
 * "Enter Hex Value" title and the "Open Hex Keyboard" label.
 */
private val okLabel: @Composable RowScope.() -> Unit = { Text("OK") }
private val enterHexValueTitle: @Composable () -> Unit = { Text("Enter Hex Value") }
private val openHexKeyboardLabel: @Composable RowScope.() -> Unit = { Text("Open Hex Keyboard") }

@Suppress("UNCHECKED_CAST")
internal class `ComposableSingletons$KeyboardScreenKt$1` {
  companion object INSTANCE : Function3<RowScope, Composer, Int, Unit> by (okLabel as Function3<RowScope, Composer, Int, Unit>)
}

@Suppress("UNCHECKED_CAST")
internal class `ComposableSingletons$KeyboardScreenKt$2` {
  companion object INSTANCE : Function2<Composer, Int, Unit> by (enterHexValueTitle as Function2<Composer, Int, Unit>)
}

@Suppress("UNCHECKED_CAST")
internal class `ComposableSingletons$KeyboardScreenKt$3` {
  companion object INSTANCE : Function3<RowScope, Composer, Int, Unit> by (openHexKeyboardLabel as Function3<RowScope, Composer, Int, Unit>)
}
