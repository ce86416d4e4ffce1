package com.tallerel.packhub.network

import com.tallerel.packhub.order.model.Parcel

/** Body for /c/orders/{id}/finish-packing: the packed `parcels` plus the `addOrderNote` flag. */
data class FinishPackingRequest(
    val parcels: List<Parcel>,
    val addOrderNote: Boolean
)
