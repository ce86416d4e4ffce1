/*
 * Drives the packing of a single order. The order id and resume flag come from the launching
 * intent and go to a PackingController, which owns the order items, parcels and flags. Buttons,
 * the local scan broadcast, camera results and per-row taps in the list are all forwarded to the
 * controller. The controller answers through handleEffect, which redraws the screen by reading
 * controller state back (orderItems, parcels, shipmentPossible, multiPackageMode). Sounds are
 * loaded into one SoundPool in onCreate and released in onDestroy. The multi-parcel dialog edits
 * controller.parcels in place.
 */
package com.tallerel.packhub

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.SoundPool
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.activity.addCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.tallerel.packhub.camera.CameraScanActivity
import com.tallerel.packhub.device.MessageDuration
import com.tallerel.packhub.locale.LocaleAwareActivity
import com.tallerel.packhub.order.OrderItemAdapter
import com.tallerel.packhub.order.model.BoxDimension
import com.tallerel.packhub.order.model.OrderDetails
import com.tallerel.packhub.order.model.Parcel
import com.tallerel.packhub.order.model.PaymentStatus
import com.tallerel.packhub.order.model.displayLabel
import com.tallerel.packhub.order.model.displayNumber
import com.tallerel.packhub.order.model.orderAccountLabel
import com.tallerel.packhub.packing.PackingController
import com.tallerel.packhub.packing.PackingEffect
import com.tallerel.packhub.photo.PhotoCaptureActivity
import com.tallerel.packhub.ui.askPausePacking
import com.tallerel.packhub.ui.askQuestion

class OrderDetailActivity : LocaleAwareActivity() {

    /**
     * Assigned in onCreate, registered in onResume and unregistered in onPause, so it only
     * receives scans while this screen is in the foreground.
     */
    private lateinit var localReceiver: BroadcastReceiver
    private lateinit var listView: ListView
    private lateinit var packedInfoText: TextView
    private lateinit var orderNoteButton: ImageButton
    private lateinit var packingPhotoBox: View
    private lateinit var packingPhotoCountText: TextView
    private lateinit var loadingOverlay: View

    /**
     * Created in onCreate before any listener can fire; handleEffect is passed to it, so every
     * result of a controller call comes back to this activity as a PackingEffect.
     */
    private lateinit var controller: PackingController

    // SoundPool jako pole třídy
    private lateinit var soundPool: SoundPool
    /**
     * Sound ids returned by SoundPool.load in onCreate; each beep method plays exactly one of
     * them.
     */
    private var soundSuccess: Int = 0
    private var soundError: Int = 0
    private var soundItemsPacked: Int = 0
    private var soundOrderPacked: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inicializace SoundPool
        soundPool = SoundPool.Builder()
            .setMaxStreams(2)
            .build()
        soundSuccess = soundPool.load(this, R.raw.success, 1)
        soundError = soundPool.load(this, R.raw.error, 1)
        soundItemsPacked = soundPool.load(this, R.raw.item_done, 1)
        soundOrderPacked = soundPool.load(this, R.raw.order_done, 1)

        setContentView(R.layout.activity_order_detail)

        loadingOverlay = findViewById(R.id.loadingOverlay)
        listView = findViewById(R.id.orderItemsListView)
        packedInfoText = findViewById(R.id.packedInfoText)

        // A missing "id" extra becomes an empty string, which is passed to the controller
        // unchanged.
        val orderId = intent.getStringExtra("id") ?: ""
        // Tells startPacking whether to continue an interrupted packing instead of starting a new
        // one.
        val resume = intent.getBooleanExtra(EXTRA_RESUME, false)

        orderNoteButton = findViewById(R.id.noteButton)
        // Stays hidden until updateOrderNote receives a non-empty note.
        orderNoteButton.visibility = View.GONE

        packingPhotoBox = findViewById(R.id.packingPhotoBox)
        packingPhotoCountText = findViewById(R.id.packingPhotoCountText)

        controller = PackingController(
            orderId,
            appContainer.api,
            appContainer.config,
            lifecycleScope,
            ::handleEffect
        )
        // Packing is started before the items are fetched; both report back only through effects,
        // such as SetLoading and OrderLoaded.
        controller.startPacking(resume)
        controller.fetchOrderItems()

        val cancelButton: Button = findViewById(R.id.cancelButton)
        cancelButton.setOnClickListener {
            // The cancel button and the system back gesture share controller.onBackPressed, so the
            // controller alone decides whether to ask a question or emit FinishActivity.
            controller.onBackPressed()
        }

        val pauseButton: Button = findViewById(R.id.pauseButton)
        pauseButton.setOnClickListener {
            // The dialog's chosen reason and comment are handed to the controller, which handles
            // the pause.
            askPausePacking(appContainer.pausedListAvailable) { reason, comment ->
                controller.pausePacking(reason, comment)
            }
        }

        findViewById<ImageButton>(R.id.packingPhotoButton).setOnClickListener {
            controller.onPhotoButtonClicked()
        }

        // Tlačítko fotoaparátu – spustí CameraScanActivity; výsledek přijde přes activity-result API.
        findViewById<ImageButton>(R.id.cameraScanButton).setOnClickListener {
            cameraScanLauncher.launch(Intent(this, CameraScanActivity::class.java))

        }

        // Registering a callback tied to this lifecycle replaces the default back behaviour, so
        // the activity no longer finishes by itself on back.
        onBackPressedDispatcher.addCallback(this) {
            controller.onBackPressed()
        }

        localReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                val barcode = intent?.getStringExtra("barcode")
                val sku = intent?.getStringExtra("sku")
                // A missing quantity, or a null intent, yields -1, the same value the camera path
                // passes when no quantity is known.
                val packedQty = intent?.getIntExtra("packed-qty", -1) ?: -1
                controller.onScanEvent(barcode, sku, packedQty)
            }
        }
    }

    /**
     * Single sink for controller effects: each PackingEffect subtype maps to one UI action, and
     * the when is exhaustive over the cases shown.
     */
    private fun handleEffect(effect: PackingEffect) {
        when (effect) {
            is PackingEffect.ShowToast -> {
                // Only MessageDuration.LONG gives a long toast; every other value gives a short
                // one.
                val len = if (effect.duration == MessageDuration.LONG) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
                // The controller's format arguments are spread as varargs into the string
                // resource.
                Toast.makeText(this, getString(effect.messageRes, *effect.formatArgs.toTypedArray()), len).show()
            }
            is PackingEffect.SetLoading -> if (effect.loading) showLoading() else hideLoading()
            is PackingEffect.ResetForReload -> packedInfoText.text = ""
            is PackingEffect.OrderLoaded -> {
                // Header, note and payment come from the loaded details; the packed counter,
                // parcel controls and list read the controller's current state.
                updateOrderInfo(effect.orderDetails)
                updateOrderNote(effect.orderDetails.note)
                updatePaymentInfo(effect.orderDetails)
                updatePackedItemsInfo()
                updateParcels(effect.orderDetails)
                reloadListView()
            }
            is PackingEffect.OrderItemsChanged -> reloadListView()
            is PackingEffect.PlaySuccessSound -> beepSuccess()
            is PackingEffect.PlayItemsPackedSound -> beepItemsPacked()
            is PackingEffect.PlayOrderPackedSound -> beepOrderPacked()
            is PackingEffect.PlayErrorFeedback -> playErrorBeep()
            is PackingEffect.AskQuestion -> askQuestion(
                getString(effect.messageRes), cancelable = effect.cancelable,
                onYes = effect.onYes, onNo = effect.onNo
            )
            is PackingEffect.PhotosChanged -> {
                packingPhotoBox.visibility = if (effect.visible) View.VISIBLE else View.GONE
                // A count of zero shows an empty label rather than "0".
                packingPhotoCountText.text = if (effect.count > 0) effect.count.toString() else ""
            }
            is PackingEffect.OpenPhotoCapture -> photoCaptureLauncher.launch(
                PhotoCaptureActivity.intent(this, controller.orderId, effect.count, effect.maxPhotos)
            )
            is PackingEffect.FinishActivity -> {
                // The result code is set before finish so the caller receives it; the transition
                // override afterwards makes the screen slide out to the right.
                setResult(effect.resultCode)
                finish()
                @Suppress("DEPRECATION")
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
            }
        }
    }



    /**
     * Výsledek z [PhotoCaptureActivity]: předá controlleru vrácený počet fotek,
     * a když chybí, aktuální počet fotek z controlleru.
     */
    private val photoCaptureLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val photoCount = result.data?.getIntExtra("photoCount", -1) ?: -1
            // A missing extra or absent data gives -1, so the controller's current count is used
            // instead. For example, a returned 3 passes 3, while a capture closed without data
            // passes packingPhotosCount.
            controller.onPhotoCaptureFinished(if (photoCount >= 0) photoCount else controller.packingPhotosCount)
        }

    /**
     * Výsledek z [CameraScanActivity] – sejmutý kód se předá controlleru
     * jen při RESULT_OK.
     */
    private val cameraScanLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                // The barcode may be null if the result carries no data; it is passed on as-is.
                val barcode = result.data?.getStringExtra("barcode")
                // Stejný vstup jako broadcast LOCAL_SCAN.
                controller.onScanEvent(barcode = barcode, sku = null, packedQty = -1)
            }
        }

    private fun reloadListView() {
        // A new adapter is built on every reload instead of notifying the old one, so it always
        // wraps the controller's current item list.
        listView.adapter = OrderItemAdapter(
            this,
            controller.orderItems,
            controller.updatedForShipment,
            appContainer.api::productImage
        ) { item, quantity ->
            val barcode = if (item.product.ean.isNullOrEmpty()) null else item.product.ean
            val sku = if (item.product.ean.isNullOrEmpty()) item.product.sku else null
            controller.onScanEvent(barcode, sku, quantity)
        }
        // The packed counter is refreshed together with the list, since both derive from
        // controller.orderItems.
        updatePackedItemsInfo()
    }

    override fun onResume() {
        super.onResume()
        // Registrace pro lokální sken – pouze v OrderDetail aktivitě
        val filter = IntentFilter("com.tallerel.packhub.LOCAL_SCAN")
        // Only scans broadcast with this exact action reach the receiver, and only while the
        // activity is resumed.
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, filter)
    }

    override fun onPause() {
        super.onPause()
        // Odregistrace při odchodu z aktivity
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver)
    }

    override fun onDestroy() {
        // Uvolnění SoundPool a načtených zvuků
        soundPool.release()
        super.onDestroy()
    }

    private fun showLoading() {
        loadingOverlay.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        loadingOverlay.visibility = View.GONE
    }

    private fun playErrorBeep() {
        beepError()
        // Error feedback is the error sound plus a 200 ms vibration.
        val vib = getSystemService(Vibrator::class.java)!!
        vibrate(vib, 200L)
    }

    @Suppress("DEPRECATION")
    private fun vibrate(vib: Vibrator, dur: Long) {
        // API 26 and later use a one-shot VibrationEffect at default amplitude; older versions use
        // the deprecated vibrate(long), hence the suppression.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vib.vibrate(VibrationEffect.createOneShot(dur, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            vib.vibrate(dur)
        }
    }

    private fun beepSuccess() {
        // Full left and right volume, priority 1, no looping (0) and normal playback rate (1f).
        soundPool.play(soundSuccess, 1f, 1f, 1, 0, 1f)
    }

    private fun beepItemsPacked() {
        soundPool.play(soundItemsPacked, 1f, 1f, 1, 0, 1f)
    }

    private fun beepOrderPacked() {
        soundPool.play(soundOrderPacked, 1f, 1f, 1, 0, 1f)
    }

    private fun beepError() {
        soundPool.play(soundError, 1f, 1f, 1, 0, 1f)
    }


    private fun updateOrderInfo(order: OrderDetails) {
        // An external id selects the longer format that includes it; otherwise the plain format is
        // used. An account label, when orderAccountLabel returns one, is appended through a third
        // format that wraps the base text.
        val base = order.externalId?.let {
            getString(
                R.string.order_info_with_external_id,
                order.displayNumber, it, order.totalWeight.toString(),
                order.carrier.displayLabel(this)
            )
        } ?: getString(
            R.string.order_info, order.displayNumber,
            order.totalWeight.toString(), order.carrier.displayLabel(this)
        )
        val account = orderAccountLabel(order.account)
        val text = if (account == null) base else
            getString(R.string.order_info_with_account, base, account)
        findViewById<TextView>(R.id.orderInfoText).text = text
    }

    private fun updateOrderNote(note: String?) {
        // A null or empty note hides the button; the previous click listener stays attached but
        // cannot be reached.
        if (note.isNullOrEmpty()) {
            orderNoteButton.visibility = View.GONE
            return
        }

        orderNoteButton.visibility = View.VISIBLE

        // The listener captures this note, and each OrderLoaded replaces it with one for the new
        // note.
        orderNoteButton.setOnClickListener {
            val dialogView = layoutInflater.inflate(R.layout.dialog_note, null)

            dialogView.findViewById<TextView>(R.id.noteText).text = note

            val noteCheckboxContainer =  dialogView.findViewById<LinearLayout>(R.id.addNoteLayout)
            // The "add note" checkbox row is shown only when shipment is possible and the
            // controller has a carrier.
            if (!controller.shipmentPossible)
                noteCheckboxContainer.visibility = View.GONE
            else {
                if (controller.hasCarrier)
                    noteCheckboxContainer.visibility = View.VISIBLE
                else
                    noteCheckboxContainer.visibility = View.GONE
            }
            val noteCheckbox =  dialogView.findViewById<CheckBox>(R.id.addNoteCheckbox)
            // The checkbox is prefilled from the controller; only the confirm button writes it
            // back, so any other way of dismissing discards the change.
            noteCheckbox.isChecked = controller.addOrderNote

            val dialog =  AlertDialog.Builder(this)
                .setView(dialogView)
                .create()

            dialogView.findViewById<Button>(R.id.btnConfirm).setOnClickListener {
                controller.setAddOrderNote(noteCheckbox.isChecked)
                dialog.dismiss()
            }
            dialog.show()
        }
    }

    private fun updatePaymentInfo(order: OrderDetails) {
        val paymentStatusText = findViewById<TextView>(R.id.paymentStatusText)
        val paymentTypeText = findViewById<TextView>(R.id.paymentTypeText)
        // Only NOT_PAID and PARTIALLY_PAID show the payment lines; every other status hides them
        // and clears the type text.
        if (order.paymentStatus != PaymentStatus.NOT_PAID && order.paymentStatus != PaymentStatus.PARTIALLY_PAID) {
            paymentStatusText.visibility = View.GONE
            paymentTypeText.visibility = View.GONE
            paymentTypeText.text = ""
        } else {
            paymentStatusText.visibility = View.VISIBLE
            paymentTypeText.visibility = View.VISIBLE
            paymentTypeText.text = getString(R.string.payment_type_suffix, order.paymentType)
        }
    }

    private fun updatePackedItemsInfo() {
        val totalItems = controller.orderItems.size
        // An item counts as packed once its remaining quantity reaches 0. For example, 5 items
        // with 2 at zero pass packed 2 and total 5 to the string.
        val packedItems = controller.orderItems.count { it.quantity == 0 }
        packedInfoText.text = getString(R.string.packed_items_count, packedItems, totalItems)
    }

    private fun updateParcels(orderDetails: OrderDetails) {
        // If shipment is not possible, the warning path hides the box choices. Otherwise the
        // warning is hidden and the single-box radios or the multi-package button are set up.
        if (!controller.shipmentPossible) {
            updateShipmentNotPossible(orderDetails)
        } else {
            findViewById<LinearLayout>(R.id.warningBox).visibility = View.GONE

            updateBoxes()
            updateMultiPackage()
        }
    }

    private fun updateShipmentNotPossible(orderDetails: OrderDetails) {
        val boxSmall   =  findViewById<RadioButton>(R.id.boxSmall)
        val boxMedium  =  findViewById<RadioButton>(R.id.boxMedium)
        val boxLarge  =  findViewById<RadioButton>(R.id.boxLarge)
        boxSmall.visibility =  View.GONE
        boxMedium.visibility =  View.GONE
        boxLarge.visibility =  View.GONE

        // zobraz box s varováním
        findViewById<LinearLayout>(R.id.warningBox).visibility = View.VISIBLE
        // The warning text is replaced only when packageInfo is non-empty; otherwise the layout's
        // existing text stays.
        orderDetails.packageInfo.let {
            if (!it.isNullOrEmpty()) {
                findViewById<TextView>(R.id.warningMessage).text = orderDetails.packageInfo
            }
        }

        // skryj tlačítko pro multi-package
        val openMultiBtn = findViewById<Button>(R.id.openMultiPackageButton)
        openMultiBtn.visibility = View.GONE
    }

    private fun  updateBoxes() {
        val boxSmall   =  findViewById<RadioButton>(R.id.boxSmall)
        val boxMedium  =  findViewById<RadioButton>(R.id.boxMedium)
        val boxLarge  =  findViewById<RadioButton>(R.id.boxLarge)

        // In multi-package mode the single box radios are hidden, because each parcel's box is
        // chosen in the dialog instead.
        if (controller.multiPackageMode) {
            boxSmall.visibility =  View.GONE
            boxMedium.visibility =  View.GONE
            boxLarge.visibility =  View.GONE
        } else {
            boxSmall.visibility =  View.VISIBLE
            // Listeners are set again on each OrderLoaded; setOnClickListener replaces the earlier
            // one, so clicks never fire twice.
            boxSmall.setOnClickListener {
                controller.onSingleBoxSelected(BoxDimension.SMALL)
            }
            boxMedium.visibility =  View.VISIBLE
            boxMedium.setOnClickListener {
                controller.onSingleBoxSelected(BoxDimension.MEDIUM)
            }
            boxLarge.visibility =  View.VISIBLE
            boxLarge.setOnClickListener {
                controller.onSingleBoxSelected(BoxDimension.LARGE)
            }
        }
    }

    private fun updateMultiPackage() {
        // otevření dialogového okna pro rozdělení do více balíků
        val openMultiBtn = findViewById<Button>(R.id.openMultiPackageButton)
        // The button exists only in multi-package mode; the controller is notified only after the
        // dialog's weight check passes.
        if (controller.multiPackageMode) {
            openMultiBtn.visibility = View.VISIBLE
            openMultiBtn.setOnClickListener {
                showMultiPackageDialog {
                    controller.onMultiPackageConfirmed()
                }
            }
        } else
            openMultiBtn.visibility = View.GONE

    }

    /**
     * The count field starts from controller.numberOfParcels and the rows from controller.parcels.
     * Plus and minus resize that list through refreshList, and confirm checks every weight before
     * calling onConfirm.
     */
    private fun showMultiPackageDialog(onConfirm: () -> Unit) {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_multi_package, null)
        val etCount = dialogView.findViewById<EditText>(R.id.etParcelCount)
        val btnPlus = dialogView.findViewById<Button>(R.id.btnPlus)
        val btnMinus = dialogView.findViewById<Button>(R.id.btnMinus)
        val container = dialogView.findViewById<LinearLayout>(R.id.containerParcels)
        val btnConfirm = dialogView.findViewById<Button>(R.id.btnConfirm)
        val btnCancel = dialogView.findViewById<Button>(R.id.btnCancel)

        etCount.setText(controller.numberOfParcels.toString())

        rebuildParcelList(container, dialogView)
        updateWeightInfoText(dialogView)

        btnPlus.setOnClickListener {
            // Non-numeric text counts as 1. The count grows only while below maxNumberOfParcels;
            // for example, with a maximum of 5, pressing plus at 5 shows the error toast instead.
            val n = etCount.text.toString().toIntOrNull() ?: 1
            if (n < controller.maxNumberOfParcels) {
                controller.numberOfParcels = n + 1
                etCount.setText((n + 1).toString())
                refreshList(container, dialogView, n + 1)

            } else {
                Toast.makeText(
                    this,
                    getString(R.string.error_max_parcels, controller.maxNumberOfParcels),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        btnMinus.setOnClickListener {
            val n = etCount.text.toString().toIntOrNull() ?: 1
            // The count never drops below one parcel.
            if (n > 1) {
                controller.numberOfParcels = n - 1
                etCount.setText((n - 1).toString())
                refreshList(container, dialogView, n - 1)
            }
        }

        val dialog = AlertDialog.Builder(this).setView(dialogView).create()

        btnConfirm.setOnClickListener {
            // každý parcel 0 až 1000
            val invalidWeight = controller.parcels.any { it.weight <= AppDefaults.MIN_PARCEL_WEIGHT_KG || it.weight >= AppDefaults.MAX_PARCEL_WEIGHT_KG }
            if (invalidWeight) {
                Toast.makeText(this, R.string.error_weight_range, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // onConfirm runs before the dialog is dismissed, and only when every parcel passed the
            // range check.
            onConfirm()
            dialog.dismiss()
        }
        btnCancel.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }


    private fun updateWeightInfoText(dialogView: View) {
        //spočítat hmotnost celého balíku, včetně nově přidaných balíků
        var weightSum = 0.0
        controller.parcels.forEach {
            weightSum += it.weight
        }

        dialogView.findViewById<TextView>(R.id.weightInfo).text =
            getString(
                R.string.parcel_weight_info, controller.carrierAccountId.displayLabel(this),
                controller.maxWeightOfParcel.toString(), weightSum.toString(),
                controller.orderTotalWeight.toString()
            )
    }

    private fun rebuildParcelList(container: LinearLayout, dialogView: View) {
        // Rows are rebuilt from scratch. Each row's listeners write directly into its own Parcel
        // object, so controller.parcels always holds the edited values.
        container.removeAllViews()
        controller.parcels.forEach { parcel ->
            val itemView =
                LayoutInflater.from(this).inflate(R.layout.item_parcel, container, false)

            val etWeight = itemView.findViewById<EditText>(R.id.etWeight)
            val rgBoxes = itemView.findViewById<RadioGroup>(R.id.rgBoxes)
            val rbA = itemView.findViewById<RadioButton>(R.id.rbA)
            val rbB = itemView.findViewById<RadioButton>(R.id.rbB)
            val rbC = itemView.findViewById<RadioButton>(R.id.rbC)

            // The text and the radio selection are set before the listeners are attached, so
            // filling the row does not write back into the parcel.
            etWeight.setText(parcel.weight.toString())
            when(parcel.boxDimension) {
                BoxDimension.SMALL  -> rbA.isChecked = true
                BoxDimension.MEDIUM -> rbB.isChecked = true
                BoxDimension.LARGE  -> rbC.isChecked = true
            }

            etWeight.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Text that does not parse, such as an empty field while typing, is stored as
                    // 0.0; the weight summary then updates immediately.
                    parcel.weight = s.toString().toDoubleOrNull() ?: 0.0
                    updateWeightInfoText(dialogView)
                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })

            rgBoxes.setOnCheckedChangeListener { _, checkedId ->
                parcel.boxDimension = when (checkedId) {
                    rbA.id -> BoxDimension.SMALL
                    rbB.id -> BoxDimension.MEDIUM
                    rbC.id -> BoxDimension.LARGE
                    else   -> BoxDimension.LARGE
                }
            }

            container.addView(itemView)
        }
    }

    private fun refreshList(container: LinearLayout, dialogView: View, newCount: Int) {
        // A copy is taken before clearing so existing parcels are kept by index. Going from 3 to 2
        // keeps the first two; going from 3 to 4 appends one new Parcel of weight 0.0 with a
        // MEDIUM box.
        val oldParcels = controller.parcels.toList()
        controller.parcels.clear()
        repeat(newCount) { i ->
            controller.parcels.add(oldParcels.getOrNull(i) ?: Parcel(
                0.0,
                BoxDimension.MEDIUM
            ))
        }

        // Rebuilding drops the old rows and their watchers, then shows the resized list and its
        // new weight sum.
        rebuildParcelList(container, dialogView)
        updateWeightInfoText(dialogView)
    }

    companion object {
        // Příznak pokračování v přerušeném balení
        const val EXTRA_RESUME = "resume"
    }

}
