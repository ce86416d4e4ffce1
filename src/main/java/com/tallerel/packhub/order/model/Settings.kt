/*
 * Packing settings whose photo mode and photo limit fall back to defaults when unset.
 */
package com.tallerel.packhub.order.model

data class Settings(
    val askIfCreateShipment: Boolean,
    val askIfCreateSalesDocument: Boolean,
    val packingPhotos: PackingPhotosMode? = null,
    val maxPackingPhotos: Int? = null
) {
    val photosMode: PackingPhotosMode
        get() = packingPhotos ?: PackingPhotosMode.OFF

    /**
     * A null, zero or negative limit falls back to 10, so 0 gives 10 and 3 gives 3.
     */
    val photoLimit: Int
        get() = maxPackingPhotos?.takeIf { it > 0 } ?: DEFAULT_MAX_PACKING_PHOTOS

    private companion object {
        const val DEFAULT_MAX_PACKING_PHOTOS = 10
    }
}
