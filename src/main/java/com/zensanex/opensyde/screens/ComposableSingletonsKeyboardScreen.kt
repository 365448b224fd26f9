package com.zensanex.opensyde.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Composable lambdas of the keyboard screen, each wrapped once under a fixed key.
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$KeyboardScreenKt` {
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
