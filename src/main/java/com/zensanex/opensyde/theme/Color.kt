/*
 * Defines shared colors: keyboard backgrounds and text for light and dark, plus mutable
 * connection-state colors.
 */
package com.zensanex.opensyde.theme

import androidx.compose.ui.graphics.Color

val Green = Color(0xFF4CAF50) // Green
val LightKeyboardBackground = Color(0xFFF1F0F5)
val DarkKeyboardBackground = Color(0xFF293137)
val DarkKeyboardText = Color(0xFF424B4F)
var Connected = Color(0xFF4CAF50)
var Disconnected = Color(0xFFE53935)
