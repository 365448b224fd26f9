package com.zensanex.opensyde.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zensanex.opensyde.R

object ComposableSingletonsCompassScreenKt {
    /**
     * Same title as CompassTitle. The object initializes this val once,
     * and every caller shares it.
     */
    internal val title: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.rotary_position_encoder),
            style = MaterialTheme.typography.titleLarge
        )
    }

    /**
     * Same announced "Back" icon as CompassBackIcon.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.KeyboardArrowLeft,
            contentDescription = "Back",
        )
    }
}
