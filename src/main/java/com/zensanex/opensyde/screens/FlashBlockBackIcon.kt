/*
 * A plain composable function, unlike the invoke objects used for the other back icons, that draws
 * the back arrow without any click handling.
 */
package com.zensanex.opensyde.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
internal fun FlashBlockBackIcon(){
// AutoMirrored flips the arrow in right-to-left layouts; "Back" is the screen-reader label.
Icon(imageVector = Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Back")
}
