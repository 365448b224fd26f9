/*
 * Holds the Diagnostics menu and the two tool screens it leads to. The menu builds one button per
 * tool with NavigateToMenu. JoystickScreen and CompassScreen both go through ToolScreen, which
 * sets the view model's joystick flag, starts processing on entry and stops its collector when the
 * screen leaves composition. Both screens read Compose state held by ToolsViewModel, so new
 * readings recompose them directly.
 */
package com.zensanex.opensyde.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.zensanex.opensyde.activity.BottomNavItem
import com.zensanex.opensyde.viewmodel.ECUViewModel
import com.zensanex.opensyde.viewmodel.ToolsViewModel
import java.util.Locale

/**
 * The Diagnostics route: offers the joystick and the rotary position encoder, each on its own
 * route of the app's NavHost named after its BottomNavItem title.
 */
@Composable
fun ManageDiagnostics(ecuViewModel: ECUViewModel, navController: NavController) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The icon has no content description because the title text beside it already names the
        // button.
        listOf(BottomNavItem.Joystick, BottomNavItem.Compass).forEach { tool ->
            Button(onClick = NavigateToMenu(navController, tool), modifier = Modifier.fillMaxWidth()) {
                Icon(painter = painterResource(tool.icon), contentDescription = null)
                Text(text = tool.title, modifier = Modifier.padding(start = 10.dp))
            }
        }
    }
}

/**
 * Starts the tool's reading on message box 4 while the screen is shown and stops it on leaving.
 */
@Composable
private fun ToolScreen(
    viewModel: ToolsViewModel,
    joystick: Boolean,
    navController: NavController,
    title: @Composable () -> Unit,
    content: @Composable () -> Unit
) {
    // The joystick flag is assigned before processCharacteristic is called. Keyed on the view
    // model, so recomposing doesn't restart it; the collector is stopped on dispose.
    DisposableEffect(viewModel) {
        viewModel.isJoyStickConnected.value = joystick
        viewModel.processCharacteristic()
        onDispose { viewModel.stopCollector() }
    }
    // Only the icon button navigates up, and both tools use the compass back icon.
    Scaffold(
        topBar = {
            TopAppBar(
                title = title,
                navigationIcon = {
                    IconButton(onClick = { navController.navigateUp() }) { CompassBackIcon() }
                }
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) { content() }
    }
}

@Composable
fun JoystickScreen(navController: NavController) {
    val viewModel: ToolsViewModel = hiltViewModel()
    ToolScreen(viewModel, true, navController, title = {
        Text(text = BottomNavItem.Joystick.title, style = MaterialTheme.typography.titleLarge)
    }) {
        // intValue is read inside the content lambda, so each slider update recomposes both the
        // number and the bar.
        Text(text = "${viewModel.sliderValue.intValue}", style = MaterialTheme.typography.displayMedium)
        CenterSlider(value = viewModel.sliderValue.intValue)
    }
}

/**
 * A track with a mark in its centre; the bar grows from the centre to the left for negative
 * values and to the right for positive ones, a full half at 100.
 */
@Composable
fun CenterSlider(value: Int, max: Int = 100) {
    // The value's magnitude as a share of max, clamped to 0..1: a value of -40 gives 0.4, and 250
    // gives 1.
    val fraction = (kotlin.math.abs(value).toFloat() / max).coerceIn(0f, 1f)
    Box(contentAlignment = Alignment.Center) {
        // Each half is a row split by weight into an empty spacer and a bar box. The left half
        // puts the spacer first so its bar touches the centre tick, and the right half puts the
        // bar first. Boxes whose weight would be zero are skipped, since Compose requires a
        // positive weight. Both halves get an equally wide bar box, but only the side matching the
        // sign passes true; the other is drawn transparent. Example: a value of -40 gives left
        // weights 0.6 and 0.4, with only the left bar coloured.
        CenterSliderTrack { bar ->
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Row(modifier = Modifier.weight(1f)) {
                    if (fraction < 1f) Box(modifier = Modifier.weight(1f - fraction))
                    if (fraction > 0f) Box(modifier = Modifier.weight(fraction)) { bar(value < 0) }
                }
                CenterSliderTick()
                Row(modifier = Modifier.weight(1f)) {
                    if (fraction > 0f) Box(modifier = Modifier.weight(fraction)) { bar(value > 0) }
                    if (fraction < 1f) Box(modifier = Modifier.weight(1f - fraction))
                }
            }
        }
    }
}

@Composable
fun CompassScreen(navController: NavController) {
    val viewModel: ToolsViewModel = hiltViewModel()
    ToolScreen(viewModel, false, navController, title = { CompassTitle() }) {
        // %.1f keeps one decimal of the angle and %.0f rounds the speed to a whole number, both
        // with the device locale's decimal separator.
        Text(text = String.format(Locale.getDefault(), "%.1f°", viewModel.progressValue.floatValue))
        SpeedoMeter(progress = viewModel.progressValue, modifier = Modifier.size(240.dp))
        Text(text = String.format(Locale.getDefault(), "%.0f", viewModel.speed.floatValue))
        RotationSpeedMeter(speed = viewModel.speed, modifier = Modifier.size(240.dp))
    }
}
