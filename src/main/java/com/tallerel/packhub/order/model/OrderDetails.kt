package com.tallerel.packhub.order.model

/**
 * Detail zakázky — položky k balení, nastavení, dopravce a predikce balíků.
 */
data class OrderDetails(
    // Id zakázky.
    val id: String,
    // Lidské číslo zakázky. Null, pokud chybí; zobrazení pak padne na [id].
    val orderNumber: String? = null,
    // Číslo objednávky z externího systému.
    val externalId: String? = null,
    val paymentStatus: PaymentStatus,
    val paymentType: String,
    // Celková hmotnost zakázky.
    val totalWeight: Double,
    val items: List<OrderItem>,
    val settings: Settings,
    val note: String? = null,
    val carrier: Carrier,
    val carrierAccountId: CarrierAccountId,
    // Zda je možné vytvořit zásilku.
    val shipmentPossible: Boolean,
    // Informace o balících.
    val packageInfo: String? = null,
    val packagePrediction: PackagePrediction,
    val maxNumberOfParcels: Int,
    // Počet fotek balení u zakázky; null = neznámo.
    val packingPhotosCount: Int? = null,
    // Účet zakázky; null, pokud chybí.
    val account: OrderAccount? = null,
    // Průběh balení; null = neznámý.
    val packingProgress: PackingProgress? = null,
)
