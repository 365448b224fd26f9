/*
 * Shows the flash blocks read from one device as a list of expandable cards, driven by
 * FlashBlockViewModel. The screen collects the latest single block from the view model's
 * blockProperties flow and merges it into a local list keyed by blockId. A lifecycle observer
 * clears that list on start and asks the view model to read again on resume. While isReading is
 * true a progress card overlays the list; when flashError asks for a dialog, the list is hidden
 * and a retry card is shown instead. BlockItem draws one card, whose properties appear only when
 * its id matches the single expanded id held by the screen.
 */
package com.zensanex.opensyde.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavController
import com.zensanex.opensyde.R
import com.zensanex.opensyde.viewmodel.FlashBlockViewModel
import com.zensanex.opensyde.viewmodel.FlashError

private const val TAG = "FlashBlockScreen"

/**
 * Composable screen to display all the available flash blocks on a particular flash device
 *
 * @param flash [Flash] device
 * @param navController [NavController] to perform navigation events
 * @param modifier [Modifier] to style geometry of the element
 */
@Composable
fun FlashBlockScreen(
    flash: Flash,
    navController: NavController,
    modifier: Modifier = Modifier,
) {
    // Obtained through Hilt rather than constructed here, so the same view model instance survives
    // recompositions of this screen.
    val viewModel: FlashBlockViewModel = hiltViewModel()
    // Holds only the most recently emitted block, not the whole list; a null value is ignored by
    // the effect below.
    val blockState = viewModel.blockProperties.collectAsState()
    // Read through .value both here and by the Retry button, which writes to it directly.
    val reading = viewModel.isReading
    val flashErrorState = viewModel.flashError.collectAsState()
    // Remembered so the accumulated blocks survive recomposition; a state list makes every add or
    // remove recompose the LazyColumn.
    val blocks = remember { mutableStateListOf<FlashBlock>() }
    // At most one card is open at a time, and null means every card is collapsed.
    val expandedBlockId = remember { mutableStateOf<String?>(null) }

    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle so that a new owner gets a fresh observer, and onDispose removes the
    // old one.
    DisposableEffect(lifecycleOwner.lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_START) {
                // ON_START always arrives before ON_RESUME, so stale blocks are dropped before the
                // new read begins and the list refills from scratch after returning from the
                // background.
                blocks.clear()
            }
            if (event == Lifecycle.Event.ON_RESUME) {
                // Runs on every resume, not only on first entry, so each return to the screen
                // triggers a full reread.
                viewModel.startReadingBlocks()
            }
        }

        // Adding an observer replays events up to the current state, so a screen that is already
        // resumed still receives ON_START and then ON_RESUME and starts the first read.
        lifecycleOwner.lifecycle.addObserver(observer)

        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Observe changes in blockState and update the blocks list
    LaunchedEffect(blockState.value) {
        blockState.value?.let { block ->
            // Remove any existing block with the same ID and add the new block
            blocks.removeAll { it.blockId == block.blockId }
            // The updated block is appended rather than replaced in place, so an update moves it
            // to the end. For example, blocks 1, 2, 3 followed by a new emission for block 1 give
            // the order 2, 3, 1.
            blocks.add(block)
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = "Flash Blocks for Node ${flash.nodeId}",
                        style = MaterialTheme.typography.titleLarge,
                    )
                },
                modifier = Modifier
                    .clickable {
                        // The click handler is on the whole app bar, so tapping anywhere on it
                        // navigates up; the chevron icon has no handler of its own.
                        navController.navigateUp()
                    },
                navigationIcon = {
                    Icon(
                        painter = painterResource(id = R.drawable.baseline_chevron_left_24),
                        contentDescription = null,
                    )
                },
                colors = TopAppBarDefaults.topAppBarColors().copy(
                    containerColor = Color.Transparent
                )
            )
        }
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
        ) {
            // The list is removed from composition while the error dialog shows, but the blocks
            // remain in memory and reappear once showDialog turns false.
            if(!flashErrorState.value.showDialog) {
                LazyColumn(
                    modifier = Modifier
                        .padding(10.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Items are addressed by index with no key, so a block that moves to the end
                    // after an update is treated as a different item position.
                    items(
                        blocks.size,
                        contentType = { null }
                    ) { index ->
                        val blockItem = blocks[index]
                        // Expansion is matched by blockId rather than by index, so an open card
                        // stays open when updates reorder the list.
                        val expanded = expandedBlockId.value == blockItem.blockId

                        BlockItem(
                            block = blockItem,
                            expanded = expanded,
                            onExpand = { blockId ->
                                expandedBlockId.value = if (expandedBlockId.value == blockId) {
                                    // Toggles the expanded card. With "2" open, tapping "2"
                                    // collapses it to null, and tapping "3" instead switches the
                                    // open card to "3".
                                    null
                                } else {
                                    blockId
                                }
                            }
                        )
                    }
                }
            }
            // Drawn after the list inside the Box, so the progress card sits on top of the list,
            // centred.
            AnimatedVisibility(
                visible = reading.value,
                modifier = Modifier
                    .align(Alignment.Center),
            ) {
                FlashBlockFetchingProgress(onClick = {})
            }
            AnimatedVisibility(
                visible = flashErrorState.value.showDialog,
                modifier = Modifier
                    .align(Alignment.Center),
            ) {
                Card(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(20.dp)
                ) {
                    Column(
                        modifier = Modifier
                            .padding(20.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = flashErrorState.value.message,
                            textAlign = TextAlign.Center,
                        )
                        // Sets reading first so the overlay appears at once, then swaps in a new
                        // default FlashError before calling startReadingBlocks, so a failure
                        // during the new read can post a fresh error.
                        Button(
                            onClick = {
                                viewModel.isReading.value = true
                                viewModel.flashError.value = FlashError()
                                viewModel.startReadingBlocks()
                            }
                        ) {
                            Text(text = "Retry")
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one block card; its expanded state and toggle are hoisted to the caller, and onExpand
 * receives this block's id.
 */
@Composable
fun BlockItem(
    block: FlashBlock,
    expanded: Boolean,
    onExpand: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Fills with the primary colour at 10% alpha and outlines in full primary, using the same 10dp
    // radius as the card shape so the tint follows the card's corners.
    val commonModifier = Modifier
        .background(
            color = MaterialTheme.colorScheme.primary.copy(alpha = 0.1f),
            shape = RoundedCornerShape(10.dp),
        )
        .border(
            width = 1.dp,
            color = MaterialTheme.colorScheme.primary,
            shape = RoundedCornerShape(10.dp),
        )
    val shape = RoundedCornerShape(10.dp)

    // The whole card is clickable, and animateContentSize uses a low-bouncy, low-stiffness spring
    // to animate the height change when the property rows appear or disappear.
    ElevatedCard(
        modifier = modifier
            .clickable { onExpand(block.blockId) }
            .animateContentSize(
                animationSpec = spring(
                    dampingRatio = Spring.DampingRatioLowBouncy,
                    stiffness = Spring.StiffnessLow
                )
            ),
        shape = shape
    ) {
        Column(
            modifier = commonModifier
                .padding(15.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Falls back to "Name" when the block has no "App Name" property
                val appName = block.properties.firstOrNull { it.name == "App Name" }?.value ?: "Name"
                // Combines the id and the app name. For example, block "3" with App Name "Boot"
                // shows "3. Boot", and without that property it shows "3. Name"; long names are
                // cut after two lines.
                Text(
                    text = "${block.blockId}. $appName",
                    style = MaterialTheme.typography.titleMedium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
                // Reuses the left-pointing chevron from the app bar; a 270° rotation points it
                // down while collapsed, and 90° points it up while expanded.
                Icon(
                    painter = painterResource(id = R.drawable.baseline_chevron_left_24),
                    contentDescription = null,
                    modifier = Modifier
                        .rotate(if (expanded) 90f else 270f) // Rotate icon based on expanded state
                )
            }

            // Property rows are composed only while the card is expanded, so collapsed cards build
            // just the header row.
            if (expanded) {
                Column(
                    modifier = Modifier.padding(top = 5.dp)
                ) {
                    // Each property becomes one row in list order, with its name on the left and
                    // its value on the right.
                    block.properties.forEach { data ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 5.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = data.name,
                                style = MaterialTheme.typography.bodySmall,
                            )
                            Text(
                                text = data.value,
                                style = MaterialTheme.typography.titleSmall,
                            )
                        }
                    }
                }
            }
        }
    }
}

@Preview
@Composable
private fun FlashBlockScreenPreview() {
    // Renders one expanded card built from only a block id, with a no-op toggle.
    BlockItem(
        block = FlashBlock(
            "1"
        ),
        true,
        onExpand = {}
    )
}

/**
 * The overlay shown while the blocks are read.
 */
@Composable
fun FlashBlockFetchingProgress(onClick: () -> Unit) {
    // The whole card forwards clicks to the caller's handler.
    Card(modifier = Modifier.clickable(onClick = onClick)) {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // No progress value is given, so the spinner is indeterminate.
            CircularProgressIndicator()
            Text(text = "Reading flash blocks…")
        }
    }
}
