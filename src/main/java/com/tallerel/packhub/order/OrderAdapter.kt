/*
 * Binds a list of orders to rows of a list view and inflates the row layout only when no recycled
 * view is passed in. Each getView call resets every view it touches (text, visibility, colours and
 * click listeners), because a recycled row still carries the state of the order it showed before.
 * The collecting flag decides whether the cancel and resume buttons appear. Their clicks hand the
 * order id back to the callbacks that the caller supplied.
 */
package com.tallerel.packhub.order

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageButton
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.tallerel.packhub.R
import com.tallerel.packhub.order.model.Order
import com.tallerel.packhub.order.model.PaymentStatus
import com.tallerel.packhub.order.model.displayLabel
import com.tallerel.packhub.order.model.displayNumber
import com.tallerel.packhub.order.model.orderAccountLabel

class OrderAdapter(
    private val context: Context,
    private val orders: List<Order>,
    private val collecting: Boolean,
    private val onCancelPackingRequested: (String) -> Unit,
    private val onResumePackingRequested: ((String) -> Unit)? = null
) : BaseAdapter() {

    override fun getCount(): Int = orders.size
    override fun getItem(position: Int): Any = orders[position]
    /**
     * The id is the row position, not the order id, so it changes whenever the list is reordered.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // The row is inflated against the parent for layout params, but attachToRoot is false
        // because the list view attaches rows itself.
        val row = convertView ?: LayoutInflater.from(context).inflate(R.layout.order_row, parent, false)
        val order = orders[position]
        val text1 = row.findViewById<TextView>(R.id.text1)
        val text2 = row.findViewById<TextView>(R.id.text2)
        // The title is displayNumber with the external id in parentheses when there is one; for
        // example, externalId "X1" adds " (X1)".
        text1.text = if (order.externalId != null) {
            "${order.displayNumber} (${order.externalId})"
        } else {
            order.displayNumber
        }
        val accountText = row.findViewById<TextView>(R.id.accountText)
        // The label is null for a missing account or a blank name, and a null label hides the tag
        // entirely.
        val accountLabel = orderAccountLabel(order.account)
        accountText.text = accountLabel.orEmpty()
        accountText.visibility = if (accountLabel == null) View.GONE else View.VISIBLE
        // Only NOT_PAID and PARTIALLY_PAID count as unpaid; every other status is styled as paid.
        val unpaid = order.paymentStatus == PaymentStatus.NOT_PAID || order.paymentStatus == PaymentStatus.PARTIALLY_PAID
        accountText.setBackgroundResource(if (unpaid) R.drawable.bg_tag_on_err else R.drawable.bg_tag)
        // Weight uses Double.toString, so 2.0 shows as "2.0". A null or NONE carrier shows the
        // value_none string.
        text2.text = context.getString(
            R.string.order_summary,
            order.numberOfItems,
            order.totalWeight.toString(),
            order.carrier.displayLabel(context)
        )

        val paymentStatusText = row.findViewById<TextView>(R.id.paymentStatusText)
        val paymentTypeText = row.findViewById<TextView>(R.id.paymentTypeText)
        // Both branches set text, colour and visibility, so a recycled row never keeps the
        // previous order's unpaid styling.
        if (unpaid) {
            paymentStatusText.setTextColor(ContextCompat.getColor(context, R.color.err_icon))
            row.setBackgroundColor(ContextCompat.getColor(context, R.color.err_soft))
            paymentTypeText.text = order.paymentType
            paymentTypeText.visibility = View.VISIBLE
        } else {
            paymentStatusText.setTextColor(ContextCompat.getColor(context, R.color.accent))
            row.setBackgroundColor(ContextCompat.getColor(context, R.color.surface))
            paymentTypeText.text = ""
            paymentTypeText.visibility = View.GONE
        }
        val customerText = row.findViewById<TextView>(R.id.customerText)
        // Visibility is set in both cases because a recycled row may have shown the customer tag
        // before.
        if (order.businessCustomer) {
            customerText.visibility = View.VISIBLE
        } else {
            customerText.visibility = View.GONE
        }

        val cancelPackingBtn = row.findViewById<ImageButton>(R.id.cancelPackingButton)
        val resumePackingBtn = row.findViewById<ImageButton>(R.id.resumePackingButton)
        // The listeners are replaced on every bind, so each click reports the id of the order
        // currently bound to this row.
        if (collecting) {
            cancelPackingBtn.visibility = View.VISIBLE
            cancelPackingBtn.setOnClickListener {
                onCancelPackingRequested(order.id)
            }
            // setOnClickListener returns Unit, not null, so the run block executes only when no
            // resume callback was given.
            onResumePackingRequested?.let { resume ->
                resumePackingBtn.visibility = View.VISIBLE
                resumePackingBtn.setOnClickListener { resume(order.id) }
            } ?: run {
                resumePackingBtn.visibility = View.GONE
            }
        } else {
            cancelPackingBtn.visibility = View.GONE
            resumePackingBtn.visibility = View.GONE
        }

        return row
    }
}
