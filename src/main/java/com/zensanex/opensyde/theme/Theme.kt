/*
 * Picks a Material 3 color scheme and wraps the given content in MaterialTheme with the shared
 * Typography. On Android 12 and later with dynamicColor on, colors come from the system's dynamic
 * schemes; otherwise one of two fixed schemes is chosen by darkTheme.
 */
package com.zensanex.opensyde.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

/**
 * Fixed dark palette, used when dynamic color is off or unavailable; roles left unset keep the
 * Material dark defaults.
 */
private val DarkColorScheme = darkColorScheme(
    primary = Color(0xFF1E3A8A),
    secondary = Color(0xFF10B981),
    onSecondary = Color.White,
    onSecondaryContainer = Color.White,
    tertiary = Color(0xFFFB923C),
    surface = Color.Black,
    onSurface = Color.White
)

private val LightColorScheme = lightColorScheme(
    primary = Color(0xFF14B8A6),
    secondary = Color(0xFF6B7280),
    onSecondary = Color(0xFF1F2937),
    onSecondaryContainer = Color(0xFF1F2937),
    tertiary = Color(0xFFF59E0B),
    surface = Color.White,
    onSurface = Color.Black
)

@Composable
fun BLETheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    // Dynamic color is available on Android 12+
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit
) {
    val colorScheme = when {
        // Both conditions must hold, so on devices below Android 12 this branch is skipped even
        // when dynamicColor is true, falling through to the fixed schemes.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }

        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
