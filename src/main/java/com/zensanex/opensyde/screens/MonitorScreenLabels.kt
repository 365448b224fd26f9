/*
 * Keeps the "Okay" button label as a ready-made lambda with a RowScope receiver, which is the type
 * of a Material3 Button's content slot, so a caller passes the value itself instead of writing the
 * Text inline.
 */
package com.zensanex.opensyde.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Label for a button row. It has 30 dp of horizontal padding and none vertically, so the button is
 * widened around the text.
 */
object MonitorScreenLabels {
  internal val okayLabel: @Composable RowScope.() -> Unit =
    {
      Text(text = "Okay", modifier = Modifier.padding(horizontal = 30.dp, vertical = 0.dp))
    }
}
