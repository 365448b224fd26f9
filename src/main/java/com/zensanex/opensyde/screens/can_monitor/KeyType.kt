/*
 * Four kinds of key event: Backspace, Delete, Done and KeyPress.
 */
package com.zensanex.opensyde.screens.can_monitor

enum class KeyType {
    Backspace,
    Delete,
    Done,
    KeyPress
}
