package com.tallerel.packhub.order

import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.tallerel.packhub.R
import com.tallerel.packhub.network.ProductImageRequest
import com.tallerel.packhub.order.model.OrderItem
import com.tallerel.packhub.order.model.Product

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * The order's items on the packing screen. Tapping a row asks how many of that line are packed
 * and hands (item, quantity) to [onPackedQuantity]; once [updatedForShipment] the rows take no
 * input.
 */
class OrderItemAdapter(
    private val context: Context,
    private val items: List<OrderItem>,
    private val updatedForShipment: Boolean,
    private val productImage: (Product) -> ProductImageRequest?,
    private val onPackedQuantity: (OrderItem, Int) -> Unit,
) : BaseAdapter() {

    override fun getCount(): Int = items.size
    override fun getItem(position: Int): Any = items[position]
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Recycled rows keep the state of the item they last showed, so every view is set on both
        // branches of each condition.
        val row = convertView ?: LayoutInflater.from(context).inflate(R.layout.order_item_row, parent, false)
        val item = items[position]
        val product = item.product

        row.findViewById<TextView>(R.id.text1).text = product.name
        row.findViewById<TextView>(R.id.text2Left).text = if (product.ean.isEmpty()) {
            context.getString(R.string.product_sku_no_ean, product.sku)
        } else {
            context.getString(R.string.product_sku, product.sku, product.ean)
        }
        val locationText = row.findViewById<TextView>(R.id.locationText)
        locationText.text = product.location.orEmpty()
        locationText.visibility = if (product.location.isNullOrBlank()) View.GONE else View.VISIBLE

        // quantity is what is left to pack, so origQuantity - quantity is packed so far.
        val packed = context.getString(R.string.item_packed_count, item.origQuantity - item.quantity, item.origQuantity)
        row.findViewById<TextView>(R.id.text2Right).text = if (item.quantity == 0) {
            "$packed ${context.getString(R.string.item_packed_full_mark)}"
        } else {
            packed
        }

        loadImage(row.findViewById(R.id.productImageView), productImage(product))

        if (updatedForShipment) {
            row.setOnClickListener(null)
            row.isClickable = false
        } else {
            row.setOnClickListener { askPackedQuantity(item) }
        }
        return row
    }

    private fun askPackedQuantity(item: OrderItem) {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_pack_quantity, null)
        val dialog = AlertDialog.Builder(context).setView(view).create()
        val quantityInput = view.findViewById<EditText>(R.id.etQuantity)
        view.findViewById<Button>(R.id.btnCancel).setOnClickListener { dialog.dismiss() }
        view.findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            dialog.dismiss()
            // An entry that is not a number sends nothing; 0 resets the line.
            quantityInput.text.toString().trim().toIntOrNull()?.let { onPackedQuantity(item, it) }
        }
        dialog.show()
    }

    /**
     * Loads the image off the main thread with the request's headers, once per URL: the activity
     * makes a new adapter on every scan, so loaded images are kept. The view's tag holds the
     * request it waits for, so a recycled row ignores an answer meant for its previous item.
     */
    private fun loadImage(imageView: ImageView, request: ProductImageRequest?) {
        imageView.tag = request
        val loaded = request?.let { images.get(it.url) }
        if (loaded != null) {
            imageView.setImageBitmap(loaded)
            return
        }
        imageView.setImageResource(R.drawable.placeholder_image)
        if (request == null) return
        val httpRequest = try {
            Request.Builder().url(request.url).apply {
                request.headers.forEach { (name, value) -> header(name, value) }
            }.build()
        } catch (_: IllegalArgumentException) {
            imageView.setImageResource(R.drawable.error_image)
            return
        }
        imageClient.newCall(httpRequest).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                show(null)
            }

            override fun onResponse(call: Call, response: Response) {
                val bitmap = response.use {
                    if (it.isSuccessful) it.body?.byteStream()?.let(BitmapFactory::decodeStream) else null
                }
                bitmap?.let { images.put(request.url, it) }
                show(bitmap)
            }

            private fun show(bitmap: Bitmap?) {
                imageView.post {
                    if (imageView.tag !== request) return@post
                    if (bitmap != null) imageView.setImageBitmap(bitmap) else imageView.setImageResource(R.drawable.error_image)
                }
            }
        })
    }

    private companion object {
        val imageClient = OkHttpClient()

        /** Decoded product images by URL, up to 8 MiB. */
        val images = object : LruCache<String, Bitmap>(8 * 1024 * 1024) {
            override fun sizeOf(key: String, value: Bitmap) = value.byteCount
        }
    }
}
