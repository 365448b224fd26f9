/*
 * Hosts the main navigation of the app. MainApp mirrors the current route into currentScreen and
 * shows a blocking retry dialog while showConnectionDialog is true. It forwards every Bluetooth
 * adapter state broadcast to onSystemEvent and composes a NavHost whose string routes are the
 * BottomNavItem titles, plus one typed Flash route. The ECU screens share the ecuViewModel passed
 * in. BottomNavigationAppBar is a separate four-tab bar driven by any NavController. It highlights
 * the tab whose title appears in the current route hierarchy and switches tabs while saving and
 * restoring their back stacks.
 */
package com.zensanex.opensyde.activity

import android.bluetooth.BluetoothAdapter
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavController
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import com.zensanex.opensyde.R
import com.zensanex.opensyde.receiver.BluetoothReceiver
import com.zensanex.opensyde.screens.AboutScreen
import com.zensanex.opensyde.screens.BluetoothBox
import com.zensanex.opensyde.screens.CanBusMonitorScreen
import com.zensanex.opensyde.screens.CompassScreen
import com.zensanex.opensyde.screens.ECUFirmwareUpdateScreen
import com.zensanex.opensyde.screens.Flash
import com.zensanex.opensyde.screens.FlashBlockScreen
import com.zensanex.opensyde.screens.J1939MonitorScreen
import com.zensanex.opensyde.screens.HomeScreen
import com.zensanex.opensyde.screens.JoystickScreen
import com.zensanex.opensyde.screens.ManageDiagnostics
import com.zensanex.opensyde.screens.SettingsScreen
import com.zensanex.opensyde.viewmodel.ECUViewModel

private const val TAG = "MainActivity"

/**
 * The three MutableState holders belong to the caller. This function writes currentScreen and only
 * reads the dialog and keyboard flags, so the caller decides when those change.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainApp(
    showConnectionDialog: MutableState<Boolean>,
    isKeyboardOpen: MutableState<Boolean>,
    currentScreen: MutableState<String>,
    ecuViewModel: ECUViewModel,
    onSystemEvent: () -> Unit,
    onRetry: () -> Unit = {},
    fragmentManager: FragmentManager,
    modifier: Modifier = Modifier
) {
    // The controller is remembered for the lifetime of this composable and passed to every
    // destination, so each screen navigates within this same graph.
    val navController = rememberNavController()
    // LocalActivity holds the hosting activity, or null when there is none, and the value is
    // handed to ecuViewModel.disconnect unchanged.
    val activity = LocalActivity.current
    val currentBackStackEntry by navController.currentBackStackEntryAsState()
    val route = currentBackStackEntry?.destination?.route

    // The back stack has no entry until NavHost sets its graph, so route can be null on the first
    // composition. currentScreen then keeps its previous value.
    if (route != null) {
        // Writing state during composition makes every reader of currentScreen recompose when the
        // route changes. For the typed Flash destination, the value is the route pattern generated
        // from that class rather than a tab title.
        currentScreen.value = route
    }

    if(showConnectionDialog.value) {
        // onDismissRequest does nothing, so tapping outside or pressing back leaves the dialog up.
        // It closes only when the caller sets showConnectionDialog to false, for example from
        // onRetry.
        BasicAlertDialog(
            onDismissRequest = {},
            modifier = Modifier
                .background(
                    color = MaterialTheme.colorScheme.surface,
                    shape = RoundedCornerShape(10.dp)
                )
                .padding(10.dp),
            content = {
                Column(
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = stringResource(R.string.oops),
                        color = MaterialTheme.colorScheme.onSurface,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.titleLarge,
                    )
                    Text(
                        text = stringResource(R.string.it_seems_like_there_was_an_issue_with_the_connection_would_you_like_to_try_again),
                        color = MaterialTheme.colorScheme.onSurface,
                        textAlign = TextAlign.Center,
                    )
                    // This button is the only action inside the dialog. onRetry defaults to a
                    // no-op, so a caller that omits it must hide the dialog some other way.
                    Button(
                        onClick = { onRetry() },
                        content = {
                            Text(
                                text = stringResource(R.string.retry),
                                style = MaterialTheme.typography.bodyLarge
                            )
                        })
                }
            }
        )
    }

    // Notify the caller whenever the Bluetooth adapter state changes
    BluetoothReceiver(BluetoothAdapter.ACTION_STATE_CHANGED) {
        // The receiver is registered only for ACTION_STATE_CHANGED. A null intent or any other
        // action is ignored.
        when (it?.action) {
            BluetoothAdapter.ACTION_STATE_CHANGED -> {
                onSystemEvent()
            }
        }
    }
    // The value BluetoothBox passes to this lambda is never read, so the scaffold is built the
    // same way whatever it provides.
    BluetoothBox {
        Scaffold(
            modifier = Modifier.safeDrawingPadding(),
        ) { innerPadding ->
            Column (
                modifier = modifier
                    .padding(innerPadding)
            ) {
                // Route strings are the BottomNavItem titles, so a tab reaches a destination only
                // if its title is registered here.
                NavHost(
                    navController = navController,
                    startDestination = BottomNavItem.Home.title,
                ) {
                    composable(BottomNavItem.Home.title) {
                        // Home's disconnect action calls ecuViewModel.disconnect with the activity
                        // read above.
                        HomeScreen(
                            navController = navController,
                            disconnect = { ecuViewModel.disconnect(activity) },
                        )
                    }
                    composable(BottomNavItem.CanBusMonitor.title) {
                        CanBusMonitorScreen(navController = navController)
                    }
                    composable(BottomNavItem.J1939PMonitor.title) {
                        // The keyboard flag is read here, so this destination recomposes when the
                        // caller changes isKeyboardOpen.
                        J1939MonitorScreen(navController = navController, isKeyboardOpen = isKeyboardOpen.value)
                    }
                    composable(BottomNavItem.Build.title) {
                        // The firmware update and diagnostics destinations share the caller's
                        // ecuViewModel rather than creating their own.
                        ECUFirmwareUpdateScreen(viewModel = ecuViewModel, navController = navController)
                    }
                    // Type-safe route. Navigating with a Flash object lands here, and toRoute
                    // rebuilds that object from the entry's arguments.
                    composable<Flash> {
                        FlashBlockScreen(flash = it.toRoute(), navController = navController)
                    }
                    composable(BottomNavItem.Diagnostics.title) {
                        ManageDiagnostics(
                            ecuViewModel = ecuViewModel,
                            navController = navController,
                        )
                    }
                    // Like the two monitors and About, these routes are not among
                    // BottomNavigationAppBar's four tabs, so they are reached by navigating to
                    // their titles from other screens.
                    composable(BottomNavItem.Joystick.title) { JoystickScreen(navController) }
                    composable(BottomNavItem.Compass.title) { CompassScreen(navController) }

                    composable(BottomNavItem.Settings.title) {
                        SettingsScreen(navController = navController)
                    }
                    composable(BottomNavItem.About.title) {
                        AboutScreen(navController = navController)
                    }
                }
            }
        }
    }
}

@Composable
fun BottomNavigationAppBar(
    navController: NavController
) {
    // The order of this list is the left-to-right order of the tabs.
    val screens = listOf(
        BottomNavItem.Home,
        BottomNavItem.Diagnostics,
        BottomNavItem.Build,
        BottomNavItem.Settings,
    )

    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentDestination = navBackStackEntry?.destination

    NavigationBar(
        modifier = Modifier.background(Color.Transparent)
    ) {
        // A tab counts as selected when any destination in the current hierarchy has a route
        // containing the tab's title, so a route with arguments appended still lights its tab. For
        // example, the route Home matches the title Home, and the other tabs stay unselected.
        screens.forEach { screen ->
            val selected = currentDestination?.hierarchy
                ?.any { it.route?.contains(screen.title) == true } == true
            NavigationBarItem(
                selected = selected,
                onClick = {
                    if (!selected) {
                        // Popping up to the start destination with saveState keeps one tab's stack
                        // at a time. The state of the tab being left is saved, and restoreState
                        // brings back whatever was saved for the target tab.
                        navController.navigate(screen.title) {
                            // findStartDestination follows nested graphs down to the real start
                            // destination. With the graph in MainApp, that is the Home route.
                            popUpTo(navController.graph.findStartDestination().id) {
                                saveState = true
                            }
                            // Prevents a second copy of the destination when it is already on top
                            // of the back stack.
                            launchSingleTop = true
                            restoreState = true
                        }
                    }
                },
                icon = {
                    Icon(
                        painter = painterResource(screen.icon),
                        contentDescription = null
                    )
                },
                label = { bottomNavLabel(screen) }
            )
        }
    }
}

/**
 * A fresh controller has no graph and no back stack entry, so no tab is shown as selected in the
 * preview.
 */
@Preview
@Composable
private fun BottomNavigationAppBarPreview() {
    BottomNavigationAppBar(navController = rememberNavController())
}

/**
 * A composable despite its lower-case name. The label is the raw route title, so renaming a title
 * changes both the route and the visible text.
 */
@Composable
fun bottomNavLabel(item: BottomNavItem) {
    Text(text = item.title, style = MaterialTheme.typography.labelSmall)
}
