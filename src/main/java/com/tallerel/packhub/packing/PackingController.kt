package com.tallerel.packhub.packing

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import com.tallerel.packhub.R
import com.tallerel.packhub.config.Config
import com.tallerel.packhub.device.MessageDuration
import com.tallerel.packhub.device.RegistrationGate
import com.tallerel.packhub.device.registrationGate
import com.tallerel.packhub.network.ApiResult
import com.tallerel.packhub.network.FinishPackingRequest
import com.tallerel.packhub.network.PackHubApiClient
import com.tallerel.packhub.network.PausePackingProgress
import com.tallerel.packhub.network.PausePackingRequest
import com.tallerel.packhub.order.model.BoxDimension
import com.tallerel.packhub.order.model.Carrier
import com.tallerel.packhub.order.model.CarrierAccountId
import com.tallerel.packhub.order.model.OrderDetails
import com.tallerel.packhub.order.model.OrderItem
import com.tallerel.packhub.order.model.PackingPhotosMode
import com.tallerel.packhub.order.model.PackingProgress
import com.tallerel.packhub.order.model.Parcel
import com.tallerel.packhub.order.model.PausePackingReason
import com.tallerel.packhub.order.model.Settings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Packs out ONE order. Pure orchestration: it wires the backend (locking,
 * packing progress / resume, finishing) to the logic units ([ScanProcessor],
 * [PackingProgressRestore], [canFinishCollecting]) and emits [PackingEffect]s
 * for the screen to render.
 *
 * All Android work (navigation, sound, dialogs, camera launch, toasts) is
 * expressed as effects.
 *
 * Entry paths:
 *  - **Start packing** → [startPacking] with `resume = false`: lock for collecting,
 *    then [fetchOrderItems]; the user scans the items.
 *  - **Resume packing** → [startPacking] with `resume = true`: resume the order,
 *    then [fetchOrderItems] zeroes quantities already packed (server
 *    [PackingProgress]) and remembers the photo count at resume so only photos
 *    taken afterwards count when the packing-photos setting is Required.
 *
 * In multi-package mode the finish sends the predicted parcels (per-parcel
 * weights, medium box).
 */
class PackingController(
    /** The order being packed out. */
    val orderId: String,
    private val api: PackHubApiClient,
    private val config: Config,
    private val scope: CoroutineScope,
    private val onEffect: (PackingEffect) -> Unit,
) {
    private fun emit(effect: PackingEffect) = onEffect(effect)

    // ---- Screen state rendered by the Activity ----
    var orderItems: List<OrderItem> = emptyList()
        private set
    /**
     * Until the order loads, both follow-up questions default to asked.
     */
    var settings: Settings = Settings(askIfCreateShipment = true, askIfCreateSalesDocument = true)
        private set
    var orderNote: String? = null
        private set
    var packingPhotosCount: Int = 0
        private set

    /** True when the order has a carrier; gates the Add-order-note checkbox. */
    var hasCarrier: Boolean = false
        private set

    /** Whether the order can be shipped. */
    var shipmentPossible: Boolean = true
        private set
    var multiPackageMode: Boolean = false
        private set
    var orderTotalWeight: Double = 0.0
        private set
    var carrierAccountId: CarrierAccountId = CarrierAccountId.NONE
        private set
    var maxWeightOfParcel: Double = 0.0
        private set
    var maxNumberOfParcels: Int = 0
        private set
    var numberOfParcels: Int = 0

    /** True once every order line has been packed out. */
    var fullyPacked: Boolean = false
        private set

    /** True once finishing has been sent to the backend (reset if it fails). */
    var updatedForShipment: Boolean = false
        private set
    private var boxSelected = false
    private var selectedBoxDimension: BoxDimension? = null

    /** Parcels sent on finish in multi-package mode. */
    var parcels: MutableList<Parcel> = mutableListOf()
        private set

    /** "Add order note" checkbox — only changeable when shippable and [hasCarrier]. */
    var addOrderNote: Boolean = false
        private set

    // ---- Resume state ----
    private var resumed: Boolean = false

    /**
     * Photo count captured when resuming, so only photos taken after the resume
     * satisfy a Required photo setting. Null = fresh start. Set from the first
     * order fetch on resume.
     */
    private var photosBeforeResume: Int? = null

    /**
     * Start a packing unit. [resume] = true to continue a paused order; false for
     * a fresh "Start packing".
     */
    fun startPacking(resume: Boolean) {
        // fetchOrderItems reads this flag, so it must be set before the fetch.
        resumed = resume
        if (resume) resumePacking() else lockOrderForCollecting()
    }

    private fun resumePacking() {
        emit(PackingEffect.SetLoading(true))
        scope.launch {
            when (val result = api.resumePacking(orderId)) {
                is ApiResult.Success -> {
                    emit(PackingEffect.ShowToast(R.string.packing_resumed))
                    emit(PackingEffect.SetLoading(false))
                }
                else -> {
                    // Any failure to resume closes the screen. The toast still follows.
                    emit(PackingEffect.FinishActivity(RESULT_CANCELED))
                    emit(PackingEffect.ShowToast(failureMessage(result)))
                    emit(PackingEffect.SetLoading(false))
                }
            }
        }
    }

    /**
     * "Pause packing" — the operator leaves the order with a [reason] and an
     * optional [comment]. The items packed so far ride along as the progress
     * snapshot.
     */
    fun pausePacking(reason: PausePackingReason, comment: String?) {
        // Already sent for shipment — nothing to pause.
        if (updatedForShipment) {
            emit(PackingEffect.ShowToast(R.string.order_already_packed))
            return
        }
        emit(PackingEffect.SetLoading(true))
        scope.launch {
            // The snapshot is built when the request is sent. If packedItems returns null, the
            // pause is sent without progress.
            val snapshot = PackingProgressRestore.packedItems(orderItems)?.let { PausePackingProgress(it) }
            val result = api.pausePacking(orderId, PausePackingRequest(reason, comment, snapshot))
            when {
                result is ApiResult.Success -> {
                    emit(PackingEffect.SetLoading(false))
                    emit(PackingEffect.ShowToast(R.string.packing_paused))
                    emit(PackingEffect.FinishActivity(RESULT_CANCELED))
                }
                // 409: the order is no longer collecting, so the screen closes. 412 below keeps
                // the screen open and shows only a long message.
                result is ApiResult.HttpError && result.code == HTTP_CONFLICT -> {
                    emit(PackingEffect.SetLoading(false))
                    emit(PackingEffect.ShowToast(R.string.error_order_not_collecting))
                    emit(PackingEffect.FinishActivity(RESULT_CANCELED))
                }
                result is ApiResult.HttpError && result.code == HTTP_PRECONDITION_FAILED -> {
                    emit(PackingEffect.SetLoading(false))
                    emit(PackingEffect.ShowToast(R.string.error_paused_status_not_configured, MessageDuration.LONG))
                }
                else -> {
                    emit(PackingEffect.SetLoading(false))
                    emit(PackingEffect.ShowToast(failureMessage(result)))
                }
            }
        }
    }

    /**
     * Shared mapping: network error, 409 not collecting, 404 station too old, anything else
     * generic.
     */
    private fun failureMessage(result: ApiResult<Unit>): Int = when {
        result is ApiResult.NetworkError -> R.string.error_network
        result is ApiResult.HttpError && result.code == HTTP_CONFLICT -> R.string.error_order_not_collecting
        result is ApiResult.HttpError && result.code == HTTP_NOT_FOUND -> R.string.error_station_too_old
        else -> R.string.error_generic
    }

    /** If the order cannot be locked for collecting, the activity is finished. */
    fun lockOrderForCollecting() {
        emit(PackingEffect.SetLoading(true))
        scope.launch {
            when (val result = api.lockOrderForCollecting(orderId)) {
                is ApiResult.Success -> {
                    emit(PackingEffect.ShowToast(R.string.packing_started))
                    emit(PackingEffect.SetLoading(false))
                }
                else -> {
                    emit(PackingEffect.FinishActivity(RESULT_CANCELED))
                    // Locking maps only network versus generic errors; it does not use
                    // failureMessage.
                    val msg = if (result is ApiResult.NetworkError) {
                        R.string.error_network
                    } else {
                        R.string.error_generic
                    }
                    emit(PackingEffect.ShowToast(msg))
                    emit(PackingEffect.SetLoading(false))
                }
            }
        }
    }

    /**
     * Fetch the order's items, then initialize each entry's `origQuantity`. The device
     * registration gate is checked first.
     *
     * On resume the server's persisted [PackingProgress] is applied, zeroing the
     * quantities already packed so the operator only scans the remainder.
     */
    fun fetchOrderItems() {
        // Checked before any state is cleared, so a blocked device keeps what is shown and never
        // enters loading.
        when (val gate = registrationGate(config.registrationStatus.value)) {
            is RegistrationGate.Blocked -> {
                emit(PackingEffect.ShowToast(gate.messageRes, gate.duration))
                return
            }
            RegistrationGate.Proceed -> Unit
        }
        emit(PackingEffect.SetLoading(true))
        // Clear items, settings and note so a failed fetch shows no stale data.
        orderItems = emptyList()
        settings = Settings(askIfCreateShipment = true, askIfCreateSalesDocument = true)
        orderNote = null
        addOrderNote = false
        // Tells the screen to drop rendered rows along with the state cleared above.
        emit(PackingEffect.ResetForReload)
        scope.launch {
            when (val result = api.fetchOrderDetails(orderId)) {
                is ApiResult.Success -> {
                    val details = result.value
                    var items = ScanProcessor.initializeOrigQuantities(details.items)
                    settings = details.settings
                    orderNote = details.note
                    // A null count from the server keeps the previous value.
                    details.packingPhotosCount?.let { packingPhotosCount = it }
                    // On resume, remember the photo count so only later photos count.
                    if (resumed && photosBeforeResume == null) {
                        photosBeforeResume = packingPhotosCount
                    }
                    // Restore packing progress only on resume.
                    val progress = if (resumed) details.packingProgress else null
                    // Progress is applied only on resume. A fresh start ignores any server
                    // progress.
                    if (progress != null) items = PackingProgressRestore.apply(items, progress)
                    orderItems = items
                    // A resumed order whose progress already covers every line is
                    // fully packed from the start and goes straight to finishing.
                    fullyPacked = progress != null && orderItems.isNotEmpty() &&
                        orderItems.all { it.quantity == 0 }
                    applyOrderDetailsState(details)
                    emit(PackingEffect.OrderLoaded(details))
                    emitPhotosChanged()
                    emit(PackingEffect.SetLoading(false))
                    if (progress != null) announceRestoredProgress(progress)
                    // Runs only after applyOrderDetailsState and the loading reset, because
                    // finishCollecting reads shipmentPossible, multiPackageMode and boxSelected.
                    // It may stop at a gate, such as a box or photo prompt.
                    if (fullyPacked) finishCollecting()
                }
                is ApiResult.HttpError -> {
                    emit(PackingEffect.ShowToast(R.string.error_generic))
                    emit(PackingEffect.SetLoading(false))
                }
                is ApiResult.NetworkError -> {
                    emit(PackingEffect.ShowToast(R.string.error_network))
                    emit(PackingEffect.SetLoading(false))
                }
            }
        }
    }

    /** Restore notifications: how much was re-applied, what had changed or was removed. */
    private fun announceRestoredProgress(progress: PackingProgress) {
        // Counted on the list after restore.
        val restored = PackingProgressRestore.restoredCount(orderItems)
        if (restored > 0) {
            emit(PackingEffect.ShowToast(
                R.string.packing_progress_restored, MessageDuration.LONG,
                formatArgs = listOf(restored, orderItems.size)))
        }
        // A null or zero count shows no toast.
        progress.changedItems?.takeIf { it > 0 }?.let {
            emit(PackingEffect.ShowToast(
                R.string.packing_progress_changed, MessageDuration.LONG, formatArgs = listOf(it)))
        }
        progress.removedItems?.takeIf { it > 0 }?.let {
            emit(PackingEffect.ShowToast(
                R.string.packing_progress_removed, MessageDuration.LONG, formatArgs = listOf(it)))
        }
    }

    /**
     * Was a photo taken beyond the count captured at resume? On a fresh start the
     * baseline is 0, so any photo counts.
     */
    private fun hasRequiredPhoto(): Boolean =
        packingPhotosCount > (photosBeforeResume ?: 0)

    private fun applyOrderDetailsState(order: OrderDetails) {
        hasCarrier = order.carrier != Carrier.NONE
        shipmentPossible = order.shipmentPossible
        orderTotalWeight = order.totalWeight
        maxNumberOfParcels = order.maxNumberOfParcels
        carrierAccountId = order.carrierAccountId
        // Non-shippable orders skip box and parcel setup. The finish request sends no parcels for
        // them anyway, and backToListOfOrders does not require a box.
        if (!shipmentPossible) return
        // Multi-package only when there is a carrier and more than one parcel is predicted.
        // Otherwise a single box is chosen.
        multiPackageMode = hasCarrier && order.packagePrediction.numberOfParcels > 1
        boxSelected = false
        selectedBoxDimension = null
        if (multiPackageMode) {
            numberOfParcels = order.packagePrediction.numberOfParcels
            maxWeightOfParcel = order.packagePrediction.maxWeightOfParcel
            // One parcel per predicted parcel, each with a medium box. Missing weights default to
            // 0.0. Example: 3 parcels with weights [4.0, 2.5] gives [4.0, 2.5, 0.0].
            parcels = MutableList(numberOfParcels) { index ->
                Parcel(
                    weight = order.packagePrediction.weightsOfParcels.getOrElse(index) { 0.0 },
                    boxDimension = BoxDimension.MEDIUM,
                )
            }
        } else {
            numberOfParcels = 0
            maxWeightOfParcel = 0.0
            parcels = mutableListOf()
        }
    }

    // ---- Scanning (delegates to the pure ScanProcessor) ----

    /** Process one scan. */
    fun onScanEvent(barcode: String?, sku: String?, packedQty: Int) {
        // fullyPacked is passed in so scans after completion report OrderAlreadyFullyPacked
        // instead of changing the list.
        when (val outcome = ScanProcessor.processScan(orderItems, fullyPacked, barcode, sku, packedQty)) {
            is ScanOutcome.OrderAlreadyFullyPacked ->
                emit(PackingEffect.ShowToast(R.string.order_already_packed))
            is ScanOutcome.NoProductSelected ->
                emit(PackingEffect.ShowToast(R.string.no_product_selected))
            is ScanOutcome.ProductNotOnList -> {
                emit(PackingEffect.PlayErrorFeedback)
                emit(PackingEffect.ShowToast(R.string.product_not_on_list))
            }
            is ScanOutcome.ProductAlreadyPacked -> {
                emit(PackingEffect.PlayErrorFeedback)
                emit(PackingEffect.ShowToast(R.string.product_already_packed))
            }
            is ScanOutcome.Reset -> {
                orderItems = outcome.updatedList
                emit(PackingEffect.OrderItemsChanged)
            }
            is ScanOutcome.PartiallyPacked -> {
                orderItems = outcome.updatedList
                if (outcome.playSound) emit(PackingEffect.PlaySuccessSound)
                emit(PackingEffect.OrderItemsChanged)
            }
            is ScanOutcome.ItemFullyPacked -> {
                orderItems = outcome.updatedList
                if (outcome.playSound) emit(PackingEffect.PlayItemsPackedSound)
                emit(PackingEffect.OrderItemsChanged)
                // One line is done but others remain, so the order is not complete.
                fullyPacked = false
            }
            is ScanOutcome.OrderFullyPacked -> {
                orderItems = outcome.updatedList
                if (outcome.playSound) emit(PackingEffect.PlayOrderPackedSound)
                emit(PackingEffect.OrderItemsChanged)
                fullyPacked = true
                // Finishing is tried at once. If a gate stops it, picking a box or taking a photo
                // retries it.
                finishCollecting()
            }
        }
    }

    // ---- Box selection (single package) ----

    fun onSingleBoxSelected(dimension: BoxDimension) {
        // Picking a box before the last scan only records it. Finishing then starts from the final
        // scan.
        boxSelected = true
        selectedBoxDimension = dimension
        if (fullyPacked) {
            finishCollecting()
        }
    }

    /**
     * Multi-package: the operator confirmed the configuration step. Once every line
     * is packed, finishing proceeds right away.
     */
    fun onMultiPackageConfirmed() {
        // selectedBoxDimension is left unchanged here, because each multi-package parcel carries
        // its own box.
        boxSelected = true
        if (fullyPacked) {
            finishCollecting()
        }
    }

    // ---- Order note ----

    fun setAddOrderNote(checked: Boolean) {
        // Only changeable for shippable orders with a carrier.
        if (shipmentPossible && hasCarrier) {
            // In any other case the request is ignored. A reload resets the flag to false.
            addOrderNote = checked
        }
    }

    // ---- Photos ----

    fun onPhotoButtonClicked() {
        // Already sent for shipment — a photo is pointless.
        if (updatedForShipment) {
            emit(PackingEffect.ShowToast(R.string.order_already_packed))
            return
        }
        // The camera gets the current count and the limit from settings.
        emit(PackingEffect.OpenPhotoCapture(packingPhotosCount, settings.photoLimit))
    }

    /**
     * Camera returned with the final image count. Re-show the photo button and, if the
     * photos setting is Required and the order is fully packed, re-attempt finishing
     * (so taking the photo finishes packing without a second scan).
     */
    fun onPhotoCaptureFinished(count: Int) {
        // The camera returns the total, so this replaces the count rather than adding to it.
        packingPhotosCount = count
        emitPhotosChanged()
        // Without a new photo, tell the operator one is still required; after a
        // resume the message says a photo must be taken again.
        if (settings.photosMode == PackingPhotosMode.REQUIRED && fullyPacked && !updatedForShipment) {
            // A new photo alone triggers finishing, so no second scan is needed.
            if (hasRequiredPhoto()) {
                finishCollecting()
            } else {
                // Example: resumed with 2 photos on the server. A capture returning 2 still needs
                // a photo and shows the after-resume message; 3 finishes. With a baseline of 0,
                // the plain message is shown.
                val message = if ((photosBeforeResume ?: 0) > 0) {
                    R.string.photo_required_after_resume
                } else {
                    R.string.photo_required
                }
                emit(PackingEffect.ShowToast(message, MessageDuration.LONG))
            }
        }
    }

    /**
     * Re-emit the photo-button visibility/count. The button is shown unless the
     * packing-photos mode in [Settings.photosMode] is OFF.
     */
    private fun emitPhotosChanged() {
        emit(PackingEffect.PhotosChanged(settings.photosMode != PackingPhotosMode.OFF, packingPhotosCount))
    }

    // ---- Finishing (sequential gates, in order) ----

    private fun finishCollecting() {
        val decision = canFinishCollecting(
            updatedForShipment,
            shipmentPossible,
            boxSelected,
            multiPackageMode,
            settings.photosMode == PackingPhotosMode.REQUIRED && !hasRequiredPhoto(),
        )
        when (decision) {
            FinishPackingCheck.AlreadyFinished ->
                emit(PackingEffect.ShowToast(R.string.order_already_packed))
            FinishPackingCheck.BoxNotSelected ->
                emit(PackingEffect.ShowToast(R.string.choose_box_size))
            FinishPackingCheck.MultiPackageNotConfigured ->
                emit(PackingEffect.ShowToast(R.string.configure_multi_package))
            FinishPackingCheck.PhotoRequired ->
                emit(PackingEffect.OpenPhotoCapture(packingPhotosCount, settings.photoLimit))
            FinishPackingCheck.Allowed -> {
                // Set before the request is sent, so a second trigger while it is in flight (a
                // photo callback, a box pick, another scan) hits AlreadyFinished and does not send
                // the finish twice.
                updatedForShipment = true
                emit(PackingEffect.SetLoading(true))
                // A non-shippable order never sends a note, whatever the checkbox says.
                val request = if (!shipmentPossible) {
                    // Order cannot be shipped: finish without parcels or note.
                    FinishPackingRequest(parcels = emptyList(), addOrderNote = false)
                } else if (multiPackageMode) {
                    FinishPackingRequest(parcels = parcels, addOrderNote = addOrderNote)
                } else {
                    // Single package: one parcel carrying the whole order weight. With no box
                    // chosen it falls back to MEDIUM. Example: weight 3.2 with SMALL selected
                    // gives [Parcel(3.2, SMALL)].
                    val dim = selectedBoxDimension ?: BoxDimension.MEDIUM
                    FinishPackingRequest(
                        parcels = listOf(Parcel(weight = orderTotalWeight, boxDimension = dim)),
                        addOrderNote = addOrderNote,
                    )
                }
                scope.launch {
                    when (val result = api.finishPacking(orderId, request)) {
                        is ApiResult.Success -> {
                            emit(PackingEffect.SetLoading(false))
                            // After finishing, the sales document question comes first. The
                            // shipment question is asked only for shippable orders with a carrier
                            // when the setting asks for it.
                            if (settings.askIfCreateSalesDocument) {
                                emit(PackingEffect.AskQuestion(
                                    messageRes = R.string.ask_create_sales_document,
                                    onYes = { createSalesDocument() },
                                    onNo = {
                                        if (shipmentPossible && hasCarrier && settings.askIfCreateShipment) {
                                            askCreateShipment()
                                        } else {
                                            backToListOfOrders()
                                        }
                                    },
                                ))
                            } else if (shipmentPossible && hasCarrier && settings.askIfCreateShipment) {
                                askCreateShipment()
                            } else {
                                emit(PackingEffect.ShowToast(R.string.all_products_packed))
                                backToListOfOrders()
                            }
                        }
                        else -> {
                            val msg = if (result is ApiResult.NetworkError) {
                                R.string.error_network
                            } else {
                                R.string.error_generic
                            }
                            emit(PackingEffect.ShowToast(msg))
                            // A failed send must leave packing re-finishable, or
                            // the operator is stuck behind "order already packed"
                            updatedForShipment = false
                            emit(PackingEffect.SetLoading(false))
                        }
                    }
                }
            }
        }
    }

    // ---- Questions + finish ----

    private fun createSalesDocument() {
        scope.launch {
            when (val result = api.createSalesDocument(orderId)) {
                is ApiResult.Success -> emit(PackingEffect.ShowToast(R.string.sales_document_created))
                is ApiResult.HttpError -> emit(PackingEffect.ShowToast(R.string.error_generic))
                is ApiResult.NetworkError -> emit(PackingEffect.ShowToast(R.string.error_creating_sales_document))
            }
            // The flow continues to the shipment question even if creating the sales document
            // failed.
            if (shipmentPossible && hasCarrier && settings.askIfCreateShipment) {
                askCreateShipment()
            } else {
                backToListOfOrders()
            }
        }
    }

    private fun askCreateShipment() {
        emit(PackingEffect.AskQuestion(
            messageRes = R.string.ask_create_shipment,
            onYes = { createShipment() },
            onNo = { backToListOfOrders() },
        ))
    }

    private fun createShipment() {
        scope.launch {
            when (val result = api.createShipment(orderId)) {
                is ApiResult.Success -> emit(PackingEffect.ShowToast(R.string.creating_shipment))
                is ApiResult.HttpError -> emit(PackingEffect.ShowToast(R.string.error_generic))
                is ApiResult.NetworkError -> emit(PackingEffect.ShowToast(R.string.error_creating_shipment))
            }
            // Returns to the list whether or not the shipment was created.
            backToListOfOrders()
        }
    }

    /**
     * Leaving mid-packing takes the unlock path, because fullyPacked is still false.
     */
    fun onBackPressed() = backToListOfOrders()

    private fun backToListOfOrders() {
        // Close with OK only when fully packed and, for shippable orders, a box
        // was chosen; otherwise release the lock first.
        if ((!shipmentPossible || boxSelected) && fullyPacked) {
            emit(PackingEffect.FinishActivity(RESULT_OK))
        } else {
            unlockOrderForCollectingAndFinish()
        }
    }

    private fun unlockOrderForCollectingAndFinish() {
        emit(PackingEffect.SetLoading(true))
        scope.launch {
            when (val result = api.unlockOrderForCollecting(orderId)) {
                is ApiResult.Success -> Unit
                is ApiResult.HttpError -> emit(PackingEffect.ShowToast(R.string.error_generic))
                is ApiResult.NetworkError -> emit(PackingEffect.ShowToast(R.string.error_network))
            }
            emit(PackingEffect.SetLoading(false))
            // Unlocked or not, pop the activity back to the list of orders.
            emit(PackingEffect.FinishActivity(RESULT_CANCELED))
        }
    }

    private companion object {
        /**
         * Status codes matched against HttpError results above.
         */
        const val HTTP_CONFLICT = 409
        const val HTTP_PRECONDITION_FAILED = 412
        const val HTTP_NOT_FOUND = 404
    }
}
