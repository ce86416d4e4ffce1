/*
 * Pause request body where reason is required, while comment and progress default to null.
 */
package com.tallerel.packhub.network

import com.tallerel.packhub.order.model.PausePackingReason

data class PausePackingRequest(
    val reason: PausePackingReason,
    val comment: String? = null,
    val progress: PausePackingProgress? = null,
)
