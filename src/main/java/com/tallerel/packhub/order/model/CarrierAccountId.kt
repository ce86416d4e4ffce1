/*
 * Carrier service accounts, split by carrier and by locker or courier delivery.
 */
package com.tallerel.packhub.order.model

enum class CarrierAccountId {
    INPOST_LOCKER,
    INPOST_COURIER,
    DPD_LOCKER,
    DPD_COURIER,
    ALLEGRO_LOCKER,
    DHL,
    NONE;

    /**
     * Gives the readable name shown to users; the when must cover every constant, so a new entry
     * needs a name here.
     */
    override fun toString(): String {
        return when (this) {
            INPOST_LOCKER -> "Paczkomat InPost"
            INPOST_COURIER -> "Kurier InPost"
            DPD_LOCKER -> "DPD Punkt odbioru / Automat"
            DPD_COURIER -> "DPD Kurier"
            ALLEGRO_LOCKER -> "Allegro BOX"
            DHL -> "DHL"
            NONE -> "Brak"
        }
    }
}
