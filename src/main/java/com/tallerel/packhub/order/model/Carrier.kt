/*
 * Shipping carriers, where NONE means no carrier was chosen.
 */
package com.tallerel.packhub.order.model

enum class Carrier {
    ALLEGRO,
    DPD,
    INPOST,
    DHL, NONE;

    /**
     * The display name is shown to users.
     */
    override fun toString(): String {
        return when (this) {
            INPOST -> "InPost"
            ALLEGRO -> "Allegro"
            DPD -> "DPD"
            DHL -> "DHL"
            NONE -> "Brak"
        }
    }
}
