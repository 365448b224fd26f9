/*
 * Lays out the ECU firmware screen as a scrolling column: node bar, an ECU information block shown
 * only when data is present, read controls, a file picker, a start button, then progress and a
 * status checklist while or after programming. All state arrives through the constructor as
 * Compose State holders, so reading their values inside invoke makes the screen recompose whenever
 * the view model or caller changes them. A result dialog built from ECUFirmwareUpdateDialogContent
 * appears whenever the shared WorkInfo asks for it, and both ways of closing it go through
 * viewModel.clearStatus.
 */
package com.zensanex.opensyde.screens

import android.widget.Toast
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.zensanex.opensyde.R
import com.zensanex.opensyde.viewmodel.CharacteristicData
import com.zensanex.opensyde.viewmodel.ECUViewModel
import com.zensanex.opensyde.viewmodel.WorkInfo
import java.util.Locale

/**
 * Body of the result dialog; it only reads showDialog and forwards the OK press, holding no state
 * of its own, so creating a fresh instance on each recomposition, as the screen does, loses
 * nothing.
 */
internal class ECUFirmwareUpdateDialogContent(
    private val showDialog: State<WorkInfo>,
    private val viewModel: ECUViewModel
) {
    @Composable
    operator fun invoke() {
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "ECU Update!",
                color = MaterialTheme.colorScheme.onSurface,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleLarge
            )
            // Reading showDialog.value here ties this text to the WorkInfo, so a new message
            // replaces the shown one without reopening the dialog.
            Text(
                text = showDialog.value.message,
                color = MaterialTheme.colorScheme.onSurface,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyLarge
            )
            // OK does not hide the dialog itself; the dialog goes away only once clearStatus leads
            // to a WorkInfo whose showDialog is false.
            Button(
                onClick = { viewModel.clearStatus() },
                content = { Text(text = "OK") }
            )
        }
    }
}

/**
 * Implements the composable function type taking PaddingValues, so an instance can be passed
 * wherever a padded content lambda is expected and is then called with that padding.
 */
internal class ECUFirmwareUpdateScreenContent(
    private val scrollState: ScrollState,
    private val navController: NavController,
    private val viewModel: ECUViewModel,
    private val ecuInfo: SnapshotStateList<CharacteristicData>,
    private val fileContent: MutableState<String>,
    private val updatingFirmware: State<Boolean>,
    private val remainingTime: State<String>,
    private val status: State<List<String>>,
    private val showUpdateDialog: MutableState<Boolean>,
    private val showDialog: State<WorkInfo>,
    private val isUpdateInProgress: MutableState<Boolean>,
    private val animatedProgress: State<Float>
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(
        innerPadding: PaddingValues
    ) {
        // innerPadding is applied before verticalScroll so it stays fixed outside the scrolling
        // area, while the 15 by 10 dp padding after it scrolls with the content.
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .verticalScroll(state = scrollState)
                .padding(horizontal = 15.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Node bar
            NodeBar(
                navController = navController,
                viewModel = viewModel
            )
            Spacer(
                modifier = Modifier
                    .height(10.dp)
            )

            HorizontalDivider(
                modifier = Modifier.height(1.dp)
            )
            Spacer(
                modifier = Modifier
                    .height(10.dp)
            )

            // ECU Info
            if (ecuInfo.isNotEmpty()) {
                ECUInfo(
                    ecuData = ecuInfo,
                    viewModel = viewModel
                )
                Spacer(
                    modifier = Modifier
                        .height(10.dp)
                )
                HorizontalDivider(
                    modifier = Modifier.height(1.dp)
                )
                Spacer(
                    modifier = Modifier
                        .height(10.dp)
                )
            }

            // Read info
            ReadInfo(
                viewModel = viewModel,
                navController = navController
            )
            Spacer(
                modifier = Modifier
                    .height(10.dp)
            )
            HorizontalDivider(
                modifier = Modifier.height(1.dp)
            )
            Spacer(
                modifier = Modifier
                    .height(10.dp)
            )

            Text(
                text = stringResource(R.string.programming),
                style = MaterialTheme.typography.titleLarge
            )

            FirmwareInput(
                fileContent = fileContent
            )

            val shape = RoundedCornerShape(0.dp)
            ElevatedButton(
                onClick = {
                    if (fileContent.value.isEmpty()) {
                        // An empty value means no file was chosen; the toast uses the view model's
                        // context because this class holds no context of its own.
                        Toast.makeText(viewModel.context, "Please select a file", Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        // Only raises the confirmation flag; the caller owns showUpdateDialog and
                        // decides what it leads to.
                        showUpdateDialog.value = true
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                shape = shape
            ) {
                Text(
                    text = stringResource(id = R.string.start_programming)
                )
            }
            if (showDialog.value.showDialog) {
                // Runs during composition on every pass while the result dialog is shown, so the
                // in-progress flag stays false as long as the result is on screen.
                isUpdateInProgress.value = false
                // onDismissRequest, from a tap outside or back, takes the same route as the OK
                // button.
                BasicAlertDialog(
                    onDismissRequest = {
                        viewModel.clearStatus()
                    },
                    modifier = Modifier
                        .background(
                            MaterialTheme.colorScheme.surface,
                            RoundedCornerShape(
                                10.dp
                            )
                        )
                        .padding(10.dp)
                ) {
                    ECUFirmwareUpdateDialogContent(
                        showDialog = showDialog,
                        viewModel = viewModel
                    )()
                }
            }

            if (updatingFirmware.value) {
                Box(
                    contentAlignment = Alignment.TopStart
                ) {
                    // Passing progress as a lambda lets the indicator read animatedProgress when
                    // it draws rather than during this composition.
                    LinearProgressIndicator(
                        progress = {
                            animatedProgress.value
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(35.dp)
                            .padding(10.dp)
                    )

                    // Turns the fraction into a percent with two decimals, e.g. 0.4567 gives
                    // "45.67%"; the default locale may print a comma instead, as in "45,67%".
                    Text(
                        text = "${
                            String.format(
                                Locale.getDefault(),
                                "%.2f",
                                animatedProgress.value * 100
                            )
                        }%",
                        modifier = Modifier.align(Alignment.Center),
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                // An empty string means no estimate yet, so the line is left out rather than shown
                // blank.
                if (remainingTime.value.isNotEmpty()) {
                    Text(
                        text = remainingTime.value,
                        modifier = Modifier.padding(5.dp)
                    )
                }
            }

            // Each status string becomes one checked row, its text serving as both label and icon
            // description; duplicate strings give duplicate rows and an empty list shows nothing.
            status.value.forEach {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 5.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = Icons.Default.Check,
                        contentDescription = it
                    )
                    Text(
                        text = it
                    )
                }
            }
        }
    }
}
