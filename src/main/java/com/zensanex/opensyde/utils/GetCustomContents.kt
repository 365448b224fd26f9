package com.zensanex.opensyde.utils

import androidx.activity.result.contract.ActivityResultContracts

/**
 * Opens the system file picker for the given MIME type and returns the picked file's Uri.
 */
class GetCustomContents : ActivityResultContracts.GetContent()
