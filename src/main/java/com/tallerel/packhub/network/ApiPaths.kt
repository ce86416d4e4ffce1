package com.tallerel.packhub.network

import com.tallerel.packhub.order.model.OrderStatus
import com.tallerel.packhub.update.UpdateSource

object ApiPaths {

    /** Version-check endpoint; an absolute URL, outside the relative /c/ paths below. */
    const val VERSION_CHECK_URL =
        "https://versions.example/api/version/v1/mobile"

    fun deviceLogin() = "/c/device/login"
    /**
     * The query value is the enum constant's name, so renaming an OrderStatus constant changes
     * what the server receives.
     */
    fun orders(status: OrderStatus) = "/c/orders?status=${status.name}"
    fun ordersCount(status: OrderStatus) = "/c/orders/count?status=${status.name}"

    fun orderDetails(orderId: String) = "/c/orders/$orderId/details"
    /**
     * Status is encoded the same way as in orders(); the id goes in the path and the new status in
     * the query.
     */
    fun orderStatus(orderId: String, status: OrderStatus) = "/c/orders/$orderId/status?status=${status.name}"
    fun finishPacking(orderId: String) = "/c/orders/$orderId/finish-packing"
    fun pausePacking(orderId: String) = "/c/orders/$orderId/pause-packing"
    fun resumePacking(orderId: String) = "/c/orders/$orderId/resume-packing"
    fun salesDocument(orderId: String) = "/c/orders/$orderId/sales-document"
    fun shipment(orderId: String) = "/c/orders/$orderId/shipment"
    fun packingPhotos(orderId: String) = "/c/orders/$orderId/photos"
    fun packingPhoto(orderId: String, photoId: String) = "/c/orders/$orderId/photos/$photoId"

    // --- App self-update ---
    fun mobileUpdate() = "/c/updates/mobile"
    fun mobileUpdateApk() = "/c/updates/mobile/apk"
    /** The APK path the member downloadApk asks the station for when the source is the station. */
    fun mobileUpdateDownload(source: UpdateSource) = mobileUpdateApk()
}
