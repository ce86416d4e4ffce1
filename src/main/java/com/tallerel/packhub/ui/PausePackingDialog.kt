/*
 * Shows the pause-packing dialog, which has a message chosen by pausedListAvailable, a comment
 * box, and one generated radio button per PausePackingReason, each recorded in a view-id map.
 * Pause looks up the checked radio's reason, trims the comment, and dismisses before calling
 * onConfirm; Cancel only dismisses.
 */
package com.tallerel.packhub.ui

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.tallerel.packhub.R
import com.tallerel.packhub.order.model.PausePackingReason

/**
 * Picker for the pause reasons, one radio button per [PausePackingReason].
 *
 * [onConfirm] gets the reason and the trimmed comment (null when blank).
 */
fun Activity.askPausePacking(
    pausedListAvailable: Boolean,
    onConfirm: (PausePackingReason, comment: String?) -> Unit,
) {
    val view = layoutInflater.inflate(R.layout.dialog_pause_packing, null)
    val dialog = AlertDialog.Builder(this).setView(view).create()

    val group = view.findViewById<RadioGroup>(R.id.pauseReasonGroup)
    val commentInput = view.findViewById<EditText>(R.id.pauseCommentInput)
    view.findViewById<TextView>(R.id.pauseMessage).setText(
        if (pausedListAvailable) R.string.pause_dialog_message_paused_list
        else R.string.pause_dialog_message,
    )

    // Build the radios programmatically so adding a reason is one enum entry.
    val reasonByViewId = mutableMapOf<Int, PausePackingReason>()
    PausePackingReason.entries.forEach { reason ->
        val radio = RadioButton(this).apply {
            // Generated ids are unique at runtime, so they can key reasonByViewId and let the
            // group keep a single selection.
            id = View.generateViewId()
            text = getString(reason.labelRes)
            textSize = 16f
            minHeight = resources.getDimensionPixelSize(R.dimen.touch_target)
            applyAppFont()
        }
        reasonByViewId[radio.id] = reason
        group.addView(radio)
    }
    // Preselecting means checkedRadioButtonId is already a mapped id when Pause is pressed, so
    // getValue below finds a reason.
    group.check(group.getChildAt(0).id) // first reason selected by default

    view.findViewById<Button>(R.id.btnCancel).setOnClickListener { dialog.dismiss() }
    view.findViewById<Button>(R.id.btnPause).setOnClickListener {
        val reason = reasonByViewId.getValue(group.checkedRadioButtonId)
        // A blank or whitespace-only comment becomes null; for example, "  " trims to "" and is
        // then replaced by null.
        val comment = commentInput.text.toString().trim().ifEmpty { null }
        dialog.dismiss()
        onConfirm(reason, comment)
    }
    dialog.show()
}
