/*
 * Edits one message box in a full-screen dialog. A spinner picks off, transmit or receive mode,
 * and the matching panel is filled from a working copy of the box. Each field has the system
 * keyboard turned off. An on-screen hex keypad sends each key to handleInput, which writes into
 * the field that selectedField names and then copies the stored value back into the view. In
 * transmit mode the DLC sets how many two-digit data boxes createOtpBoxes builds, and typed bytes
 * are kept across rebuilds through the copy's data. OK passes the copy to onAction, while Cancel
 * or the back key call onDismiss.
 */
package com.zensanex.opensyde.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.zensanex.opensyde.R
import com.zensanex.opensyde.data.Field
import com.zensanex.opensyde.data.MessageBox
import com.zensanex.opensyde.data.MessageBoxType
import com.zensanex.opensyde.databinding.DialogMessageBoxBinding
import com.zensanex.opensyde.screens.can_monitor.KeyType
import com.zensanex.opensyde.utils.hide
import com.zensanex.opensyde.utils.show
import com.zensanex.opensyde.view.NoKeyboardEditText

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Reads messageBox only for the title, the first spinner position and the working copy; all edits
 * go to localMessageBox.
 */
class MessageBoxDialogFragment(
    private val messageBox: MessageBox,
    private val onAction: (messageBox: MessageBox) -> Unit,
    private val onDismiss: () -> Unit
) : DialogFragment() {

    /**
     * Assigned in onCreateDialog, and every other method reads it, so none of them may run before
     * the dialog is created.
     */
    private lateinit var binding: DialogMessageBoxBinding
    /**
     * Working copy made at construction. id, mode, extended, dlc, cycleTime and data are changed
     * in place on its value, and that value is what onAction receives.
     */
    private val localMessageBox = MutableStateFlow(messageBox.copy())

    /**
     * Box count from the last DLC text change: null or below 1 gives 0, and anything above 8 gives
     * 8.
     */
    private var otpLength: Int = 8 // default value

    /**
     * The data boxes now in otpContainer, in byte order. createOtpBoxes clears and refills it, and
     * typedData and the DATA key path read it.
     */
    private val otpList = mutableListOf<EditText>()

    /**
     * The field the hex keypad writes to. Mode setup and clicks on the fields set it, and it stays
     * INACTIVE until a mode panel is shown.
     */
    private var selectedField: MutableStateFlow<Field> = MutableStateFlow(Field.INACTIVE)

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        val inflater = requireActivity().layoutInflater
        binding = DialogMessageBoxBinding.inflate(inflater)

        binding.spinner.adapter = ArrayAdapter<Any?>(
            requireContext(),
            R.layout.simple_spinner_item,
            R.id.txtMode,
            resources.getStringArray(R.array.modes)
        ).apply { this.setDropDownViewResource(R.layout.simple_spinner_item) }


        binding.tvTitle.text = getString(R.string.message_box, messageBox.mb)
        // Each position chosen here must be the item whose text the listener below maps back to
        // the same mode: RECEIVE uses 2, TRANSMIT 1 and anything else 0.
        binding.spinner.setSelection(
            when (messageBox.mode) {
                MessageBoxType.RECEIVE -> 2
                MessageBoxType.TRANSMIT -> 1
                else -> 0
            }
        )

        binding.spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                val selectedItem = adapterView?.getItemAtPosition(position).toString()
                // The mode comes from the shown text, not the position, so any item other than
                // exactly "Transmit" or "Receive" turns the box off.
                localMessageBox.value.mode = when (selectedItem) {
                    "Transmit" -> MessageBoxType.TRANSMIT
                    "Receive" -> MessageBoxType.RECEIVE
                    else -> MessageBoxType.OFF
                }

                // Each handler shows its own panel and hides the other, so switching modes leaves
                // just one panel visible.
                when (localMessageBox.value.mode) {
                    MessageBoxType.TRANSMIT -> {
                        binding.txtMessage.show()
                        handleTransmitBox()
                    }

                    MessageBoxType.RECEIVE -> {
                        binding.txtMessage.show()
                        handleReceiveBox()
                    }

                    else -> {
                        // Off mode hides the keypad and both panels, but the stored id, dlc and
                        // data stay in the copy and are still sent on OK.
                        binding.keyboardView.root.hide()
                        binding.txtMessage.hide()
                        binding.layoutCycleTime.hide()
                        binding.layoutReceiveBox.root.hide()
                        binding.layoutTransmitBox.root.hide()
                    }
                }
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {
            }

        }


        // Define a click listener for the positive button

        binding.btnOkay.setOnClickListener {

            // Each box adds its own text padded to two digits, so boxes "1A", "" and "3" give
            // "1A0003".
            localMessageBox.value.data = typedData()

            Log.d("MessageBoxDialogFragment", "onCreateDialog: $localMessageBox")
            // The callback gets the live working copy, with data refreshed from the boxes just
            // above.
            onAction(localMessageBox.value)
            dismiss()
        }

        // Cancel does not send the working copy. dismiss() does not go through onCancel, so
        // onDismiss runs once here.
        binding.btnCancel.setOnClickListener {
            onDismiss()
            dismiss()
        }

        builder.setView(binding.root)

        // The keypad listeners are attached once per dialog. They read selectedField at click
        // time, so they follow later changes of field.
        handleKeyboardInput()


        return builder.create()
    }

    /**
     * Runs after the dialog exists, so the window can be stretched to fill the screen and given
     * the app background.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        )
        dialog?.window?.setBackgroundDrawableResource(R.color.background)
        // A touch outside does not close the dialog, so closing goes through OK, Cancel or the
        // back key and their callbacks.
        dialog?.setCanceledOnTouchOutside(false)
    }

    /**
     * Reached through the back key, since touch outside is turned off in onStart. It gives the
     * same onDismiss call as the Cancel button.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onDismiss()
    }

    /**
     * Fills the transmit panel from the working copy, points the keypad at the ID, and attaches
     * the listeners for its checkbox and DLC. It runs each time Transmit is selected.
     */
    private fun handleTransmitBox() {
        binding.layoutReceiveBox.root.hide()
        binding.layoutTransmitBox.root.show()
        binding.layoutCycleTime.show()

        // A stored id longer than the current limit is cut only for display.
        // localMessageBox.value.id keeps its full text until a key edits it.
        binding.layoutTransmitBox.etID.setText(
            localMessageBox.value.id.take(
                if (localMessageBox.value.extended) 8 else 4
            )
        )
        binding.layoutTransmitBox.etID.setSelection(binding.layoutTransmitBox.etID.text.toString().length)

        binding.layoutTransmitBox.etDLC.setText(localMessageBox.value.dlc.toString())
        binding.layoutTransmitBox.etDLC.setSelection(binding.layoutTransmitBox.etDLC.text.toString().length)

        binding.etCycleTime.setText(localMessageBox.value.cycleTime)
        binding.etCycleTime.setSelection(binding.etCycleTime.text.toString().length)

        // The change listener is detached first, so this does not rewrite extended.
        binding.layoutTransmitBox.cbExtended.setOnCheckedChangeListener(null)
        binding.layoutTransmitBox.cbExtended.isChecked = localMessageBox.value.extended

        // Builds one box per stored DLC, filled from the stored data.
        createOtpBoxes(localMessageBox.value.dlc)


        selectedField.value = Field.ID
        binding.layoutTransmitBox.etID.requestFocus()

        binding.keyboardView.root.show()

        // An empty or zero DLC hides the data area, which createOtpBoxes(0) also does.
        if (binding.layoutTransmitBox.etDLC.text.toString().trim().ifEmpty { "0" }
                .toInt() == 0) binding.layoutTransmitBox.dataContainer.hide()

        binding.layoutTransmitBox.etID.setOnClickListener {
            selectedField.value = Field.ID
            binding.keyboardView.root.show()
        }

        binding.layoutTransmitBox.etDLC.setOnClickListener {
            selectedField.value = Field.DLC
            binding.keyboardView.root.show()
        }

        binding.etCycleTime.setOnClickListener {
            selectedField.value = Field.CYCLE_TIME
            binding.keyboardView.root.show()
        }

        // With soft input off on focus, only the hex keypad in the dialog edits these fields.
        binding.layoutTransmitBox.etID.showSoftInputOnFocus = false
        binding.layoutTransmitBox.etDLC.showSoftInputOnFocus = false
        binding.etCycleTime.showSoftInputOnFocus = false


        // The ID limit follows the checkbox just set from the copy: 4 characters when it is clear,
        // 8 when it is checked.
        binding.layoutTransmitBox.etID.filters =
            arrayOf<InputFilter>(InputFilter.LengthFilter(if (!binding.layoutTransmitBox.cbExtended.isChecked) 4 else 8))
        // extended becomes true only when the box is checked by a press, since isPressed is false
        // for changes made from code. The filter and the cut text follow the same test, so
        // unchecking cuts "12345678" to "1234" in the view.
        binding.layoutTransmitBox.cbExtended.setOnCheckedChangeListener { _, isChecked ->

            localMessageBox.value.extended = isChecked && binding.layoutTransmitBox.cbExtended.isPressed

            binding.layoutTransmitBox.etID.filters =
                arrayOf<InputFilter>(InputFilter.LengthFilter(if (isChecked && binding.layoutTransmitBox.cbExtended.isPressed) 8 else 4))

            binding.layoutTransmitBox.etID.setText(
                binding.layoutTransmitBox.etID.text.toString()
                    .take(if (isChecked && binding.layoutTransmitBox.cbExtended.isPressed) 8 else 4)
            )

            binding.layoutTransmitBox.etID.setSelection(
                binding.layoutTransmitBox.etID.text?.toString()?.length ?: 0
            )
        }

        binding.layoutTransmitBox.etDLC.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // Each DLC text change rebuilds the boxes: "5" gives 5 boxes, and "" or "0" gives none
            // and hides the data area. createOtpBoxes saves the typed bytes first.
            override fun afterTextChanged(text: Editable?) {
                val value = text?.toString()?.toIntOrNull()
                otpLength = if (value != null && value >= 1) value.coerceAtMost(8) else 0

                createOtpBoxes(otpLength)
            }

        })
    }

    /**
     * Receive mode needs only the ID and the extended flag. The cycle time and the transmit panel
     * are hidden, and the ID gets the full stored id with no cut here.
     */
    private fun handleReceiveBox() {
        binding.layoutCycleTime.hide()
        binding.layoutReceiveBox.root.show()
        binding.layoutTransmitBox.root.hide()

        binding.layoutReceiveBox.etID.requestFocus()
        selectedField.value = Field.ID
        binding.keyboardView.root.show()

        binding.layoutReceiveBox.etID.setText(localMessageBox.value.id)
        binding.layoutReceiveBox.etID.setSelection(binding.layoutReceiveBox.etID.text.toString().length)
        binding.layoutReceiveBox.cbExtended.setOnCheckedChangeListener(null)
        binding.layoutReceiveBox.cbExtended.isChecked = localMessageBox.value.extended

        binding.layoutReceiveBox.etID.showSoftInputOnFocus = false

        // selectedField was set to ID on entry, so a click only needs to bring the keypad back
        // after Done hid it.
        binding.layoutReceiveBox.etID.setOnClickListener {
            binding.keyboardView.root.show()
        }

        // Same press-only rule as the transmit checkbox: extended and the 4 or 8 character limit
        // change only when the user taps the box.
        binding.layoutReceiveBox.cbExtended.setOnCheckedChangeListener { _, isChecked ->

            localMessageBox.value.extended = isChecked && binding.layoutReceiveBox.cbExtended.isPressed

            binding.layoutReceiveBox.etID.filters =
                arrayOf<InputFilter>(InputFilter.LengthFilter(if (isChecked && binding.layoutReceiveBox.cbExtended.isPressed) 8 else 4))

            binding.layoutReceiveBox.etID.setText(
                binding.layoutReceiveBox.etID.text.toString()
                    .take(if (isChecked && binding.layoutReceiveBox.cbExtended.isPressed) 8 else 4)
            )

            binding.layoutReceiveBox.etID.setSelection(
                binding.layoutReceiveBox.etID.text?.toString()?.length ?: 0
            )


        }
    }

    // This is the OTP create method, which creates the required edit texts and then appends them to linear layout
    private fun createOtpBoxes(length: Int) {

        // Boxes are rebuilt from scratch each time, and their contents come from the stored data,
        // into which the bytes typed in the old boxes are saved first.
        if (otpList.isNotEmpty()) localMessageBox.value.data = typedData()
        if (length == 0) binding.layoutTransmitBox.dataContainer.hide()
        else binding.layoutTransmitBox.dataContainer.show()

        // Clear existing edit texts if any
        binding.layoutTransmitBox.otpContainer.removeAllViews()

        // Clear existing list
        otpList.clear()

        // Spaces are dropped and the rest is split into pairs, so stored data "1A 00 03" becomes
        // ["1A", "00", "03"].
        val bytes = localMessageBox.value.data.replace(" ", "").trim().chunked(2)

        // This is the for loop, which will run and create the required edit texts
        for (i in 0 until length) {
            val editText = layoutInflater.inflate(R.layout.data_edit_text, null) as NoKeyboardEditText

            editText.showSoftInputOnFocus = false

            // Boxes past the stored bytes start as "00". With that data and DLC 4, the boxes read
            // "1A", "00", "03", "00".
            val chunk = bytes.getOrNull(i)?.replace(" ", "")?.trim() ?: "00"
            editText.setText(chunk)

            otpList.add(editText)

            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )

            // Set margin for the edit text
            layoutParams.setMargins(dpToPx(2), 0, dpToPx(2), 0)

            editText.layoutParams = layoutParams

            // Add the edit text to the linear layout
            binding.layoutTransmitBox.otpContainer.addView(editText)
            // Rewritten after each box is added, so after the loop data holds exactly the bytes of
            // the new boxes. Shrinking DLC from 4 to 2 leaves "1A00", and the dropped bytes do not
            // come back when DLC grows again.
            localMessageBox.value.data = otpList.joinToString(separator = "") {
                it.text.toString()
            }

            editText.setOnClickListener {
                selectedField.value = Field.DATA
                binding.keyboardView.root.show()
            }

        }


    }

    // The data bytes in the boxes, each padded to two digits
    private fun typedData() = otpList.joinToString(separator = "") { it.text.toString().padStart(2, '0') }

    /**
     * Truncates rather than rounds: 2 dp at density 2.75 gives 5.5, which becomes 5 px.
     */
    private fun dpToPx(dp: Int): Int {
        val density = resources.displayMetrics.density
        return (dp * density).toInt()
    }

    // this method is called when done is selected from keypad
    private fun handleDoneInput() {
        // Only hides the keypad. Each key already stored its value, so nothing is saved here.
        binding.keyboardView.root.hide()
    }

    // handle onClick event of keys
    private fun handleKeyboardInput() {
        // Hex keys send their digit as KeyPress, Delete clears the whole field, Backspace removes
        // one character, and Enter and Done both only hide the keypad.
        binding.keyboardView.apply {
            btnHex0.setOnClickListener {
                handleInput(requireContext(), selectedField.value, "0", KeyType.KeyPress)
            }

            btnHex1.setOnClickListener {
                handleInput(requireContext(), selectedField.value, "1", KeyType.KeyPress)
            }

            btnHex2.setOnClickListener {
                handleInput(requireContext(), selectedField.value, "2", KeyType.KeyPress)
            }

            btnHex3.setOnClickListener {
                handleInput(requireContext(), selectedField.value, "3", KeyType.KeyPress)
            }

            btnHex4.setOnClickListener {
                handleInput(requireContext(), selectedField.value, "4", KeyType.KeyPress)
            }

            btnHex5.setOnClickListener {
                handleInput(requireContext(), selectedField.value, "5", KeyType.KeyPress)
            }

            btnHex6.setOnClickListener {
                handleInput(requireContext(), selectedField.value, "6", KeyType.KeyPress)
            }

            btnHex7.setOnClickListener {
                handleInput(requireContext(), selectedField.value, "7", KeyType.KeyPress)
            }

            btnHex8.setOnClickListener {
                handleInput(requireContext(), selectedField.value, "8", KeyType.KeyPress)
            }

            btnHex9.setOnClickListener {
                handleInput(requireContext(), selectedField.value, "9", KeyType.KeyPress)
            }

            btnHexA.setOnClickListener {
                handleInput(requireContext(), selectedField.value, "A", KeyType.KeyPress)
            }

            btnHexB.setOnClickListener {
                handleInput(requireContext(), selectedField.value, "B", KeyType.KeyPress)
            }

            btnEnter.setOnClickListener {
                handleDoneInput()
            }

            btnHexC.setOnClickListener {
                handleInput(requireContext(), selectedField.value, "C", KeyType.KeyPress)
            }

            btnHexD.setOnClickListener {
                handleInput(requireContext(), selectedField.value, "D", KeyType.KeyPress)
            }

            btnHexE.setOnClickListener {
                handleInput(requireContext(), selectedField.value, "E", KeyType.KeyPress)
            }

            btnHexF.setOnClickListener {
                handleInput(requireContext(), selectedField.value, "F", KeyType.KeyPress)
            }

            btnHexDelete.setOnClickListener {
                handleInput(requireContext(), selectedField.value, "", KeyType.Delete)
            }

            btnHexBackspace.setOnClickListener {
                handleInput(requireContext(), selectedField.value, "", KeyType.Backspace)
            }

            btnHexDone.setOnClickListener {
                handleDoneInput()
            }


        }
    }

    /**
     * Returns the edited text and the new cursor position, where a null cursor means the end of
     * the text. KeyPress inserts at the cursor: "12AB" with cursor 2 and "C" gives "12CAB" and
     * cursor 3.
     */
    private fun handleKeyType(
        value: String,
        input: String,
        keyType: KeyType,
        cursorPosition: Int? = null
    ): Pair<String, Int> {
        return when (keyType) {
            KeyType.KeyPress -> {
                val substr1 = value.substring(0, cursorPosition ?: value.length)
                val substr2 = value.substring(cursorPosition ?: value.length)
                Pair(substr1 + input + substr2, (cursorPosition ?: value.length) + 1)
            }

            KeyType.Backspace -> {
                // Remove the character before the cursor, or the last one when there is no usable cursor
                cursorPosition?.takeIf { it > 0 }?.let {
                    // "ABC" with cursor 2 gives "AC" and cursor 1. Cursor 0 takes the fallback
                    // below, which drops the last character and returns cursor 0.
                    val index = it - 1
                    Pair(value.removeRange(index, it), index)
                } ?: Pair(value.dropLast(1), cursorPosition ?: (value.length - 1))
            }

            // The ID, data and cycle time paths handle Delete before they get here, so only the
            // DLC path uses this branch, and the empty text becomes DLC 0.
            KeyType.Delete -> Pair("", cursorPosition ?: value.length)

            // No keypad listener in this dialog sends Done.
            KeyType.Done -> Pair(value, cursorPosition ?: value.length)
        }
    }

    /**
     * The opt-in covers String.hexToInt, used for the cycle time check.
     */
    @OptIn(ExperimentalStdlibApi::class)
    @SuppressLint("SetTextI18n")
    private fun handleInput(context: Context? = null, field: Field, input: String, keyType: KeyType) {
        when (field) {
            Field.ID -> {

                // Delete clears the stored id and the ID field of the current mode, and returns
                // before the cursor logic below.
                if (keyType == KeyType.Delete) {
                    localMessageBox.value.id = ""
                    if (localMessageBox.value.mode == MessageBoxType.RECEIVE) binding.layoutReceiveBox.etID.setText(
                        ""
                    )
                    else binding.layoutTransmitBox.etID.setText("")
                    return
                }

                // The cursor comes from the ID field of the current mode, so inserts and
                // backspaces happen where the user placed it.
                val (value, cursorPosition) = handleKeyType(
                    localMessageBox.value.id,
                    input,
                    keyType,
                    if (localMessageBox.value.mode == MessageBoxType.RECEIVE) binding.layoutReceiveBox.etID.selectionStart else binding.layoutTransmitBox.etID.selectionStart
                )

                // The limit follows the stored extended flag. With 4 characters, "12CAB" keeps
                // "12CA", so a key typed mid-field pushes the last character off.
                localMessageBox.value.id =
                    value.take(if (!localMessageBox.value.extended) 4 else 8)

                // Returns when a key was added to a full field. "12AB" with cursor 4 and "5" gives
                // cursor 5 over a 4-character id, so the view is left as it was and the stored id
                // stays "12AB".
                if (cursorPosition > localMessageBox.value.id.length) return

                if (localMessageBox.value.mode == MessageBoxType.RECEIVE) {
                    binding.layoutReceiveBox.etID.setText(localMessageBox.value.id)
                    binding.layoutReceiveBox.etID.setSelection(cursorPosition)
                } else {

                    binding.layoutTransmitBox.etID.setText(localMessageBox.value.id)
                    binding.layoutTransmitBox.etID.setSelection(cursorPosition)
                }
            }

            Field.DLC -> {

                // Keys are read as hex, so "9" to "F" fail the 0 to 8 test and show the toast.
                // Backspace and Delete send "", which counts as 0 and passes.
                if (!listOf(0, 1, 2, 3, 4, 5, 6, 7, 8).contains(input.ifEmpty { "0" }
                        .toInt(radix = 16))) {
                    context?.let {
                        Toast.makeText(
                            context,
                            "Only decimal number (1-8) is allowed",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    return
                }

                // The cursor is always at the end, so a key is appended, and the DLC keeps one
                // digit. DLC 0 plus "5" gives "05", which parses as 5; "3" on 5 leaves 5.
                // Backspace on 5 leaves "", which becomes 0.
                val (newValue, _) = handleKeyType(
                    localMessageBox.value.dlc.toString().ifEmpty { "0" },
                    input,
                    keyType,
                    localMessageBox.value.dlc.toString().length
                )


                localMessageBox.value.dlc =
                    newValue.trimStart('0').take(1).ifEmpty { "0" }.toInt()

                // Setting the DLC text fires its TextWatcher, which rebuilds the data boxes for
                // the new count.
                binding.layoutTransmitBox.etDLC.setText(
                    localMessageBox.value.dlc.toString().take(1)
                )

            }

            Field.DATA -> {
                // Delete empties the stored data, so the cleared boxes are not refilled from it on
                // the next rebuild.
                if (keyType == KeyType.Delete) localMessageBox.value.data = ""

                // Moves focus to the first box that is not yet full, so once a box has two digits
                // the next key goes into the following box. With boxes "1A" and "", a "5" lands in
                // the second box.
                otpList.find { it.text.toString().length < 2 }?.let {
                    it.requestFocus()
                    it.setSelection(it.text.toString().length)
                }

                if (keyType == KeyType.Delete) {
                    otpList.forEach { it.setText("") }
                    return
                }

                // The box with focus, or one being pressed, takes the key, and its cursor decides
                // where the digit goes.
                otpList.find { it.hasFocus() || it.isPressed }?.let {
                    it.requestFocus()
                    it.filters = arrayOf(InputFilter.LengthFilter(2))
                    val (value, cursorPosition) = handleKeyType(
                        it.text.toString().trim(),
                        input,
                        keyType,
                        it.selectionStart
                    )

                    Log.d("MessageBoxDialogFragment", "handleInput: $value")

                    // A third digit is refused: "1A" with the cursor at the end gives cursor 3, so
                    // the box keeps "1A".
                    if (cursorPosition > 2) return
                    it.setText(value)
                    it.setSelection(cursorPosition)

                }
            }

            Field.CYCLE_TIME -> {

                // hexToInt turns "A" to "F" into 10 to 15, which fail the decimal test. The ""
                // sent by Backspace and Delete skips the check.
                if (input.length > 0 && !listOf(0, 1, 2, 3, 4, 5, 6, 7, 8, 9).contains(input.hexToInt())) {
                    context?.let {
                        Toast.makeText(
                            context,
                            "Only decimal number is allowed",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    return
                }

                if (keyType == KeyType.Delete) {
                    localMessageBox.value.cycleTime = ""
                    binding.etCycleTime.setText("")
                    return
                }

                // Uses the end of the selection as the cursor, while the ID and data paths use its
                // start.
                val (value, cursorPosition) = handleKeyType(
                    localMessageBox.value.cycleTime,
                    input,
                    keyType,
                    binding.etCycleTime.selectionEnd
                )

                localMessageBox.value.cycleTime = value

                binding.etCycleTime.setText(localMessageBox.value.cycleTime)
                binding.etCycleTime.setSelection(cursorPosition)


            }

            // Keys pressed while no field has been chosen are ignored.
            Field.INACTIVE -> {}
        }
    }


}
