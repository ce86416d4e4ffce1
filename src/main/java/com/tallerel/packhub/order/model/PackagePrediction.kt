package com.tallerel.packhub.order.model

/**
 * Predikce rozdělení zakázky do balíků: maximální hmotnost balíku, počet balíků
 * a hmotnosti jednotlivých balíků.
 */
data class PackagePrediction(
    val maxWeightOfParcel: Double,
    val numberOfParcels: Int,
    // Predikované hmotnosti jednotlivých balíků.
    val weightsOfParcels: List<Double>,
)
