/*
 * Defines the navigation destinations, each pairing a display title with a drawable resource id
 * for its icon.
 */
package com.zensanex.opensyde.activity

import androidx.annotation.DrawableRes
import com.zensanex.opensyde.R

/**
 * Declaration order fixes each entry's ordinal and the order in which values() returns them.
 */
enum class BottomNavItem(val title: String, @DrawableRes val icon: Int) {
    Settings("Settings", R.drawable.baseline_settings_24),
    Home("Home", R.drawable.baseline_home_24),
    Diagnostics("Diagnostics", R.drawable.joystick),
    CanBusMonitor("CAN Bus Monitor", R.drawable.baseline_monitor_heart_24),
    /**
     * Shares its icon with CanBusMonitor, so only the title tells these two apart.
     */
    J1939PMonitor("J1939 TP Monitor", R.drawable.baseline_monitor_heart_24),
    Build("OpenSYDE", R.drawable.download),
    /**
     * Uses the same drawable as Diagnostics.
     */
    Joystick("Joystick", R.drawable.joystick),
    Compass("Rotary Position Encoder", R.drawable.compass),
    About("About", R.drawable.baseline_info_outline_24),
    Disconnect("Disconnect", R.drawable.baseline_cancel_24)
}
