package com.zensanex.opensyde.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.zensanex.opensyde.viewmodel.ECUViewModel
import com.zensanex.opensyde.viewmodel.WorkInfo

internal class ECUFirmwareUpdateScreenContent(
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
            // Reading showDialog.value here subscribes this Text to the state, so each new
            // WorkInfo message recomposes it in place.
            Text(
                text = showDialog.value.message,
                color = MaterialTheme.colorScheme.onSurface,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyLarge
            )
            // Dismissal goes only through viewModel.clearStatus(). This content keeps no state of
            // its own, so what shows next depends on showDialog.
            Button(
                onClick = { viewModel.clearStatus() },
                content = { Text(text = "OK") }
            )
        }
    }
}
