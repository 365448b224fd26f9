/*
 * Holds the settings screen's fixed title and back-arrow icon as composable lambdas, so each is
 * created once and then reused.
 */
package com.zensanex.opensyde.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsSettingsScreen {
  internal val title: @Composable () -> Unit =
    { 
      Text(text = "Settings",
          style = MaterialTheme.typography.titleLarge)
    }

  /**
   * The auto-mirrored arrow flips in right-to-left layouts, and "Back" is the text that
   * accessibility services read for it.
   */
  internal val backIcon: @Composable () -> Unit =
    { 
      Icon(imageVector = Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Back")
    }
}
