/*
 * Shows a yes/no question dialog from the dialog_question layout, setting its message and passing
 * cancelable on to the builder.
 */
package com.tallerel.packhub.ui

import android.app.Activity
import android.app.AlertDialog
import android.widget.Button
import android.widget.TextView
import com.tallerel.packhub.R

// Yes/No question dialog built from a custom layout.
fun Activity.askQuestion(
    message: String,
    cancelable: Boolean = true,
    onYes: () -> Unit,
    onNo: () -> Unit,
) {
    val view = layoutInflater.inflate(R.layout.dialog_question, null)
    val dialog = AlertDialog.Builder(this)
        .setView(view)
        .setCancelable(cancelable)
        .create()
    view.findViewById<TextView>(R.id.questionText).text = message
    // Each button runs its callback first and then dismisses; a cancel by back or an outside tap
    // calls neither callback.
    view.findViewById<Button>(R.id.btnNo).setOnClickListener {
        onNo()
        dialog.dismiss()
    }
    view.findViewById<Button>(R.id.btnYes).setOnClickListener {
        onYes()
        dialog.dismiss()
    }
    dialog.show()
}
