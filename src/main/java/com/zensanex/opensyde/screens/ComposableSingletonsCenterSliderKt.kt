/*
 * Holds composable lambdas as vals of one object, so each is created once when the object
 * initializes and then shared by every caller. The track draws its background first and then
 * passes bar to the caller's content. Bar and tick are primary-coloured, rounded boxes 24dp tall.
 */
package com.zensanex.opensyde.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp

object ComposableSingletonsCenterSliderKt {
    /**
     * Passes a null content description, so accessibility services treat this arrow as decorative,
     * unlike the announced backIcon of the compass screen.
     */
    internal val silentBackIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.KeyboardArrowLeft,
            contentDescription = null
        )
    }

    /**
     * Both branches use the same height and width modifiers, so true and false lay out alike. With
     * false, alpha(0f) hides the box and no background is drawn, which lets a caller reserve the
     * bar's space without showing it.
     */
    internal val bar: @Composable (Boolean) -> Unit = { it ->
        Box(
            modifier = if (it) Modifier
                .fillMaxWidth()
                .height(24.dp)
                .fillMaxWidth(0.10f)
                .background(MaterialTheme.colorScheme.primary, CircleShape)
            else Modifier
                .fillMaxWidth()
                .height(24.dp)
                .alpha(0f)
                .fillMaxWidth(0.10f)
        )
    }

    /**
     * Same track as CenterSliderTrack. The track is drawn first, then the
     * caller's content, which receives bar.
     */
    internal val track: @Composable (@Composable (@Composable (Boolean) -> Unit) -> Unit) -> Unit = { content ->
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(20.dp)
                .background(MaterialTheme.colorScheme.onSurface.copy(0.2f), CircleShape))
        content(bar)
    }

    /**
     * Same tick mark as CenterSliderTick, held in a val on this object so one
     * instance is shared.
     */
    internal val tick: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .height(24.dp)
                .width(2.dp)
                .background(MaterialTheme.colorScheme.primary.copy(alpha = 1.0f), CircleShape)
        )
    }
}
