/*
 * Holds two fixed composable lambdas that show a RotationSpeedMeter at a set speed, the second
 * placing the first on a Surface.
 */
package com.zensanex.opensyde.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object ComposableSingletonsRotationSpeedMeter {
  internal val meter: @Composable () -> Unit =
    { 
      val rotationSpeed = remember {
        // Remembered so the speed state, which starts at 1000, survives recomposition instead of
        // being reset each time the lambda runs.
        mutableFloatStateOf(1_000f)
      }

      RotationSpeedMeter(speed = rotationSpeed, modifier = Modifier.size(400.dp).padding(20.dp))
    }

  internal val meterOnSurface: @Composable () -> Unit =
    { 
      Surface(content = meter)
    }
}
