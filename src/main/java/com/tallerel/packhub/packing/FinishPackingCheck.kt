package com.tallerel.packhub.packing

/**
 * Проверка готовности к завершению сборки. Числа и флаги передаются снаружи,
 * Android-зависимостей нет.
 */
sealed class FinishPackingCheck {
    object Allowed : FinishPackingCheck()
    object BoxNotSelected : FinishPackingCheck()
    /** Включён режим нескольких коробок, но коробка не выбрана. */
    object MultiPackageNotConfigured : FinishPackingCheck()
    object PhotoRequired : FinishPackingCheck()
    /** Заказ уже помечен updatedForShipment — повторное завершение не нужно. */
    object AlreadyFinished : FinishPackingCheck()
}

/**
 * [updatedForShipment] имеет приоритет над остальными проверками; затем при возможной отправке
 * требуется выбранная коробка, затем — фото.
 */
fun canFinishCollecting(
    updatedForShipment: Boolean,
    shipmentPossible: Boolean,
    boxSelected: Boolean,
    multiPackageMode: Boolean,
    photoRequired: Boolean = false,
): FinishPackingCheck = when {
    // Checked first, so a finished order reports AlreadyFinished even without a box or a required
    // photo.
    updatedForShipment -> FinishPackingCheck.AlreadyFinished
    // A box is demanded only when shipment is possible; otherwise this branch is skipped.
    shipmentPossible && !boxSelected ->
        if (multiPackageMode) FinishPackingCheck.MultiPackageNotConfigured else FinishPackingCheck.BoxNotSelected
    // Reached only after the box check passes, so a missing box is reported before a missing
    // photo.
    photoRequired -> FinishPackingCheck.PhotoRequired
    else -> FinishPackingCheck.Allowed
}
