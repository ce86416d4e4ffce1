/*
 * Weight and box size of one parcel; both can be reassigned.
 */
package com.tallerel.packhub.order.model

data class Parcel(
    var weight: Double,
    var boxDimension: BoxDimension
)
