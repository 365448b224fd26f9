/*
 * An edit field that can take focus and clicks but reports to the input method that it accepts no
 * typed text, and hides the soft keyboard whenever a touch ends. The input-method fields are
 * overridden when the input connection is created. On each ACTION_UP, the touch handler clicks,
 * focuses and hides the keyboard before normal touch handling runs.
 */
package com.zensanex.opensyde.view

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.activity.ComponentActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

class NoKeyboardEditText(context: Context, attrs: AttributeSet) : AppCompatEditText(context, attrs) {

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        // The superclass fills outAttrs first, so the two assignments below overwrite its values,
        // while the connection it built is returned unchanged.
        val connection = super.onCreateInputConnection(outAttrs)
        // Prevent the keyboard from showing up
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI
        outAttrs.inputType = InputType.TYPE_NULL // This disables input
        return connection
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_UP) {
            performClick()
            requestFocus()  // Make sure the field gets focus if needed
            hideKeyboard()
        }
        // Every event, including ACTION_UP, still reaches the base handling, so cursor placement
        // and selection keep working.
        return super.onTouchEvent(event)
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }

    // Hide the soft keyboard of the hosting activity's window
    private fun hideKeyboard() {
        (context as? ComponentActivity)?.window?.let {
            // This runs only when the context is itself a ComponentActivity; any other context
            // skips hiding silently.
            WindowCompat.getInsetsController(it, this)
                .hide(WindowInsetsCompat.Type.ime())
        }
    }
}
