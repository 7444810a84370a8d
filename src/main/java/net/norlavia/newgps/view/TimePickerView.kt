/*
 * Shows a dialog where the user picks a start and an end time on four number pickers, with hours
 * 0–23 and minutes 0–59. Each picker's change listener copies its new value into the matching
 * field. show() loads the fields into the pickers, puts this view in an AlertDialog and, on
 * confirm, passes the four fields to the listener. Cancel closes the dialog without a callback.
 */
package net.norlavia.newgps.view

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import kotlinx.android.synthetic.main.view_picker_time.view.*
import net.norlavia.newgps.R

/**
 * There is no (Context, AttributeSet) constructor, so this view is built in code, not from XML.
 */
@SuppressLint("ViewConstructor")
class TimePickerView : LinearLayout {

    /**
     * These hold the last chosen values and are what confirm reports.
     */
    internal var startH: Int = 0
    internal var startM: Int = 0
    internal var endH: Int = 0
    internal var endM: Int = 0

    constructor(context: Context) : super(context) {
        View.inflate(getContext(), R.layout.view_picker_time, this)
        np_start_h.maxValue = 23
        np_start_h.minValue = 0
        np_end_h.maxValue = 23
        np_end_h.minValue = 0
        np_start_m.maxValue = 59
        np_start_m.minValue = 0
        np_end_m.maxValue = 59
        np_end_m.minValue = 0
        np_start_h.setOnValueChangedListener { _, _, newVal -> startH = newVal }
        np_start_m.setOnValueChangedListener { _, _, newVal -> startM = newVal }
        np_end_h.setOnValueChangedListener { _, _, newVal -> endH = newVal }
        np_end_m.setOnValueChangedListener { _, _, newVal -> endM = newVal }
    }

    constructor(context: Context, startH: Int, startM: Int, endH: Int, endM: Int) : super(context) {
        View.inflate(getContext(), R.layout.view_picker_time, this)
        np_start_h.maxValue = 23
        np_start_h.minValue = 0
        np_end_h.maxValue = 23
        np_end_h.minValue = 0
        np_start_m.maxValue = 59
        np_start_m.minValue = 0
        np_end_m.maxValue = 59
        np_end_m.minValue = 0
        np_start_h.setOnValueChangedListener { _, _, newVal -> this.startH = newVal }
        np_start_m.setOnValueChangedListener { _, _, newVal -> this.startM = newVal }
        np_end_h.setOnValueChangedListener { _, _, newVal -> this.endH = newVal }
        np_end_m.setOnValueChangedListener { _, _, newVal -> this.endM = newVal }
        // The initial times reach the pickers only when show() runs.
        this.startH = startH
        this.startM = startM
        this.endH = endH
        this.endM = endM
    }


    fun show(onTimePickerListener: OnTimePickerListener?) {
        // The pickers open on the stored times. If the user confirms without touching them, for
        // example at 8:30–17:00, the same 8, 30, 17, 0 are reported.
        np_start_h.value = startH
        np_start_m.value = startM
        np_end_h.value = endH
        np_end_m.value = endM
        AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.sel_time))
                .setView(this)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm) { _, _ -> onTimePickerListener?.timePicker(startH, startM, endH, endM) }
                .show()
    }

    /**
     * Start hour, start minute, end hour, end minute; nothing checks that the end comes after the
     * start.
     */
    interface OnTimePickerListener {
        fun timePicker(startH: Int, startM: Int, endH: Int, endM: Int)
    }
}
