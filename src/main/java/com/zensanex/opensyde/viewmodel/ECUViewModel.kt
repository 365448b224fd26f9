package com.zensanex.opensyde.viewmodel

private const val TAG = "ECUViewModel"

/**
 * Format remaining time in seconds to a human-readable format
 * @param remainingMillis Remaining time in seconds
 * @return Formatted string, e.g., "1 min 50s left"
 */
fun formatRemainingTime(remainingMillis: Float): String {
    // Zero or negative input returns empty text.
    if (remainingMillis <= 0) return ""
    // Example: 110.7 gives 1 minute and 50 seconds, "1 min 50s left"; fractions truncate.
    val minutes = (remainingMillis / 60).toInt()
    val seconds = (remainingMillis % 60).toInt()
    return when {
        minutes == 0 -> "${seconds}s left"
        else -> "$minutes min ${seconds}s left"
    }
}
