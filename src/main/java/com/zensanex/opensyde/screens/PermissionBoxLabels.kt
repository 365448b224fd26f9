/*
 * Groups the permission prompt's composable pieces: a settings icon, three button labels and a
 * title. Each is a lambda value that a caller passes straight into a slot. The button labels carry
 * a RowScope receiver to match Button content, while the icon and the title take no receiver.
 */
package com.zensanex.opensyde.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object PermissionBoxLabels {
  /**
   * The content description lets screen readers announce this settings icon.
   */
  internal val settingsIcon: @Composable () -> Unit =
    { 
      Icon(imageVector = Icons.Rounded.Settings, contentDescription = "App settings")
    }

  /**
   * These RowScope lambdas fill button content slots, one label each.
   */
  internal val grantPermissionsLabel: @Composable RowScope.() -> Unit =
    { 
      Text(text = "Grant permissions")
    }

  /**
   * This is the text the permission flow taps to ask for the permissions again after a refusal.
   */
  internal val continueLabel: @Composable RowScope.() -> Unit =
    { 
      Text(text = "Continue")
    }

  internal val dismissLabel: @Composable RowScope.() -> Unit =
    { 
      Text(text = "Dismiss")
    }

  /**
   * Plain text with no receiver, used as a title rather than a button label.
   */
  internal val permissionsTitle: @Composable () -> Unit =
    { 
      Text(text = "Permissions required by this app")
    }
}
