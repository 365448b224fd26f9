/*
 * Draws a home screen with a two-column grid of menu buttons under a bottom row that holds a
 * disconnect button and a settings button. Each grid button gets a NavigateToMenu object as its
 * click handler, which navigates by the menu's title. The settings button navigates the same way
 * with the Settings title, so titles double as route strings. Disconnecting is left to the
 * caller's callback. An info dialog, shown while its flag is true, reads the remembered selected
 * menu and closes through either dismissal or its OK button.
 */
package com.zensanex.opensyde.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import com.zensanex.opensyde.activity.BottomNavItem

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun HomeScreen(
    navController: NavController,
    disconnect: () -> Unit,
    modifier: Modifier = Modifier
) {
    // 선택한 메뉴 화면을 적용하기 위한 스테이트
    val menus = listOf(
        BottomNavItem.CanBusMonitor,
        BottomNavItem.J1939PMonitor,
        BottomNavItem.Build,
        BottomNavItem.Diagnostics
    )

    // Starts at the first menu, CanBusMonitor, and the dialog shows this item's title.
    var selectedScreen by remember { mutableStateOf(menus[0]) }
    // Both dismissing the dialog and pressing its OK button set this back to false.
    var showInfoDialog by remember { mutableStateOf(false) }
    val scrollState = rememberScrollState()
    // Every grid button shares this: a 10% alpha primary fill and a 1dp primary outline, both
    // using the same 10dp corner shape so the border traces the edge of the fill.
    val commonModifier = Modifier.background(
        MaterialTheme.colorScheme.primary.copy(alpha = 0.1f),
        shape = RoundedCornerShape(10.dp)
    ).border(
        width = 1.dp,
        MaterialTheme.colorScheme.primary,
        RoundedCornerShape(10.dp)
    )

    Scaffold(
        topBar = { },
        content = { innerPadding ->
            Box(
                modifier = Modifier
                    .padding(innerPadding)
                    .fillMaxSize()
            )
            {
                // The grid is drawn first in the Box, so the bottom Row, drawn later, sits on top
                // of any grid cells it overlaps.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(2)
                )
                {
                    // There is one cell per menu, so four menus in two fixed columns make two
                    // rows.
                    items(menus) { menu ->
                        Button(
                            onClick = NavigateToMenu(navController, menu),
                            modifier = commonModifier
                        ) {
                            Text(text = menu.title)
                        }
                    }
                }
                // The Row is aligned to the bottom of the Box, and its padding comes after the
                // alignment so it insets the buttons from the screen edges.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.BottomEnd)
                        .padding(20.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Weight 1 gives this button all the width left after the floating button and
                    // the 10dp gap, and only its container colour is swapped for the error colour.
                    Button(
                        onClick = disconnect,
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.buttonColors().copy(containerColor = MaterialTheme.colorScheme.error)
                    ) {
                        Text(text = BottomNavItem.Disconnect.title)
                    }
                    // NavController.navigate with a string throws if no destination matches, so
                    // Settings.title must equal a registered route.
                    FloatingActionButton(onClick = {
                        navController.navigate(BottomNavItem.Settings.title)
                    }) {
                        Icon(painterResource(BottomNavItem.Settings.icon), contentDescription = BottomNavItem.Settings.title)
                    }
                }
                if (showInfoDialog) {
                    // The scroll modifier comes before the background, so the surface colour and
                    // padding scroll along with long content.
                    BasicAlertDialog(
                        onDismissRequest = {
                            showInfoDialog = false
                        },
                        modifier = Modifier
                            .verticalScroll(scrollState)
                            .background(
                                MaterialTheme.colorScheme.surface,
                                shape = RoundedCornerShape(10.dp)
                            )
                            .padding(20.dp, 10.dp)
                    ) {
                        HomeScreenInfoDialogContent(selectedScreen) { showInfoDialog = false }
                    }
                }
            }
        }
    )
}

/**
 * What the selected menu does, with a button that closes the dialog.
 */
@Composable
fun HomeScreenInfoDialogContent(selected: BottomNavItem, onClose: () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(text = selected.title, style = MaterialTheme.typography.titleLarge)
        // Aligning to the end of the Column puts OK at the trailing edge, below the title.
        Button(onClick = onClose, modifier = Modifier.align(Alignment.End)) { Text(text = "OK") }
    }
}

@Preview(showBackground = true)
@Composable
private fun HomeScreenPreview()
{
    // 프리뷰용 NavController 생성
    val navController = rememberNavController()

    // 프리뷰용 더미 함수 정의
    val disconnect: () -> Unit = { }

    // 프리뷰용 기본 Modifier 생성
    val modifier = Modifier.padding()

    // HomeScreen 컴포저블 호출
    HomeScreen(
        navController = navController,
        disconnect = disconnect,
        modifier = modifier
    )
}
