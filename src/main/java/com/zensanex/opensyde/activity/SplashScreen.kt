/*
 * Draws the app logo alone on a full-screen surface as a composable splash, together with an IDE
 * preview of it.
 */
package com.zensanex.opensyde.activity

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import com.zensanex.opensyde.R

/**
 * Only shown below API 31, where the system splash screen API is not used.
 */
@Composable
fun SplashScreen(modifier: Modifier = Modifier) {
    // The surface fills the screen with a transparent background, so only the logo is drawn.
    Surface(modifier = modifier
        .fillMaxSize()
        .background(Color.Transparent)) {
        // The logo has no size modifier, so its size comes from the drawable and the constraints
        // the surface passes down.
        Image(
            painter = painterResource(id = R.drawable.opensyde_icon_fg),
            contentDescription = "OpenSYDE App Logo"
        )
    }
}

/**
 * Only for the IDE preview.
 */
@Preview(showBackground = true)
@Composable
private fun SplashScreenPreview() {
    SplashScreen()
}
