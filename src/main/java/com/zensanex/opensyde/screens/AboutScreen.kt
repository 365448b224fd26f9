/*
 * Shows a device details screen. Once, it reads the device name and address from the hosting
 * MainActivity's intent extras and asks MainViewModel to process the device information service.
 * It then renders one card with name, address and connection state, and a second card listing each
 * CharacteristicData entry. Connection state and the characteristic list come from view model
 * flows collected with lifecycle awareness, so the cards recompose whenever those flows emit.
 * Shared row helpers lay out each label and value pair with the two texts pushed to opposite ends.
 */
package com.zensanex.opensyde.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.zensanex.opensyde.R
import com.zensanex.opensyde.activity.MainActivity
import com.zensanex.opensyde.utils.Constants
import com.zensanex.opensyde.utils.toConnectionStateString
import com.zensanex.opensyde.viewmodel.CharacteristicData
import com.zensanex.opensyde.viewmodel.MainViewModel

@Composable
fun AboutScreen(navController: NavController, modifier: Modifier = Modifier) {
    // The view model comes through Hilt from the current ViewModelStoreOwner, and the same
    // instance is passed down to the first card.
    val mainVm: MainViewModel = hiltViewModel()
    val connectionState by mainVm.connectionState.collectAsStateWithLifecycle()
    val disData by mainVm.disData.collectAsStateWithLifecycle()
    // Both values start empty and stay empty if the context is not a MainActivity or an extra is
    // missing, in which case the rows show blank values.
    var deviceName by remember {
        mutableStateOf("")
    }
    var deviceAddress by remember {
        mutableStateOf("")
    }
    val context = LocalContext.current

    // The key is a constant, so recomposition never restarts this effect; it runs again only if
    // the screen leaves and re-enters composition.
    LaunchedEffect(true) {
        // Device address and name are handed over as extras of the activity intent
        (context as? MainActivity)?.intent?.getStringExtra(
            Constants.DEVICE_ADDRESS
        )?.let { deviceAddress = it }

        (context as? MainActivity)?.intent?.getStringExtra(
            Constants.DEVICE_NAME
        )?.let { deviceName = it }

        // Called inside the effect, after the extras are read, so the flow updates that trigger
        // recomposition do not call it again.
        mainVm.processDeviceInformationService()
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text("App Release")
                },
                modifier = Modifier.clickable {
                    // Pops back to the previous destination on the NavController's back stack.
                    navController.navigateUp()
                },
                navigationIcon = {
                    Icon(
                        getBackArrowIcon(),
                        contentDescription = "",
                    )
                },
                colors = TopAppBarDefaults.topAppBarColors().copy(
                    containerColor = Color.Transparent
                )
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .padding(horizontal = 10.dp)
        ) {
            Text(
                stringResource(R.string.device_details),
                style = MaterialTheme.typography.titleLarge,
            )
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.surfaceVariant
                )
            ) {
                aboutScreenCardContent1(
                    deviceName,
                    deviceAddress,
                    connectionState,
                    mainVm
                )
            }
            Spacer(Modifier.height(16.dp))
            Text(
                stringResource(R.string.device_information),
                style = MaterialTheme.typography.titleLarge,
            )

            // An empty list is treated as loading: the spinner shows until at least one
            // characteristic arrives, and then the card replaces it.
            if (disData.isEmpty()) {
                // fillMaxSize inside the Column takes the space left below the heading, so the
                // spinner is centred in that area.
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator()
                }
            } else {
                Card(
                    modifier = Modifier.padding(vertical = 5.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.surfaceVariant
                    )
                ) {
                    aboutScreenCardContent3(disData)
                }
            }
        }
    }
}

/**
 * Only the standalone top bar is previewed with empty content, because AboutScreen needs a
 * NavController and a Hilt view model; the annotation renders light and dark variants.
 */
@PreviewLightDark
@Composable
private fun AboutScreenPreview() {
    Scaffold(
        topBar = { MainScreenTopAppBar() },
        content = {
        }
    )
}

/**
 * The auto-mirrored icon flips to point the other way in right-to-left layouts.
 */
fun getBackArrowIcon(): ImageVector = Icons.AutoMirrored.Filled.KeyboardArrowLeft

@Composable
fun aboutScreenCardContent1(
    deviceName: String,
    deviceAddress: String,
    connectionState: Int,
    mainVm: MainViewModel
) {
    Column(modifier = Modifier.padding(12.dp)) {
        aboutScreenRow(stringResource(R.string.name), deviceName)
        aboutScreenRow("Address", deviceAddress)
        // The Int state from the view model becomes display text through the utils extension.
        aboutScreenRow("Connection", connectionState.toConnectionStateString())
    }
}

@Composable
fun aboutScreenCardContent3(disData: List<CharacteristicData>) {
    Column(modifier = Modifier.padding(12.dp)) {
        // Produces one row per entry in list order, so duplicate names give duplicate rows.
        disData.forEach { aboutScreenRow(it.name, it.value) }
    }
}

@Composable
private fun aboutScreenRow(label: String, value: String) {
    // SpaceBetween keeps the label at the start and the value at the end of the full-width row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(label, style = MaterialTheme.typography.bodyMedium)
        Text(value, style = MaterialTheme.typography.titleSmall)
    }
}

/**
 * Has the same title and back icon as the screen's bar, but no click handler or transparent
 * colours; only the preview uses it here.
 */
@Composable
fun MainScreenTopAppBar() {
    TopAppBar(
        title = { Text("App Release") },
        navigationIcon = { Icon(getBackArrowIcon(), contentDescription = "") }
    )
}
